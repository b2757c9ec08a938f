/*
 * Submits a revocation of a payable note to the bank. pack first asks AvaiableQuery whether the
 * note has a revocable business under code BC19, identifying it by drawer account, bill number and
 * start and end numbers. It then builds a JSON body with a transaction header, a batch operation,
 * a batch detail with scene data and an application section, adds a head with a fresh sequence,
 * and serializes the result through MsgPacker. doBiz sends the message with PostUtil.sendMsgForPay
 * and parses the reply with ParserPayable.parsePay, and QueryRevocationNotePayableImpl is named as
 * the follow-up query class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.revocation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RevocationNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "billdestruction";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票","RevocationNotePayableImpl_0","ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // Packing and sending sit outside the try, so a failed pre-check, missing configuration or
        // send error is thrown to the caller.
        String rqstStr = pack(request,null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);

        try {
            List<NotePayableInfo> infos = this.parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNotePayableResponse(request.getNotePayableInfoList());
        }
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        // 业务子类上送信息封装
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        AvaiableQuery avaiable=new AvaiableQuery();
        // A null result means the bank reported no revocable business for this note, and the
        // request stops before anything is sent; otherwise the map's innNbr entry is reused in the
        // scene data below.
        Map flag= avaiable.getmsg(infos[0].getDrawerAccNo(),"BC19",infos[0].getBillNo(),infos[0].getStartNo(),infos[0].getEndNo());
        if(flag == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能撤票。","RevocationNotePayableImpl_1","ebg-note-banks-cmb-opa"));
        }
        JSONObject body = new JSONObject();
        JSONArray trxHdrArray = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        // The client number comes from the cltNbr bank parameter when that is set, otherwise from
        // the first ten characters of the account number, so account 12345678901234 gives
        // 1234567890; an account shorter than ten characters throws here.
        if(!StringUtils.isEmpty(cltNbr)){
            qryHdr.put("cltNbr", cltNbr);
        }else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0,10));
        }
        trxHdrArray.add(qryHdr);
        body.put("trxHdr", trxHdrArray);
        JSONArray batchBusOprArray = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(infos[0].getBankBatchSeqId()));
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
        cltTrsDetailEdcInpDto.put("busTyp", "DB");
        cltTrsDetailEdcInpDto.put("busSty", "04");
        cltTrsDetailEdcInpDto.put("busTrs", "OUT");
        cltTrsDetailEdcInpDto.put("busStr", infos[0].getDraftType());
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
        cltTrsDetailEdcInpDto.put("sndEac", infos[0].getDrawerAccNo());
        cltTrsDetailEdcInpDto.put("ccyNbr", "10");
        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        // The business-mode code is read per drawer account from configuration and must be
        // non-empty, or packing fails with a message asking for it to be maintained.
        String flwCod = BankBusinessConfig.getBusMod(infos[0].getDrawerAccNo());
        if(!StringUtils.isEmpty(flwCod)){
            cltTrsDetailEdcInpDto.put("flwCod",flwCod);
        }
        else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在账号配置的附加属性中维护。", "RegisterNotePayableImpl_5", "ebg-note-banks-cmb-opa"));
        }
        batchBusOprArray.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1", batchBusOprArray);

        JSONArray batchDetailArray = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        // The same cltTrsDetailEdcInpDto object goes into batchBusOprX1 and also serves as
        // busOprIpt in batchDetail, so both sections carry identical fields, flwCod included.
        busOprIpt.put("busOprIpt", cltTrsDetailEdcInpDto);
        batchDetailArray.add(busOprIpt);
        body.put("batchDetail", batchDetailArray);

        JSONArray destructionApplyX2Array = new JSONArray();
        JSONObject DestructionApplyX2 =new JSONObject();
        JSONArray DestructionApplyX =new JSONArray();
        JSONObject sceneDataMap =new JSONObject();
        // The scene data map is attached to the batch detail entry after that entry is already in
        // batchDetailArray, and DestructionApplyX2 is added before its fields are filled. Both
        // still show up in the output because fastjson containers hold references.
        sceneDataMap.put("DestructionApplyX2",DestructionApplyX);
        busOprIpt.put("sceneDataMap",sceneDataMap);
        DestructionApplyX.add(DestructionApplyX2);
        DestructionApplyX2.put("innNbr",flag.get("innNbr"));
        DestructionApplyX2.put("bilNbr",infos[0].getBillNo());
        DestructionApplyX2.put("bilAmt",infos[0].getAmount().toString());
        destructionApplyX2Array.add(DestructionApplyX2);

        JSONArray destructionApplyX1Array= new JSONArray();
        JSONObject DestructionApplyX1 = new JSONObject();
        destructionApplyX1Array.add(DestructionApplyX1);
        body.put("DestructionApplyX1",destructionApplyX1Array);
        // The application section repeats the drawer account, the amount and today's date, with a
        // count of 1 matching bchCnt above, since only the first record is sent.
        DestructionApplyX1.put("appEac",infos[0].getDrawerAccNo());
        DestructionApplyX1.put("appSrc","CS02");
        DestructionApplyX1.put("busCod","BC19");
        DestructionApplyX1.put("busTyp","C00");
        DestructionApplyX1.put("busCod","BC19");
        DestructionApplyX1.put("busDat",DateUtil.formatDate(new Date()));
        DestructionApplyX1.put("busCnl","EDC");
        DestructionApplyX1.put("prxApp","PS01");
        DestructionApplyX1.put("busCcy","10");
        DestructionApplyX1.put("busAmt",infos[0].getAmount().toString());
        DestructionApplyX1.put("busCnt","1");
        // The head's service name and the name passed to MsgPacker are both billdestruction, the
        // value getBizCode returns.
        JSONObject head = JsonUtil.getHead("billdestruction", Sequence.genSequence());
        JSONObject result=  JsonUtil.getrequest(head,body);
        return MsgPacker.getSendMsg(result,logger,"billdestruction");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // The request's own record list is passed to ParserPayable.parsePay and then returned, so
        // the result is those records as the parser leaves them.
        List<NotePayableInfo> infos=request.getNotePayableInfoList();
        ParserPayable.parsePay(infos,responseStr);
        return infos;
    }
}
