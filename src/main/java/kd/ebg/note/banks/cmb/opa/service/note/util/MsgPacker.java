/*
 * Turns a request JSON into the form-encoded body posted to the bank. getSendMsg serializes the
 * JSON with ordered keys and logs it. In pre-cloud mode it sends this unsigned and unencrypted.
 * Otherwise it signs with SM or RSA according to the sign_type parameter, adds a platform
 * counter-signature in SaaS mode, and encrypts the signed envelope with SM or AES-256. The result
 * is URL-encoded together with UID and the optional INSPLAT, ALG and FUNCODE fields, then joined
 * by createLinkString in sorted key order.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;

public class MsgPacker {
    public static String getSendMsg(JSONObject object,EBGLogger logger,String bizCode)
    {
        EBContext.getContext().setType("request");
        String orgi = JsonUtil.serialJsonOrdered(object);
        // Pretty-printing can fail on unusual content, so any Throwable falls back to logging the
        // raw serialized string, and logging never stops the send.
        try{
           logger.info("原始数据：" + JsonFormat.formatJson(orgi));
        }catch(Throwable t){
            logger.info("原始数据：" + orgi);
        }
        if(BankBusinessConfig.isPreCloud()){
            // isSM is passed as false, so the pre-cloud path never adds ALG even when sign_type is
            // SM.
            return getFormParam(orgi,false,bizCode,logger);
        }
        boolean isSM = "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
        //数字证书签名并加密
        String signstr ;
        // The signature covers orgi, the ordered serialization that was logged above.
        if (isSM){
            signstr = SMUtil.signUser(orgi);
        }else{
            signstr = SignWithRSA.signStr(orgi);
        }
        String content = "";
        // 平台签名
        if (!BankBusinessConfig.isSaasCloud()) {
            content = JsonUtil.getFinallyStr(object, signstr);
        } else {
            String plateFormSignStr = SMUtil.signKingdee(signstr);
            logger.info("平台签名后数据：" + plateFormSignStr);
            content = JsonUtil.getPlateFromFinallyStr(object, signstr, plateFormSignStr);
        }
        logger.info("封装平台签名数据：" + content);
        String result ;
        // Encryption follows the same isSM flag as signing, so the signature and the cipher always
        // come from the same scheme family.
        if (isSM){
            result = SMUtil.encrypt(content);
        }else{
            result = SignWithAES.encryptAES256Str(content);
        }
        Map<String,String> map = new HashMap<>(16);
        String encoding = RequestContextUtils.getCharset();
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        map.put("UID",loginName);
        if(BankBusinessConfig.isSaasCloud()){
           map.put("INSPLAT","KINGDEE");
        }
        if (isSM){
            map.put("ALG","SM");
        }
        if (StringUtils.isNotEmpty(bizCode)) {
            map.put("FUNCODE", bizCode);
        }
        try {
            // If URL encoding fails, for example on an unsupported charset, DATA is left out and
            // the body is sent without it.
            map.put("DATA", URLEncoder.encode(result,encoding));
        } catch (Exception e) {
            //ignore
        }
        return MsgPacker.createLinkString(map);
    }

    /**
     * Keys are sorted so the output is deterministic; for example, {UID=u, DATA=d, FUNCODE=f}
     * becomes DATA=d&FUNCODE=f&UID=u. Values are appended unescaped, and a null value appears as
     * the text null. An empty map yields an empty string.
     */
    public static String createLinkString(Map<String, String> params) {

        // 排序后的key集合
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);

        StringBuilder prestr = new StringBuilder();
        char eqs = '=';
        // 把排序后的参数用 "=" 和 "&" 拼接成字符串
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);

            if (i == keys.size() - 1) {// 拼接时，不包括最后一个&字符
                prestr.append(key).append(eqs).append(value);
            } else {
                prestr.append(key).append(eqs).append(value).append('&');
            }
        }

        return prestr.toString();
    }

    /**
     * Builds the same fields as getSendMsg, but DATA holds the plain serialized JSON, URL-encoded,
     * with no signature or encryption.
     */
    private static String getFormParam(String param, boolean isSM,String bizCode,EBGLogger logger) {
        Map<String, String> map = new HashMap<>(16);
        String encoding = RequestContextUtils.getCharset();
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        map.put("UID", loginName);
        if (BankBusinessConfig.isSaasCloud()) {
            map.put("INSPLAT", "KINGDEE");
        }
        if (isSM) {
            map.put("ALG", "SM");
        }
        if (StringUtils.isNotEmpty(bizCode)) {
            map.put("FUNCODE", bizCode);
        }
        try {
            map.put("DATA", URLEncoder.encode(param, encoding));
        } catch (Exception e) {
            //ignore
        }
        return MsgPacker.createLinkString(map);
    }
}
