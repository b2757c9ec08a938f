package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * Builds the request envelope: {"request":{"head","body"},"signature":{"sigtim","sigdat"}}. The
 * signed text is the ordered JSON with the placeholder in sigdat; the signatures replace it after.
 */
public class JsonUtil {
    private static final String SIGDAT_PLACEHOLDER = "__signature_sigdat__";

    public static JSONObject getHead(String funcode, String reqid) {
        JSONObject head = new JSONObject();
        head.put("funcode", funcode);
        head.put("userid", RequestContextUtils.getBankParameterValue("lgnnam"));
        head.put("reqid", reqid);
        return head;
    }

    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        JSONObject request = new JSONObject();
        request.put("head", head);
        request.put("body", body);
        JSONObject signature = new JSONObject();
        // Local time of the JVM to the second. A new formatter is made on each call because
        // SimpleDateFormat is not thread-safe.
        signature.put("sigtim", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // The placeholder is there when the text is signed, so the signature covers a fixed string
        // and never has to include itself.
        signature.put("sigdat", SIGDAT_PLACEHOLDER);
        JSONObject result = new JSONObject();
        result.put("request", request);
        result.put("signature", signature);
        return result;
    }

    /**
     * Compact JSON with the keys sorted at every level, so both sides sign the same text. An
     * object placed twice in the message is written out in full both times.
     */
    public static String serialJsonOrdered(JSONObject object) {
        return JSON.toJSONString(object, SerializerFeature.MapSortField, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static String getFinallyStr(JSONObject object, String sign) {
        // This changes the object passed in. Calling it again replaces the earlier signature.
        object.getJSONObject("signature").put("sigdat", sign);
        return serialJsonOrdered(object);
    }

    /**
     * Adds the platform's counter-signature, made over the user signature, beside it.
     */
    public static String getPlateFromFinallyStr(JSONObject object, String sign, String plateFormSign) {
        object.getJSONObject("signature").put("platsigdat", plateFormSign);
        return getFinallyStr(object, sign);
    }
}
