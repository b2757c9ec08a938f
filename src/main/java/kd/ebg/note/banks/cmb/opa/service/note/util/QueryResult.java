/*
 * Builds the request message for a detail query on one account and one batch key. The body holds
 * two single-element arrays, a query header and a detail input. A head carrying the service code
 * and a fresh sequence number is joined to the body by JsonUtil. MsgPacker then turns the result
 * into the string that is returned.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryResult {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryResult.class);

    public static String packQuery(String accno, String detailID) throws EBServiceException {
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", accno);

        // The client number comes from the bank parameter when it is set. Otherwise the first ten
        // characters of the account are used, e.g. 1234567890123 gives 1234567890, so a shorter
        // account throws StringIndexOutOfBoundsException.
        String cltNbr =RequestContextUtils.getBankParameterValue("cltNbr");
        if(!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", accno.substring(0, 10));
        }
        array1.add(qryHdr);
        body.put("qryHdr", array1);


        JSONArray array2 = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        cltTrsDetailEdcInpDto.put("cltEac", accno);
        cltTrsDetailEdcInpDto.put("bchKey", detailID);
        array2.add(cltTrsDetailEdcInpDto);
        body.put("cltTrsDetailEdcInpDto", array2);


        JSONObject head = JsonUtil.getHead("biltrsdetailqry", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "biltrsdetailqry");
    }
}
