// Stand-in for the host platform: the base of a payable query class.
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractQueryNotePayableImpl extends AbstractBankImpl implements IQueryNotePayable {
    public abstract boolean match(NotePayableInfo notePayableInfo);

    public abstract String pack(BankNotePayableRequest request, String pageTag);

    public abstract List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr);

    public abstract int getBatchSize();
}
