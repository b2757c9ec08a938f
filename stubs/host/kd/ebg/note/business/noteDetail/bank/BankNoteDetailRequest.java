// Stand-in for the host platform: a note list query and the account it is for.
package kd.ebg.note.business.noteDetail.bank;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;

public class BankNoteDetailRequest {
    private final BankAcnt acnt;
    private final NoteDetailRequestBody body;

    public BankNoteDetailRequest(BankAcnt acnt, NoteDetailRequestBody body) {
        this.acnt = acnt;
        this.body = body;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public NoteDetailRequestBody getBody() {
        return body;
    }
}
