// Stand-in for the host platform: gives the bank detail sequence id the host puts on each note.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator extends IBankService {
    String getBankDetailSeqID();
}
