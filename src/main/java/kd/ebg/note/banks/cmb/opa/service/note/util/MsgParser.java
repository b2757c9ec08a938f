/*
 * Handles the reply side of MsgPacker. getReceMsg decrypts the raw reply with SM or AES-256
 * according to sign_type, or returns it unchanged in pre-cloud mode. getResponse reads
 * response.head.resultcode and resultmsg from the decrypted JSON into a BankResponse.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;

public class MsgParser {
    public static String getReceMsg(String msg, EBGLogger logger){
        if(BankBusinessConfig.isPreCloud()){
            logger.info("响应的数据：" + msg);
            return msg;
        }
        boolean isSM = "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
        String result = "";
        if(isSM){
            result = SMUtil.deCipher(msg);
        }else{
            result = SignWithAES.decryptAES256(msg);
        }
        //处理回执中文，空格等格式信息
        try {
            logger.info("解密后的数据："+JsonFormat.formatJson(result));
        } catch (Throwable e){
            logger.info("解密后的数据："+result);
        }
        return result;
    }

    /**
     * Throws if response or head is missing, or if either field is not a string. A null resultcode
     * is passed through, and the callers then treat it as a failure.
     */
    public static BankResponse getResponse(String msg, EBGLogger logger){
        JSONObject request = JSONObject.parseObject(msg);
        JSONObject response = request.getJSONObject("response");
        JSONObject head = response.getJSONObject("head");
        String resultcode = (String)head.get("resultcode");
        String resultmsg = (String)head.get("resultmsg");
        if (StringUtils.isNotEmpty(resultmsg)) {
            logger.info("错误信息：" + resultmsg);
        }
        BankResponse res = new BankResponse();
        res.setResponseCode(resultcode);
        res.setResponseMessage(resultmsg);
        return res;
    }
}
