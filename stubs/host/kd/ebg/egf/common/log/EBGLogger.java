// Stand-in for the host platform: a logger that writes to stderr.
package kd.ebg.egf.common.log;

public class EBGLogger {
    private static final EBGLogger INSTANCE = new EBGLogger("");
    private final String name;

    private EBGLogger(String name) {
        this.name = name;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(type.getSimpleName());
    }

    public void info(String message) {
        System.err.println("INFO  " + name + " " + message);
    }

    public void error(String message, Throwable t) {
        System.err.println("ERROR " + name + " " + message + " " + t);
    }
}
