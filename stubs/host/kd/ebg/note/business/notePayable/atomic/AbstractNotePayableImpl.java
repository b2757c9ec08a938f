// Stand-in for the host platform: the base of a payable submit class.
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractNotePayableImpl extends AbstractBankImpl {
    public abstract int getBatchSize();

    public abstract Class<? extends IQueryNotePayable> defaultQueryClass();

    public abstract boolean match(NotePayableInfo notePayableInfo);

    public abstract String pack(BankNotePayableRequest request, String pageTag);

    public abstract List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr);

    public abstract EBBankNotePayableResponse doBiz(BankNotePayableRequest request);
}
