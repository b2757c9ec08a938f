/*
 * Supplies the batch and detail sequence IDs for this bank channel by passing each request to the
 * framework Sequence generator.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;

public class CMB_OPA_BankSeqIDCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {

    @Override
    public String getBankBatchSeqID() {
        //自定义生成规则
        return Sequence.genSequence();
    }

    /**
     * Detail IDs come from a different Sequence method than batch IDs, so each kind of ID is
     * produced by its own generator call.
     */
    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen16Sequence();
    }

    /**
     * Developer, business code and description all return null here, while the pretreat classes in
     * this package return empty strings for the first two.
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
