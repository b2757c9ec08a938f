// Stand-in for the host platform: the base of a receivable query class.
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractQueryNoteReceivableImpl extends AbstractBankImpl implements IQueryNoteReceivable {
    public abstract boolean match(NoteReceivableInfo noteReceivableInfo);

    public abstract String pack(BankNoteReceivableRequest request, String pageTag);

    public abstract List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr);

    public abstract int getBatchSize();
}
