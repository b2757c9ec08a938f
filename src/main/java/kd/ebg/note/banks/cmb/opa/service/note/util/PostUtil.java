/*
 * Both public senders run the same single POST. The URL and headers come from the
 * ConnectionFactory stored in the current EBContext, so the host must install one before either
 * method is called. The request and reply are both encoded with the request context's charset, and
 * any I/O failure becomes a service exception carrying its message.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Posts a packed form to the bank through the connection the host configured for the current call
 * and returns the reply body. Neither method sends a message twice.
 */
public class PostUtil {
    public static String sendMsg(String msg) {
        return post(msg);
    }

    public static String sendMsgForPay(String msg) {
        return post(msg);
    }

    private static String post(String msg) {
        ConnectionFactory factory = EBContext.getContext().getConnectionFactory();
        String charset = RequestContextUtils.getCharset();
        try {
            // A new connection is opened for every message.
            HttpURLConnection connection = (HttpURLConnection) new URL(factory.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : factory.getHttpHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Closing the output stream before reading finishes sending the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(msg.getBytes(charset));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection throws IOException here on an error status, so such a reply
            // reaches the caller as the communication exception, not as a body.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so
                // the loop ends only there.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString(charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行通讯异常：%s。",
                    "PostUtil_0", "ebg-note-banks-cmb-opa"), e.getMessage()), e);
        }
    }
}
