// Stand-in for the host platform: string helpers.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String byteToString(byte[] bytes, Charset charset) {
        return new String(bytes, charset);
    }
}
