/*
 * Builds and sends a cancelabletrsqry request for one bill sub-range, then picks the first
 * returned application whose business code matches the caller's. packer builds a qryHdr block and
 * one cltTrsCnlQueryInpDto block and wraps them with a head carrying a fresh sequence via
 * JsonUtil. It then hands the JSON to MsgPacker.getSendMsg, which signs, encrypts and form-encodes
 * it. getmsg posts that string through PostUtil and rejects replies that contain ErrMsg or carry a
 * result code other than SUC0000. It then decrypts the reply with MsgParser and scans
 * cltTrsCnlQueryOutDto.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AvaiableCancleQuery {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AvaiableCancleQuery.class);

    /**
     * When the cltNbr parameter is unset, accno must have at least ten characters or substring
     * throws StringIndexOutOfBoundsException. Only page 1 with a pageSize of 200 is asked for, and
     * both values are sent as strings.
     */
    public String packer(String accno, String busCod, String bilNbr, String start,String end) throws EBServiceException {
        logger.info("可撤销票据查询接口");
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", accno);
        // The same cltNbr decision is made for the header and for the query DTO, so the two blocks
        // always carry the same client number.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            // Fallback example: account 7559123456789012 gives cltNbr 7559123456.
            qryHdr.put("cltNbr", accno.substring(0, 10));
        }
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject cltTrsCnlQueryInpDto = new JSONObject();
        if (!StringUtils.isEmpty(cltNbr)) {
            cltTrsCnlQueryInpDto.put("cltNbr", cltNbr);
        } else {
            cltTrsCnlQueryInpDto.put("cltNbr", accno.substring(0, 10));
        }
        cltTrsCnlQueryInpDto.put("cltEac", accno);
        cltTrsCnlQueryInpDto.put("bilNbr", bilNbr);
        cltTrsCnlQueryInpDto.put("bilSbs", start);
        cltTrsCnlQueryInpDto.put("bilSbe", end);
        cltTrsCnlQueryInpDto.put("pageSize", "200");
        cltTrsCnlQueryInpDto.put("pageNum", "1");
        array2.add(cltTrsCnlQueryInpDto);
        body.put("cltTrsCnlQueryInpDto", array2);

        // A new sequence for each call gives each request its own head identifier. The same
        // function code is passed again as FUNCODE to getSendMsg below.
        JSONObject head = JsonUtil.getHead("cancelabletrsqry", Sequence.genSequence());

        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result,logger,"cancelabletrsqry");
    }

    /**
     * Returns a map of innNbr, busCod and busSeq for the first matching entry. Returns null when
     * the output list is empty or no entry matches. Bank errors are thrown as service exceptions.
     */
    public Map getmsg(String accno, String busCod, String bilNbr, String start,String end) throws EBServiceException {
        String rqstStr = this.packer(accno, busCod, bilNbr, start,end);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        // The raw reply is checked before decryption, and any reply containing ErrMsg is thrown
        // verbatim.
        if (rspStr.contains("ErrMsg")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "ParserPayable_6", "ebg-note-banks-cmb-opa"), rspStr));
        }
        String res = MsgParser.getReceMsg(rspStr,logger);
        BankResponse response = MsgParser.getResponse(res,logger);
        // A null result code, or any code other than SUC0000, counts as a failure, and the bank's
        // resultmsg becomes the exception text.
        if(!"SUC0000".equals(response.getResponseCode())){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "AvaiableCancleQuery_1", "ebg-note-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray cltTrsCnlQueryOutDto = body.getJSONArray("cltTrsCnlQueryOutDto");
        if(cltTrsCnlQueryOutDto == null || cltTrsCnlQueryOutDto.size() == 0){
            return null;
        }
        for(int i=0;i<cltTrsCnlQueryOutDto.size();i++){
            JSONObject object = cltTrsCnlQueryOutDto.getJSONObject(i);
            JSONObject cltTrsApplyInfoDto = object.getJSONObject("cltTrsApplyInfoDto");
            if(cltTrsApplyInfoDto == null){
                continue;
            }
            // A fresh map is built for each entry, but it is returned only when the codes match;
            // otherwise it is dropped.
            Map map = new HashMap<String,String>();
            String innNbr = cltTrsApplyInfoDto.getString("innNbr");
            map.put("innNbr",innNbr);
            String busCodrsp = cltTrsApplyInfoDto.getString("busCod");
            // busCod must be non-null here, or equals throws NullPointerException. Example: for
            // caller code X, entries with codes Y and then X return the second entry's values.
            if (busCod.equals(busCodrsp)) {
                map.put("busCod", busCodrsp);
                String busSeq = cltTrsApplyInfoDto.getString("busSeq");
                map.put("busSeq",busSeq);
                return map;
            }
        }
        // Reached when every entry either lacks cltTrsApplyInfoDto or has a different busCod.
        return null;
    }
}
