// Stand-in for the host platform: a class that queries the outcome of a receivable submit.
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;

public interface IQueryNoteReceivable {
    void configFactory(ConnectionFactory factory);

    EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request);
}
