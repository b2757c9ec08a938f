// Stand-in for the host platform: records the state the bank gave on each payable note.
package kd.ebg.note.business.notePayable.util;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class EBGNotePayableUtils {
    public static void setPaymentState(List<NotePayableInfo> infos, PaymentState state, String code, String msg) {
        for (NotePayableInfo info : infos) {
            info.setPaymentState(state);
            info.setBankStatus(code);
            info.setBankMsg(msg);
        }
    }
}
