// Stand-in for the host platform: the receivable notes of one package and the account they act for.
package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class BankNoteReceivableRequest {
    private final BankAcnt acnt;
    private final List<NoteReceivableInfo> noteReceivableInfos;

    public BankNoteReceivableRequest(BankAcnt acnt, List<NoteReceivableInfo> noteReceivableInfos) {
        this.acnt = acnt;
        this.noteReceivableInfos = noteReceivableInfos;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return noteReceivableInfos;
    }

    public NoteReceivableInfo[] getNotePayableInfosAsArray() {
        return noteReceivableInfos.toArray(new NoteReceivableInfo[0]);
    }
}
