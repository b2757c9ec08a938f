// Stand-in for the host platform: the bank login parameters and charset of the current call,
// which the host sets from its settings before calling the plug-in.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class RequestContextUtils {
    private static final ThreadLocal<Map<String, String>> PARAMETERS = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<String> CHARSET = ThreadLocal.withInitial(() -> "UTF-8");

    public static void setBankParameters(Map<String, String> parameters, String charset) {
        PARAMETERS.set(new HashMap<>(parameters));
        CHARSET.set(charset);
    }

    public static String getBankParameterValue(String name) {
        return PARAMETERS.get().get(name);
    }

    public static String getCharset() {
        return CHARSET.get();
    }
}
