/*
 * Withdraws an earlier business on a receivable note. pack maps the record's operation code to a
 * bank business code and a transaction type, then asks AvaiableCancleQuery whether that business
 * can be withdrawn. It builds a general cancel request whose application part quotes the original
 * business sequence, internal number and business code returned by that check. doBiz sends the
 * packed message with PostUtil.sendMsgForPay and parses the reply through
 * ParserReceivable.parsePay. QueryCancleNoteReceivableImpl is named for later status queries, and
 * the batch size is 1.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle;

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
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger =  EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch size of 1 goes with pack, which reads only receivableInfos[0].
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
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
        return ResManager.loadKDString("应收票据申请撤回。","CancleNoteReceivableImpl_0","ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        String rqstStr = this.pack(request, null);
        // Packing and sending are outside the try, so a failed check, an unsupported code or a
        // send error is thrown. Only a parse failure after sending is caught: it is logged,
        // recorded on the context as raised after sending, and answered with the request's records
        // as they were.
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        try {
            List<NoteReceivableInfo> infos = this.parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
        }
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();

        String code = receivableInfos[0].getOperationCode();
        String type = "";

        // Each operation code maps to a business code for the availability check and a busTrs
        // value for the detail, so "11" becomes BC08 with type 04. Any other code, null included,
        // fails with the unchanged code in the message.
        if ("10".equals(code)) {
            code = "BC07";
            type = "03";
        } else if ("11".equals(code)) {
            code = "BC08";
            type = "04";
        } else if ("18".equals(code)) {
            code = "BC11";
            type = "07";
        } else if ("20".equals(code)) {
            code = "BC13";
            type = "09";
        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("暂不支持票据类型信息查询：%s。","CancleNoteReceivableImpl_1","ebg-note-banks-cmb-opa"),code));
        }
        // 查询该票据是否有可撤回的业务
        AvaiableCancleQuery avaiable=new AvaiableCancleQuery();
        // A null map means the bank returned no withdrawable business for this note, and nothing
        // is sent. The map's busSeq, innNbr and busCod entries fill BusinessCancelApplyX2 below.
        Map<String,String>flag= avaiable.getmsg(receivableInfos[0].getDrawerAccNo(),code,receivableInfos[0].getBillNo(),receivableInfos[0].getStartNo(),receivableInfos[0].getEndNo());
        if(flag == null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能撤销。","CancleNoteReceivableImpl_2","ebg-note-banks-cmb-opa"));
        }
        //通用撤销
        logger.info("通用撤销");
        JSONObject body = new JSONObject();
        JSONArray trxHdrArray = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The client number follows the same rule as in revocation: the cltNbr bank parameter if
        // non-empty, otherwise the first ten characters of the account number, which throws if the
        // account is shorter.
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
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
        cltTrsDetailEdcInpDto.put("busTyp", "PB");
        cltTrsDetailEdcInpDto.put("busSty", "03");
        // The batch operation entry carries busTrs DFT and the drawer account as sndEac. The
        // detail entry built below is a separate object that carries the mapped type instead and
        // has no sndEac or flwCod.
        cltTrsDetailEdcInpDto.put("busTrs", "DFT");
        cltTrsDetailEdcInpDto.put("busStr", receivableInfos[0].getDraftType());
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
        cltTrsDetailEdcInpDto.put("sndEac", receivableInfos[0].getDrawerAccNo());
        cltTrsDetailEdcInpDto.put("ccyNbr","10");
        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        // flwCod is required, and an empty value stops packing with a prompt to maintain it in the
        // account's extra attributes.
        String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
        if(!StringUtils.isEmpty(flwCod)){
            cltTrsDetailEdcInpDto.put("flwCod",flwCod);
        }
        else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在银企账户附加属性页面维护。", "PaymentNoteReceivableImpl_3", "ebg-note-banks-cmb-opa"));
        }
        batchBusOprArray.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1", batchBusOprArray);

        JSONObject cancelSceneDataMap = new JSONObject();

        JSONArray batchDetailArray = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        JSONObject busOprIptDetail = new JSONObject();

        busOprIptDetail.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
        busOprIptDetail.put("flwTyp", "ND0010");
        busOprIptDetail.put("busTyp", "PB");
        busOprIptDetail.put("busSty", "03");
        busOprIptDetail.put("busTrs", type);
        busOprIptDetail.put("busStr", receivableInfos[0].getDraftType());
        busOprIptDetail.put("oprDat", DateUtil.formatDate(new Date()));
        busOprIptDetail.put("ccyNbr","10");
        busOprIptDetail.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        busOprIptDetail.put("bchCnt", "1");
        busOprIptDetail.put("bchTyp", "OPR");

        busOprIpt.put("busOprIpt",busOprIptDetail);
        // The scene map is attached before it is filled, and its two arrays are added later. They
        // still appear in the output because fastjson containers hold references.
        busOprIpt.put("sceneDataMap",cancelSceneDataMap);
        batchDetailArray.add(busOprIpt);
        body.put("batchDetail", batchDetailArray);

        JSONArray sceneArray = new JSONArray();
        JSONObject appSceneDataMap = new JSONObject();
        sceneArray.add(appSceneDataMap);
        cancelSceneDataMap.put("BusinessCancelApplyX1", sceneArray);

        // The applicant section uses the drawer bank value from getDrawerBankCnaps and the drawer
        // account, with fixed CS02 and EDC as in the revocation request.
        appSceneDataMap.put("appBrd", receivableInfos[0].getDrawerBankCnaps());
        appSceneDataMap.put("appEac", receivableInfos[0].getDrawerAccNo());
        appSceneDataMap.put("appSrc", "CS02");
        appSceneDataMap.put("busCnl", "EDC");

        JSONArray applyArray = new JSONArray();
        JSONObject BusinessCancelApplyX2 =new JSONObject();
        applyArray.add(BusinessCancelApplyX2);
        cancelSceneDataMap.put("BusinessCancelApplyX2",applyArray);
        BusinessCancelApplyX2.put("orgBus",flag.get("busSeq"));
        BusinessCancelApplyX2.put("innNbr",flag.get("innNbr"));
        BusinessCancelApplyX2.put("bilNbr",receivableInfos[0].getBillNo());
        BusinessCancelApplyX2.put("busCod",flag.get("busCod"));
        // cltRef takes the raw bank batch sequence id, while cnlRef above uses the value
        // SaasUtil.getCnlRef derives from it.
        BusinessCancelApplyX2.put("cltRef",receivableInfos[0].getBankBatchSeqId());

        // The head and the message name use combuscancel, the value getBizCode returns.
        JSONObject head = JsonUtil.getHead("combuscancel", Sequence.genSequence());
        JSONObject result=  JsonUtil.getrequest(head,body);
        return MsgPacker.getSendMsg(result,logger,"combuscancel");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        // The request's record list is handed to the parser and then returned itself, so the
        // result is whatever parsePay leaves on those records.
        ParserReceivable.parsePay(request.getNoteReceivableInfos(),rsp);
        return request.getNoteReceivableInfos();
    }

}
