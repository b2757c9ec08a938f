/*
 * Adapts the bnkbilnegqry query to the note-payable framework. doBiz packs the request, posts it
 * with PostUtil.sendMsg and parses the reply. pack builds a qryHdr block from the request's
 * account. It adds a comQryX1 block whose requestParam is itself a serialized JSON string with
 * empty brnNbr and cltNo. The whole request then goes through MsgPacker.getSendMsg. parse returns
 * the request's own NotePayableInfo list after passing it to ParserPayable.parseBnkbilnegqry along
 * with the reply.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class GetMessage4Register extends AbstractNotePayableImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(GetMessage4Register.class);

    public int getBatchSize() {
        return 0;
    }

    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return null;
    }

    /**
     * get(0) throws unless the request holds at least one NotePayableInfo. The account supplies
     * oprAcc and, when the cltNbr parameter is unset, the ten-character client number.
     */
    public String pack(BankNotePayableRequest request, String extra) {
        BankAcnt acnt = request.getAcnt();
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", acnt.getAccNo());
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
                qryHdr.put("cltNbr", cltNbr);
            } else {
                qryHdr.put("cltNbr", acnt.getAccNo().substring(0,10));
            }
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONObject requestParam = new JSONObject();
        requestParam.put("brnNbr", "");
        requestParam.put("cltNo", "");
        // requestParam is serialized with ordered keys and embedded as a string, so the bank
        // receives nested JSON text rather than an object.
        String orgi = JsonUtil.serialJsonOrdered(requestParam);
        JSONObject requestParam1 = new JSONObject();
        requestParam1.put("requestParam", orgi);
        JSONArray array2 = new JSONArray();
        array2.add(requestParam1);
        body.put("comQryX1",array2);

        JSONObject head = JsonUtil.getHead("bnkbilnegqry",Sequence.genSequence());

        JSONObject result = JsonUtil.getrequest(head,body);
        return MsgPacker.getSendMsg(result,logger,"bnkbilnegqry");
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rsp) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        ParserPayable.parseBnkbilnegqry(infos,rsp);
        return infos;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request){
        try{
            String rqstStr = pack(request,null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            logger.error("query error ", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Requests sent through this factory are labeled form-urlencoded, matching the
        // key=value&... body that MsgPacker produces.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");

    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    public long getBankInterval() {
        return 0;
    }


}
