/*
 * Routes payable-note operations to their implementation classes and package keys when the note's
 * isNewECDS flag is "0". The framework base class calls the getters: each operation gets an
 * implementation class name and a package key taken from the batch sequence ID. The default key
 * instead uses the bank detail sequence ID, and it may first rewrite the note's number range.
 * OldNotePayablePretreatImpl matches every other flag value, so exactly one of the two classes
 * accepts any given note.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据交互适配招行银行接口
 *
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NotePayableInfo notePayableInfo) {
        // Only when isNewECDS and grdBag are both "0" are the start and end numbers overwritten
        // with twelve zeros. For example, a note with grdBag "1" keeps its own range. This getter
        // therefore changes the passed info object as well as returning a key.
        if("0".equals(notePayableInfo.getIsNewECDS()) && "0".equals(notePayableInfo.getGrdBag())){
            notePayableInfo.setStartNo("000000000000");
            notePayableInfo.setEndNo("000000000000");
        }
        // The default key is the bank detail sequence ID, while every operation-specific key in
        // this class returns the batch sequence ID.
        return notePayableInfo.getBankDetailSeqId();
    }

    /**
     * Remit accept and remit receive name no implementation class here. Register, revocation and
     * cancel each name a concrete class in this bank package.
     */
    @Override
    protected String getRemitAcceptImplClass() {
        return null;
    }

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
        return RegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo) {
        return notePayableInfo.getBatchSeqId();}

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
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

    @Override
    public String getBizDesc() { return ResManager.loadKDString("应付票据接口路由","NotePayablePretreatImpl_0","ebg-note-banks-cmb-opa");}

    /**
     * Accepts only an exact "0" flag, so a null or any other value falls to
     * OldNotePayablePretreatImpl.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        if ("0".equals(notePayableInfo.getIsNewECDS())) {
            return true;
        }
        return false;
    }

}
