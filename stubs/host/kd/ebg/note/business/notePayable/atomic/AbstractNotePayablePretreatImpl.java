// Stand-in for the host platform: the base of a payable router. The hooks stay protected; the
// host asks the public methods below for the class and the package key of an operation.
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractNotePayablePretreatImpl implements IBankService {
    protected abstract String getDefautPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitAcceptImplClass();

    protected abstract String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitReceiveImplClass();

    protected abstract String getRemitReceivePackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitRegisterImplClass();

    protected abstract String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitRevocationImplClass();

    protected abstract String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getNoteCancleImplClass();

    protected abstract String getNoteCanclePackageKey(NotePayableInfo notePayableInfo);

    public abstract EBBankNotePayableResponse doBiz(BankNotePayableRequest request);

    public abstract boolean match(NotePayableInfo notePayableInfo);

    /**
     * The class for an operation (accept, receive, register, revocation, cancel); null when the
     * operation is unknown or the bank offers none.
     */
    public String getImplClassName(String operation) {
        switch (operation) {
            case "accept": return getRemitAcceptImplClass();
            case "receive": return getRemitReceiveImplClass();
            case "register": return getRemitRegisterImplClass();
            case "revocation": return getRemitRevocationImplClass();
            case "cancel": return getNoteCancleImplClass();
            default: return null;
        }
    }

    /**
     * The key that groups notes into one package: the default key is taken first for every note,
     * then the operation's own key replaces it when there is one.
     */
    public String getPackageKey(String operation, NotePayableInfo info) {
        String key = getDefautPackageKey(info);
        String operationKey;
        switch (operation) {
            case "accept": operationKey = getRemitAcceptPackageKey(info); break;
            case "receive": operationKey = getRemitReceivePackageKey(info); break;
            case "register": operationKey = getRemitRegisterPackageKey(info); break;
            case "revocation": operationKey = getRemitRevocationPackageKey(info); break;
            case "cancel": operationKey = getNoteCanclePackageKey(info); break;
            default: operationKey = null;
        }
        return operationKey == null ? key : operationKey;
    }
}
