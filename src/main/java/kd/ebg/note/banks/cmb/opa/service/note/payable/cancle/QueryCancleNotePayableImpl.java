package kd.ebg.note.banks.cmb.opa.service.note.payable.cancle;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.cmb.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl;

/**
 * Reads the outcome of a withdrawal by the drawer account and the channel reference of the
 * submit; the lookup is the one revocation uses.
 */
public class QueryCancleNotePayableImpl extends QueryRevocationNotePayableImpl {
    /**
     * Only the description differs from the revocation query; the request and the parsing are
     * inherited unchanged.
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据撤回查询", "QueryCancleNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }
}
