// Stand-in for the host platform: the per-thread context of the current call.
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class EBContext {
    private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);
    private String type;
    private Throwable throwableAfterSend;
    private ConnectionFactory connectionFactory;

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Throwable getThrowableAfterSend() {
        return throwableAfterSend;
    }

    public void setThrowableAfterSend(Throwable throwableAfterSend) {
        this.throwableAfterSend = throwableAfterSend;
    }

    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }
}
