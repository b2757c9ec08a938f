// Stand-in for the host platform: the bank URL and the HTTP headers of the current call.
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionFactory {
    private final String url;
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    public ConnectionFactory(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }
}
