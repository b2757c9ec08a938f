package kd.ebg.note.banks.cmb.opa.service.note.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl;

/**
 * Reads the outcome of an issued note by the drawer account and the channel reference of the
 * submit, with the bill number the bank gave; the lookup is the one revocation uses.
 */
public class QueryRegisterNotePayableImpl extends QueryRevocationNotePayableImpl {
    /**
     * Only the description differs from the revocation query; the request, lookup and parsing are
     * inherited unchanged.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票登记查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }
}
