/*
 * Sends a sign-in or refusal reply for a single receivable note to the bank. pack checks the
 * operation code, builds a JSON body in four parts (header, batch control, batch detail with scene
 * data, reply batch) and wraps it with a head through JsonUtil and MsgPacker. doBiz posts it with
 * PostUtil.sendMsgForPay and parses the reply through ParserReceivable.
 * QuerySigninNoteReceivableImpl is named as the query class, and it finds the same transaction
 * through the shared channel reference.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.signin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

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

/**
 * 票据签收
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SigninNoteReceivableImpl.class);

    public long getBankInterval() {
        return 0;
    }

    public int getBatchSize() {
        // A batch size of one matches pack, which reads only receivableInfos[0].
        return 1;
    }


    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "combusreply";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("票据签收", "SigninNoteReceivableImpl_0","ebg-note-banks-cmb-opa" );
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        // Packing and sending happen outside the try block, so validation errors thrown by pack
        // reach the caller and nothing is sent.
        String rqstStr = pack(request, null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        // A parse failure happens after the message was already sent, so it is not rethrown. It is
        // logged and stored through setThrowableAfterSend, and the unchanged items are returned so
        // that the query step can settle the status.
        try {
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
        }
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        BankAcnt acnt = bankNoteReceivableRequest.getAcnt();
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        String startNo = receivableInfos[0].getStartNo();
        String endNo = receivableInfos[0].getEndNo();
        String code = receivableInfos[0].getOperationCode();
        String busSty = "";
        // Maps each supported operation code to a business sub-type for batchDetail. For example,
        // "03" gives busSty "02", and "20" gives "07". Any other code throws, and the message
        // shows the code as it was received.
        if ("10".equals(code)) {
            code = "BC07";
            busSty = "04";
        } else if ("03".equals(code)) {
            code = "BC03";
            busSty = "02";
        } else if ("02".equals(code)) {
            code = "BC02";
            busSty = "01";
        } else if ("20".equals(code)) {
            code = "BC13";
            busSty = "07";
        } else {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("暂不支持签收类型：%s。", "SigninNoteReceivableImpl_1","ebg-note-banks-cmb-opa" ), code));
        }

        JSONObject body = new JSONObject();
        // 账户报文信息
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The configured cltNbr bank parameter takes precedence. Without it, the first ten
        // characters of the account number are used, and an account number shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));// 客户号
        }

        array1.add(qryHdr);
        body.put("trxHdr", array1);
        // 账户控制信息
        JSONArray array2 = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        // The same channel reference is placed in the control and detail sections, and the query
        // class derives it again from the batch sequence id.
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
        // The flow code is looked up by drawer account number. If it is empty, a service exception
        // is thrown before anything is sent.
        String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
        if (!StringUtils.isEmpty(flwCod)) {
            cltTrsDetailEdcInpDto.put("flwCod", flwCod);
        }else{
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("业务模式编号为空，请在银企账户附加属性页面维护。", "SigninNoteReceivableImpl_3","ebg-note-banks-cmb-opa" ));
        }

        cltTrsDetailEdcInpDto.put("busTyp", "SF");// 业务类型
        cltTrsDetailEdcInpDto.put("busSty", "DFT");// 业务子类
        cltTrsDetailEdcInpDto.put("busTrs", "IN");// 业务种类
        cltTrsDetailEdcInpDto.put("busStr", "DFT");// 业务处理
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
        cltTrsDetailEdcInpDto.put("sndEac", receivableInfos[0].getDrawerAccNo());// 签发人开户行账号
        cltTrsDetailEdcInpDto.put("ccyNbr", "10");
        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        array2.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1", array2);
        // 业务交易信息
        JSONArray array6 = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        JSONObject busOprIptInner = new JSONObject();
        busOprIptInner.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
        busOprIptInner.put("busTyp", "SF");
        busOprIptInner.put("busSty", busSty);
        busOprIptInner.put("busTrs", "IN"); // 业务种类
        // The amount must be non-null, or toString throws a NullPointerException.
        busOprIptInner.put("trsAmt", receivableInfos[0].getAmount().toString());
        busOprIptInner.put("busStr", receivableInfos[0].getDraftType());
        busOprIptInner.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        busOprIpt.put("busOprIpt", busOprIptInner);
        array6.add(busOprIpt);
        body.put("batchDetail", array6);
        // 业务场景信息
        JSONArray array7 = new JSONArray();
        // The scene map is added to its array while still empty. The array keeps a reference to
        // the map, so the fields filled in further down still appear in the message.
        JSONObject sceneDataMap = new JSONObject();
        array7.add(sceneDataMap);
        JSONObject sceneDataMapObject = new JSONObject();
        sceneDataMapObject.put("ComReplyDtlX1", array7);
        busOprIpt.put("sceneDataMap", sceneDataMapObject);

        // 签收回复信息
        String refKey = receivableInfos[0].getBankRefKey();
        if (StringUtils.isEmpty(refKey)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务参考号不能为空。", "SigninNoteReceivableImpl_4","ebg-note-banks-cmb-opa" ));
        }
        // The reference key must hold at least four pipe-separated parts. For "A|B|C|BC02", busSeq
        // is A, innNbr is B, prdIst is C and busCod is BC02, and payPmt CC00 is added below. With
        // fewer parts, an ArrayIndexOutOfBoundsException is thrown.
        String[] refKeys = refKey.split("\\|");
        sceneDataMap.put("busSeq", refKeys[0]);
        sceneDataMap.put("busCod", refKeys[3]);// 业务码
        sceneDataMap.put("prdIst", refKeys[2]);
        sceneDataMap.put("innNbr", refKeys[1]);// 电票编号
        sceneDataMap.put("bilNbr", receivableInfos[0].getBillNo());// 票据号码
        sceneDataMap.put("bilSbs", startNo);// 票据包起始号码
        sceneDataMap.put("bilSbe", endNo);// 票据包终止号码
        sceneDataMap.put("bilTyp", receivableInfos[0].getDraftType());// 票据类型
        sceneDataMap.put("bilCcy", "10");// 币种
        sceneDataMap.put("bilAmt", receivableInfos[0].getAmount().toString());// 票据金额
        sceneDataMap.put("busRef", receivableInfos[0].getBankBatchSeqId());
        if ("BC02".equals(refKeys[3])) {
            sceneDataMap.put("payPmt", "CC00");
        }
        // When otherInfo is SU01, a refusal code and a reason are added. The explanation is used
        // as the reason if present, otherwise a localized default text.
        if ("SU01".equals(receivableInfos[0].getOtherInfo())) {
            sceneDataMap.put("rfsCod", "CP07");// 其它
            if (StringUtils.isEmpty(receivableInfos[0].getExplanation())) {
                sceneDataMap.put("rfsTxt", ResManager.loadKDString("拒绝签收", "SigninNoteReceivableImpl_5","ebg-note-banks-cmb-opa" ));// 拒绝签收原因
            } else {
                sceneDataMap.put("rfsTxt", receivableInfos[0].getExplanation());// 拒绝签收原因
            }
        }
        JSONArray array8 = new JSONArray();
        JSONObject ComReplyBchX1 = new JSONObject();
        array8.add(ComReplyBchX1);
        ComReplyBchX1.put("cltEac", acnt.getAccNo());
        ComReplyBchX1.put("reqSrc", "CS02");
        ComReplyBchX1.put("cnlCod", "EDC");
        // otherInfo is passed through unchanged as the answer code. This is the same value that
        // selects the refusal fields above.
        ComReplyBchX1.put("ansCod", receivableInfos[0].getOtherInfo());
        ComReplyBchX1.put("prxAns", "PS01");
        // A non-empty explanation is also sent here as the client remark, so a refusal carries it
        // in both sections.
        if (!StringUtils.isEmpty(receivableInfos[0].getExplanation())) {
            ComReplyBchX1.put("cltRem", receivableInfos[0].getExplanation());
        }

        body.put("ComReplyBchX1", array8);
        // The head carries the same business code and a new sequence number on every call.
        JSONObject head = JsonUtil.getHead("combusreply", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(result, logger, "combusreply");
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rsp) {
        // Returns the request's own item list after passing it to the parser with the response.
        ParserReceivable.parsePay(bankNoteReceivableRequest.getNoteReceivableInfos(), rsp);
        return bankNoteReceivableRequest.getNoteReceivableInfos();
    }
}
