/*
 * Routes detail queries only when the request's isNewECDS is exactly "0". Reply queries go to
 * NoteDetailImpl, hold and info queries go to NoteHoldDetailImpl, and no pre-class is given.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl {

    protected String getPreClass() {
        return null;
    }

    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    protected String getHoldClass() {
        return NoteHoldDetailImpl.class.getName();
    }

    protected String getInfoClass() {
        return NoteHoldDetailImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        // Returns null; this class only supplies class names for routing and performs no query
        // itself.
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        String isNewECDS = noteDetailRequest.getBody().getIsNewECDS();
        // A null value or any value other than "0" leaves the request to other handlers.
        if ("0".equals(isNewECDS)) {
            return true;
        }
        return false;
    }
}
