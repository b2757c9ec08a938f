// Stand-in for the host platform: gives the bank batch sequence id the host puts on each note.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator extends IBankService {
    String getBankBatchSeqID();
}
