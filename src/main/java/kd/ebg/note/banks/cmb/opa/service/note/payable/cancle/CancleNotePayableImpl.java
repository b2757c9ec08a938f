/*
 * Withdraws a drawer's pending application on a payable note. pack turns the first note's
 * operation code into a business code and a transaction type, then asks AvaiableCancleQuery for
 * the withdrawable transaction and stops if there is none. It builds the combuscancel body from
 * the note, the account's configured business mode and that transaction. doBiz sends once; parse
 * writes the reply onto the request's notes, and a failure to read the reply is stored in the
 * context while the notes come back unchanged.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.cancle;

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
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableCancleQuery;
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

/**
 * Withdraws one of the drawer's pending applications on a payable note (combuscancel), found
 * with the cancelable-transaction query.
 */
public class CancleNotePayableImpl extends AbstractNotePayableImpl {

    private EBGLogger logger =  EBGLogger.getInstance().getLogger(CancleNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        // There is no wait between sends, and the batch size is one, since pack reads only the
        // first note.
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-urlencoded content type is set after the default configuration.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "combuscancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付票据申请撤回。","CancleNotePayableImpl_0","ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // An exception from pack, such as an unsupported code, nothing to withdraw or an empty
        // business mode, propagates before anything is sent. Only failures after the send are
        // caught below.
        String rqstStr = this.pack(request, null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        try {
            List<NotePayableInfo> infos = this.parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            // The error is kept in the context for the caller to report, and the unchanged notes
            // are returned, so the caller can still run the query class.
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNotePayableResponse(request.getNotePayableInfoList());
        }
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        NotePayableInfo[] payableInfos = request.getNotePayableInfosAsArray();

        String code = payableInfos[0].getOperationCode();
        String type = "";

        // Mapping of the first note's code: "01" gives BC01 with type "00", "02" gives BC02 with
        // type "01", and "03" gives BC03 with type "02". Any other code is rejected, and the
        // message names the code as received.
        if ("01".equals(code)) {
            code = "BC01";
            type = "00";
        } else if ("02".equals(code)) {
            code = "BC02";
            type = "01";
        } else if ("03".equals(code)) {
            code = "BC03";
            type = "02";
        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s。","CancleNotePayableImpl_1","ebg-note-banks-cmb-opa"),code));
        }
        // 查询该票据是否有可撤回的业务
        AvaiableCancleQuery avaiable=new AvaiableCancleQuery();
        // The lookup uses the drawer account, the mapped business code, the bill number and the
        // sub-range. A null map means the bank lists nothing to withdraw. The map's busSeq, innNbr
        // and busCod fill BusinessCancelApplyX2 below.
        Map<String,String>flag= avaiable.getmsg(payableInfos[0].getDrawerAccNo(),code,payableInfos[0].getBillNo(),payableInfos[0].getStartNo(),payableInfos[0].getEndNo());
        if(flag == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能撤销。","CancleNotePayableImpl_2","ebg-note-banks-cmb-opa"));
        }
        //通用撤销
        logger.info("通用撤销");
        JSONObject body = new JSONObject();
        JSONArray trxHdrArray = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The client number is the bank parameter cltNbr if set, else the first ten characters of
        // the account number.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if(!StringUtils.isEmpty(cltNbr)){
            qryHdr.put("cltNbr", cltNbr);
        }else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0,10));
        }
        trxHdrArray.add(qryHdr);
        body.put("trxHdr", trxHdrArray);
        JSONArray batchBusOprArray = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        // The same cnlRef, derived from the bank batch id, appears in batchBusOprX1 and in
        // batchDetail. cltRef further down carries the bank batch id as it is.
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(payableInfos[0].getBankBatchSeqId()));
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
        cltTrsDetailEdcInpDto.put("busTyp", "PB");
        cltTrsDetailEdcInpDto.put("busSty", "03");
        // The batch entry carries busTrs "DFT", while the detail entry carries the type mapped
        // from the operation code.
        cltTrsDetailEdcInpDto.put("busTrs", "DFT");
        cltTrsDetailEdcInpDto.put("busStr", payableInfos[0].getDraftType());
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
        cltTrsDetailEdcInpDto.put("sndEac", payableInfos[0].getDrawerAccNo());
        cltTrsDetailEdcInpDto.put("ccyNbr","10");
        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        // The business mode is looked up for the drawer account, which NoteHost stores as
        // cmb_opa_S4001_busmod@account. An empty value stops the withdrawal before sending, with
        // the same message key the register class uses.
        String flwCod = BankBusinessConfig.getBusMod(payableInfos[0].getDrawerAccNo());
        if(!StringUtils.isEmpty(flwCod)){
            cltTrsDetailEdcInpDto.put("flwCod",flwCod);
        }
        else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在账号配置的附加属性中维护。", "RegisterNotePayableImpl_5", "ebg-note-banks-cmb-opa"));
        }
        batchBusOprArray.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1", batchBusOprArray);

        // The scene map is attached to busOprIpt while still empty and filled afterwards. This
        // works because the body holds the reference, not a copy.
        JSONObject cancelSceneDataMap = new JSONObject();

        JSONArray batchDetailArray = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        JSONObject busOprIptDetail = new JSONObject();

        busOprIptDetail.put("cnlRef", SaasUtil.getCnlRef(payableInfos[0].getBankBatchSeqId()));
        busOprIptDetail.put("flwTyp", "ND0010");
        busOprIptDetail.put("busTyp", "PB");
        busOprIptDetail.put("busSty", "03");
        busOprIptDetail.put("busTrs", type);
        busOprIptDetail.put("busStr", payableInfos[0].getDraftType());
        busOprIptDetail.put("oprDat", DateUtil.formatDate(new Date()));
        busOprIptDetail.put("ccyNbr","10");
        busOprIptDetail.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        busOprIptDetail.put("bchCnt", "1");
        busOprIptDetail.put("bchTyp", "OPR");

        busOprIpt.put("busOprIpt",busOprIptDetail);
        busOprIpt.put("sceneDataMap",cancelSceneDataMap);
        batchDetailArray.add(busOprIpt);
        body.put("batchDetail", batchDetailArray);

        JSONArray sceneArray = new JSONArray();
        JSONObject appSceneDataMap = new JSONObject();
        sceneArray.add(appSceneDataMap);
        cancelSceneDataMap.put("BusinessCancelApplyX1", sceneArray);

        appSceneDataMap.put("appBrd", payableInfos[0].getDrawerBankCnaps());
        appSceneDataMap.put("appEac", payableInfos[0].getDrawerAccNo());
        appSceneDataMap.put("appSrc", "CS02");
        appSceneDataMap.put("busCnl", "EDC");

        JSONArray applyArray = new JSONArray();
        JSONObject BusinessCancelApplyX2 =new JSONObject();
        applyArray.add(BusinessCancelApplyX2);
        cancelSceneDataMap.put("BusinessCancelApplyX2",applyArray);
        // orgBus and busCod come from the cancelable-transaction reply, not from the mapped code,
        // so the withdrawal names exactly the transaction the bank listed.
        BusinessCancelApplyX2.put("orgBus",flag.get("busSeq"));
        BusinessCancelApplyX2.put("innNbr",flag.get("innNbr"));
        BusinessCancelApplyX2.put("bilNbr",payableInfos[0].getBillNo());
        BusinessCancelApplyX2.put("busCod",flag.get("busCod"));
        BusinessCancelApplyX2.put("cltRef",payableInfos[0].getBankBatchSeqId());

        JSONObject head = JsonUtil.getHead("combuscancel", Sequence.genSequence());
        JSONObject result=  JsonUtil.getrequest(head,body);
        return MsgPacker.getSendMsg(result,logger,"combuscancel");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rsp) {
        // parsePay writes the outcome onto the request's notes in place, and the same list is
        // returned.
        ParserPayable.parsePay(request.getNotePayableInfoList(),rsp);
        return request.getNotePayableInfoList();
    }

}
