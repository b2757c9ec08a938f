// Stand-in for the host platform: the payable notes of one package and the account they act for.
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.common.model.NotePayableInfo;

public class BankNotePayableRequest {
    private final BankAcnt acnt;
    private final List<NotePayableInfo> notePayableInfoList;

    public BankNotePayableRequest(BankAcnt acnt, List<NotePayableInfo> notePayableInfoList) {
        this.acnt = acnt;
        this.notePayableInfoList = notePayableInfoList;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public List<NotePayableInfo> getNotePayableInfoList() {
        return notePayableInfoList;
    }

    public NotePayableInfo[] getNotePayableInfosAsArray() {
        return notePayableInfoList.toArray(new NotePayableInfo[0]);
    }
}
