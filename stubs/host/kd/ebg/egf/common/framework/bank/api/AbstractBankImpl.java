// Stand-in for the host platform: the base of every class that exchanges messages with the bank.
package kd.ebg.egf.common.framework.bank.api;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractBankImpl implements IBankService {
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader("Content-Type", "application/json");
    }

    public long getBankInterval() {
        return 0;
    }
}
