/*
 * Asks the bank for the transfer history of one note sub-range and maps each entry to a
 * NoteSidesInfo. pack identifies the note by account, bill number and start and end numbers taken
 * from a Detail, usually one read from the holdings list. getmessage runs pack, posts the message,
 * reads the reply and maps the bilbackOutDto array. Each call is one round trip.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail.endorseInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

/**
 * Queries a note's endorsement chain (bilbackqry): one NoteSidesInfo per earlier transfer, oldest
 * first as the bank lists them.
 */
public class EndorseInfoImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    public String pack(Detail detail, BankAcnt acnt) {
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", acnt.getAccNo());
        // The client number is chosen as in the holdings query: the bank parameter cltNbr if set,
        // else the first ten characters of the account number.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
        }
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject bilbackInpDto = new JSONObject();
        bilbackInpDto.put("cltEac", acnt.getAccNo());
        // Bill number, start and end together select the sub-range, so a Detail without start and
        // end numbers sends them as absent.
        bilbackInpDto.put("bilNbr", detail.getNoteNo());
        bilbackInpDto.put("bilSbs", detail.getStartNo());
        bilbackInpDto.put("bilSbe", detail.getEndNo());
        array2.add(bilbackInpDto);
        body.put("bilbackInpDto", array2);

        JSONObject head = JsonUtil.getHead("bilbackqry", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "bilbackqry");
    }

    public List<NoteSidesInfo> getmessage(Detail detail, BankAcnt acnt) {
        // The message is built, sent and read in one line; failures inside PostUtil or readReply
        // leave this method before any mapping.
        String res = ParserReceivable.readReply(PostUtil.sendMsg(pack(detail, acnt)));
        JSONArray bilbackOutDto = ParserReceivable.getSuccessBody(res).getJSONArray("bilbackOutDto");
        List<NoteSidesInfo> sides = new ArrayList<>(16);
        // A reply without bilbackOutDto gives an empty list rather than null.
        for (int i = 0; bilbackOutDto != null && i < bilbackOutDto.size(); i++) {
            JSONObject back = bilbackOutDto.getJSONObject(i);
            NoteSidesInfo side = new NoteSidesInfo();
            side.setBusinessCode(back.getString("busCod"));
            side.setBusinessDate(back.getString("busDat"));
            side.setApplicantName(back.getString("appNam"));
            side.setApplicantAccNo(back.getString("appEac"));
            side.setApplicantBankName(back.getString("appBdn"));
            // The bank's opc fields fill the receiver side of each entry, and the app fields fill
            // the applicant side.
            side.setReceiverName(back.getString("opcNam"));
            side.setReceiverAccNo(back.getString("opcEac"));
            side.setReceiverBankName(back.getString("opcBdn"));
            side.setTransferFlag(back.getString("bilTrf"));
            sides.add(side);
        }
        return sides;
    }
}
