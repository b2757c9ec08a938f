// Stand-in for the host platform: the base of a note list class.
package kd.ebg.note.business.noteDetail.atomic;

import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailImpl extends AbstractBankImpl {
    public abstract boolean match(NoteDetailRequest noteDetailRequest);

    public abstract EBBankDetailResponse doBiz(BankNoteDetailRequest request);
}
