/*
 * Handles payable notes whose isNewECDS flag is anything other than "0", including null. It is the
 * complement of NotePayablePretreatImpl. The class supplies package keys for each operation to the
 * framework base class but names no implementation class for any of them. Its default key is the
 * bank detail sequence ID and, unlike the new-ECDS variant, it never rewrites the note's start or
 * end numbers.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据交互适配招行银行老接口
 */
public class OldNotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    /**
     * The detail sequence ID is returned without checking grdBag or changing the note's range
     * fields.
     */
    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBankDetailSeqId();
    }

    /**
     * Every implementation-class getter in this class returns null: accept, receive, register,
     * revocation and cancel.
     */
    @Override
    protected String getRemitAcceptImplClass() {
        return null;
    }

    /**
     * Operation keys still return the batch sequence ID, matching the new-ECDS payable class.
     */
    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return null;
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();}

    @Override
    protected String getRemitRegisterImplClass() {
        return null;

    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return null;
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();}

    @Override
    protected String getNoteCancleImplClass() {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {return notePayableInfo.getBatchSeqId();}


    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {return "";}

    @Override
    public String getBizCode() {return "";}

    /**
     * This reuses the same resource key and text as NotePayablePretreatImpl, so both classes
     * report an identical description.
     */
    @Override
    public String getBizDesc() { return ResManager.loadKDString("应付票据接口路由","NotePayablePretreatImpl_0","ebg-note-banks-cmb-opa");}

    /**
     * The negated check means a null flag also matches here, so notes without the flag are always
     * routed to this class.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        if (!"0".equals(notePayableInfo.getIsNewECDS())) {
            return true;
        }
        return false;
    }

}
