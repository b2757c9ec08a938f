/*
 * Routes receivable-note operations to their implementation classes and package keys when the
 * note's isNewECDS flag is "0". The framework base class calls the getters. Discount, endorse,
 * sign-in, pledge, present-payment and cancel each name a concrete class in this bank package.
 * Each of these operations keys its package on the batch sequence ID. The default key uses the
 * bank detail sequence ID and may first reset the note's number range.
 * OldNoteReceivablePretreatImpl handles every other flag value, so the two match functions never
 * both accept the same note.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge.PledgeNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据交互适配招行银行号
 *
 */
public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        // When isNewECDS and grdBag are both "0", start and end are set to twelve zeros. The
        // subRange is set to those same two values joined by a comma, which keeps the three fields
        // consistent. A note with any other grdBag keeps its range untouched.
        if("0".equals(noteReceivableInfo.getIsNewECDS()) && "0".equals(noteReceivableInfo.getGrdBag())){
            noteReceivableInfo.setStartNo("000000000000");
            noteReceivableInfo.setEndNo("000000000000");
            noteReceivableInfo.setSubRange("000000000000,000000000000");
        }
        // The default key is the bank detail sequence ID, whereas the operation-specific keys
        // below use the batch sequence ID.
        return noteReceivableInfo.getBankDetailSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SigninNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return PledgeNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Remove-pledge names no implementation class, although its package key above still returns
     * the batch sequence ID.
     */
    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    /**
     * The discount-amount operation returns a null package key, unlike every other operation key
     * in this class.
     */
    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    /**
     * Discount-amount reuses the same implementation class as plain discount, so both operations
     * run through DiscountNoteReceivableImpl.
     */
    @Override
    protected String getNoteDiscountAmountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CancleNoteReceivableImpl.class.getName();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() { return ""; }

    @Override
    public String getBizCode() { return ""; }

    @Override
    public String getBizDesc() { return ResManager.loadKDString("应收票据接口路由。","NoteReceivablePretreatImpl_0","ebg-note-banks-cmb-opa");}

    /**
     * Only an exact "0" flag matches here. A null flag or any other value is left to
     * OldNoteReceivablePretreatImpl.
     */
    @Override
    public boolean match(NoteReceivableInfo info) {
        if ("0".equals(info.getIsNewECDS())) {
            return true;
        }
        return false;
    }
}
