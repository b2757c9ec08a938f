// Stand-in for the host platform: the base of a receivable submit class.
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractNoteReceivableImpl extends AbstractBankImpl {
    public abstract int getBatchSize();

    public abstract Class<? extends IQueryNoteReceivable> defaultQueryClass();

    public abstract boolean match(NoteReceivableInfo noteReceivableInfo);

    public abstract String pack(BankNoteReceivableRequest request, String pageTag);

    public abstract List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr);

    public abstract EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request);
}
