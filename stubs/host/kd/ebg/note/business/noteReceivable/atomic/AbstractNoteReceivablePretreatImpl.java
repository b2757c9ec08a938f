// Stand-in for the host platform: the base of a receivable router. The hooks stay protected; the
// host asks the public methods below for the class and the package key of an operation.
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractNoteReceivablePretreatImpl implements IBankService {
    protected abstract String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteDiscountImplClass();

    protected abstract String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteEndoreseImplClass();

    protected abstract String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteSignInImplClass();

    protected abstract String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getPledgeNoteImplClass();

    protected abstract String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getPresentPaymentImplClass();

    protected abstract String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getRemovePledgeImplClass();

    protected abstract String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteDiscountAmountImplClass();

    protected abstract String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteCancleImplClass();

    public abstract EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request);

    public abstract boolean match(NoteReceivableInfo info);

    /**
     * The class for an operation (discount, discountAmount, endorse, signin, pledge, removePledge,
     * payment, cancel); null when the operation is unknown or the bank offers none.
     */
    public String getImplClassName(String operation) {
        switch (operation) {
            case "discount": return getNoteDiscountImplClass();
            case "discountAmount": return getNoteDiscountAmountImplClass();
            case "endorse": return getNoteEndoreseImplClass();
            case "signin": return getNoteSignInImplClass();
            case "pledge": return getPledgeNoteImplClass();
            case "removePledge": return getRemovePledgeImplClass();
            case "payment": return getPresentPaymentImplClass();
            case "cancel": return getNoteCancleImplClass();
            default: return null;
        }
    }

    /**
     * The key that groups notes into one package: the default key is taken first for every note,
     * then the operation's own key replaces it when there is one.
     */
    public String getPackageKey(String operation, NoteReceivableInfo info) {
        String key = getDefautPackageKey(info);
        String operationKey;
        switch (operation) {
            case "discount": operationKey = getNoteDiscountPackageKey(info); break;
            case "discountAmount": operationKey = getNoteDiscountAmountPackageKey(info); break;
            case "endorse": operationKey = getNoteEndoresePackageKey(info); break;
            case "signin": operationKey = getNoteSignInPackageKey(info); break;
            case "pledge": operationKey = getPledgeNotePackageKey(info); break;
            case "removePledge": operationKey = getRemovePledgePackageKey(info); break;
            case "payment": operationKey = getPresentPaymentPackageKey(info); break;
            case "cancel": operationKey = getNoteCanclePackageKey(info); break;
            default: operationKey = null;
        }
        return operationKey == null ? key : operationKey;
    }
}
