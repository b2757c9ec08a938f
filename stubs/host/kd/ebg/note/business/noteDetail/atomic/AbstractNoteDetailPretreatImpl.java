// Stand-in for the host platform: the base of a note list router. The hooks stay protected; the
// host asks getImplClassName for the class of a query.
package kd.ebg.note.business.noteDetail.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailPretreatImpl implements IBankService {
    protected abstract String getPreClass();

    protected abstract String getReplyClass();

    protected abstract String getHoldClass();

    protected abstract String getInfoClass();

    public abstract EBBankDetailResponse doBiz(BankNoteDetailRequest request);

    public abstract boolean match(NoteDetailRequest noteDetailRequest);

    /**
     * The class for a query (pre, reply, hold, info); null when the query is unknown or the bank
     * offers none.
     */
    public String getImplClassName(String query) {
        switch (query) {
            case "pre": return getPreClass();
            case "reply": return getReplyClass();
            case "hold": return getHoldClass();
            case "info": return getInfoClass();
            default: return null;
        }
    }
}
