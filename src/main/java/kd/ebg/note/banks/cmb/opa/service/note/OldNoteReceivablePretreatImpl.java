/*
 * Handles receivable notes whose isNewECDS flag is anything other than "0", including null. It is
 * the complement of NoteReceivablePretreatImpl. Package keys mirror the new-ECDS class: the batch
 * sequence ID for each operation, null for discount amount, and the bank detail sequence ID as the
 * default. Every implementation-class getter returns null. The default key never rewrites the
 * start, end or subRange fields.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据交互适配招行银行老接口
 */
public class OldNoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {

    /**
     * This returns the detail sequence ID without the grdBag check, so the note's range fields
     * stay exactly as supplied.
     */
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBankDetailSeqId();
    }

    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    /**
     * Discount, endorse, sign-in, pledge, present-payment, remove-pledge, discount-amount and
     * cancel all return null here.
     */
    @Override
    protected String getNoteDiscountImplClass() {
        return null;
    }

    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return null;
    }

    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return null;
    }

    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return null;
    }

    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return null;
    }

    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    /**
     * The null key for discount amount matches the new-ECDS receivable class.
     */
    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        return null;
    }

    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo) {
        return noteReceivableInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return null;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() { return ""; }

    @Override
    public String getBizCode() { return ""; }

    /**
     * The description reuses NoteReceivablePretreatImpl's resource key and text, so both routers
     * report the same description.
     */
    @Override
    public String getBizDesc() { return ResManager.loadKDString("应收票据接口路由。","NoteReceivablePretreatImpl_0","ebg-note-banks-cmb-opa");}

    /**
     * The negated comparison sends null and every non-"0" flag here, which keeps this class and
     * NoteReceivablePretreatImpl from both matching one note.
     */
    @Override
    public boolean match(NoteReceivableInfo info) {
        if (!"0".equals(info.getIsNewECDS())) {
            return true;
        }
        return false;
    }
}
