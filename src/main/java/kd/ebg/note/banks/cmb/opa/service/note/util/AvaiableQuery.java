/*
 * Queries the bank's oprablebilqry function for the operable record of one bill package sub-range
 * and returns the identifiers of the first result. packer first checks that the sub-range bounds
 * and the bill number are present. It then builds qryHdr plus one cltBillQueryInpDto block and
 * passes the JSON through JsonUtil and MsgPacker.getSendMsg for signing, encryption and form
 * encoding. getmsg sends the string with PostUtil.sendMsgForPay and stops on an ErrMsg reply or a
 * result code other than SUC0000. It then decrypts the reply through MsgParser and reads only the
 * first cltBillQueryOutDto entry.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AvaiableQuery {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AvaiableQuery.class);

    /**
     * Validation runs before any logging or context lookup, so a missing start, end or bilNbr
     * fails at once with a localized message. busCod is sent in the request, and pageSize and
     * pageNum are sent as numbers.
     */
    public String packer(String accno, String busCod, String bilNbr, String start,String end) {
        if (StringUtils.isEmpty(start) || StringUtils.isEmpty(end)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("子票区间为空，请检查票据是否为新票","ParserPayable_20","ebg-note-banks-cmb-opa"));
        }
        if (StringUtils.isEmpty(bilNbr)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据包号不能为空","ParserPayable_22","ebg-note-banks-cmb-opa"));
        }
        logger.info("可操作票据查询接口");
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", accno);
        // The cltNbr bank parameter wins when set. Otherwise the first ten characters of accno are
        // used, which throws if accno is shorter than that.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", accno.substring(0, 10));
        }
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject cltBillQueryInpDto = new JSONObject();
        if (!StringUtils.isEmpty(cltNbr)) {
            cltBillQueryInpDto.put("cltNbr", cltNbr);
        } else {
            cltBillQueryInpDto.put("cltNbr", accno.substring(0, 10));
        }
        cltBillQueryInpDto.put("cltEac", accno);
        cltBillQueryInpDto.put("busCod", busCod);
        cltBillQueryInpDto.put("bilNbr", bilNbr);
        cltBillQueryInpDto.put("bilSbs", start);
        cltBillQueryInpDto.put("bilSbe", end);
        // Only the first page of 200 rows is requested, and getmsg reads only the first row of it.
        cltBillQueryInpDto.put("pageSize", 200);
        cltBillQueryInpDto.put("pageNum", 1);
        array2.add(cltBillQueryInpDto);
        body.put("cltBillQueryInpDto", array2);

        JSONObject head = JsonUtil.getHead("oprablebilqry", Sequence.genSequence());

        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result,logger,"oprablebilqry");
    }

    /**
     * Returns innNbr, busCod and busSeq from the first result's cltBilInfoDto. Returns null when
     * the output list is missing or empty, or when that DTO is missing or empty. The busCod in the
     * map is the value the bank returned.
     */
    public Map getmsg(String accno, String busCod, String bilNbr, String start,String end) {
        String rqstStr = this.packer(accno, busCod, bilNbr, start,end);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        // Checked on the raw string before decryption; any reply carrying ErrMsg is reported in
        // full.
        if (rspStr.contains("ErrMsg")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "ParserPayable_6", "ebg-note-banks-cmb-opa"), rspStr));
        }
        String res = MsgParser.getReceMsg(rspStr,logger);
        BankResponse response = MsgParser.getResponse(res,logger);
        // A null result code, or any code other than SUC0000, is raised with the bank's resultmsg
        // as the text.
        if(!"SUC0000".equals(response.getResponseCode())){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "AvaiableQuery_1", "ebg-note-banks-cmb-opa"), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray cltBillQueryOutDto = body.getJSONArray("cltBillQueryOutDto");
        if(cltBillQueryOutDto == null || cltBillQueryOutDto.size() == 0){
            return null;
        }
        // Further entries are ignored; with several rows, the order of the bank's reply decides
        // which one is returned.
        JSONObject object = cltBillQueryOutDto.getJSONObject(0);
        JSONObject cltBilInfoDto = object.getJSONObject("cltBilInfoDto");
        if(cltBilInfoDto == null || cltBilInfoDto.size() == 0){
            return null;
        }
        // A field the bank omits is stored as null, and the map is still returned.
        Map map = new HashMap<String,String>();
        String innNbr = cltBilInfoDto.getString("innNbr");
        map.put("innNbr",innNbr);
        String busCodrsp = cltBilInfoDto.getString("busCod");
        map.put("busCod", busCodrsp);
        String busSeq = cltBilInfoDto.getString("busSeq");
        map.put("busSeq",busSeq);
        return map;
    }
}
