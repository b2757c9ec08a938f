/*
 * Issues one payable note through billregister. pack first has GetMessage4Register put the
 * drawer's agreement number on the request's notes, then builds the body from the first note. The
 * body holds a trxHdr, one batch entry reused as the detail's busOprIpt, the face fields under
 * sceneDataMap and an application block. doBiz sends once; parse writes the reply onto the notes,
 * and a failure to read the reply is stored in the context while the notes come back unchanged.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.register;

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
import kd.ebg.note.banks.cmb.opa.service.note.util.GetMessage4Register;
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
 * Issues one note (billregister, business BC01): the drawer's agreement number is asked first, and
 * the bank opens the delivery to the payee, whose state the query class reads.
 */
public class RegisterNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // The batch size is one; pack uses only the first note, and the host sends one request per
        // package.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "billregister";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票登记", "RegisterNotePayableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-urlencoded content type is added after the default factory configuration.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // Exceptions from pack, including those from the agreement-number lookup and an empty
        // business mode, propagate before anything is sent.
        String rqstStr = pack(request, null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        try {
            List<NotePayableInfo> infos = this.parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            // A reply that cannot be parsed is stored in the context, and the unchanged notes are
            // returned, so the caller can still read the state through the query class.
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
        // 先查询出票人的协议号，写回票据
        new GetMessage4Register().doBiz(request);
        // The notes are read only after GetMessage4Register has run, so getAgreementNo below
        // returns the number it wrote.
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        JSONObject body = new JSONObject();
        JSONArray trxHdrArray = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The client number is the bank parameter cltNbr if set, else the first ten characters of
        // the account number; a shorter account number throws StringIndexOutOfBoundsException.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
        }
        trxHdrArray.add(qryHdr);
        body.put("trxHdr", trxHdrArray);
        JSONArray batchBusOprArray = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(infos[0].getBankBatchSeqId()));
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
        // The business mode is configured per drawer account. An empty value throws before
        // sending, so a missing config item never reaches the bank.
        String flwCod = BankBusinessConfig.getBusMod(infos[0].getDrawerAccNo());
        if (StringUtils.isEmpty(flwCod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在账号配置的附加属性中维护。", "RegisterNotePayableImpl_5", "ebg-note-banks-cmb-opa"));
        }
        cltTrsDetailEdcInpDto.put("flwCod", flwCod);
        cltTrsDetailEdcInpDto.put("busTyp", "DB");
        cltTrsDetailEdcInpDto.put("busSty", "01");
        cltTrsDetailEdcInpDto.put("busTrs", "OUT");
        cltTrsDetailEdcInpDto.put("busStr", infos[0].getDraftType());
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
        cltTrsDetailEdcInpDto.put("sndEac", infos[0].getDrawerAccNo());
        cltTrsDetailEdcInpDto.put("ccyNbr", "10");
        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        // The amount must be set: trsAmt, bilAmt and busAmt all call getAmount().toString(), and a
        // null amount throws NullPointerException.
        cltTrsDetailEdcInpDto.put("trsAmt", infos[0].getAmount().toString());
        batchBusOprArray.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1", batchBusOprArray);

        JSONArray batchDetailArray = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        // The batch entry object itself serves as busOprIpt, so batchBusOprX1 and batchDetail
        // carry the same fields, and a change to one shows in both.
        busOprIpt.put("busOprIpt", cltTrsDetailEdcInpDto);
        batchDetailArray.add(busOprIpt);
        body.put("batchDetail", batchDetailArray);

        // 票面信息：出票人、承兑人、收款人、金额、日期、协议号
        JSONArray registerApplyX2Array = new JSONArray();
        JSONObject RegisterApplyX2 = new JSONObject();
        registerApplyX2Array.add(RegisterApplyX2);
        JSONObject sceneDataMap = new JSONObject();
        sceneDataMap.put("RegisterApplyX2", registerApplyX2Array);
        // The face fields sit in sceneDataMap under busOprIpt, while RegisterApplyX1 goes on the
        // body itself.
        busOprIpt.put("sceneDataMap", sceneDataMap);
        RegisterApplyX2.put("drwAcc", infos[0].getDrawerAccNo());
        RegisterApplyX2.put("drwAcn", infos[0].getDrawerAccName());
        RegisterApplyX2.put("drwBdn", infos[0].getDrawerBankName());
        RegisterApplyX2.put("drwBrd", infos[0].getDrawerBankCnaps());
        RegisterApplyX2.put("acpAcc", infos[0].getAcceptorAccNo());
        RegisterApplyX2.put("acpAcn", infos[0].getAcceptorAccName());
        RegisterApplyX2.put("acpBdn", infos[0].getAcceptorBankName());
        RegisterApplyX2.put("acpBrd", infos[0].getAcceptorBankCnaps());
        RegisterApplyX2.put("pyeAcc", infos[0].getPayeeAccNo());
        RegisterApplyX2.put("pyeAcn", infos[0].getPayeeAccName());
        RegisterApplyX2.put("pyeBdn", infos[0].getPayeeBankName());
        RegisterApplyX2.put("pyeBrd", infos[0].getPayeeBankCnaps());
        RegisterApplyX2.put("bilAmt", infos[0].getAmount().toString());
        RegisterApplyX2.put("isuDat", infos[0].getIssueDate());
        RegisterApplyX2.put("dueDat", infos[0].getDueDate());
        RegisterApplyX2.put("bilTyp", infos[0].getDraftType());
        RegisterApplyX2.put("bilTrf", infos[0].getTransferFlag());
        RegisterApplyX2.put("agrNbr", infos[0].getAgreementNo());
        // cltRef carries the bank batch id as it is, while cnlRef above is derived from it through
        // SaasUtil.
        RegisterApplyX2.put("cltRef", infos[0].getBankBatchSeqId());

        JSONArray registerApplyX1Array = new JSONArray();
        JSONObject RegisterApplyX1 = new JSONObject();
        registerApplyX1Array.add(RegisterApplyX1);
        body.put("RegisterApplyX1", registerApplyX1Array);
        RegisterApplyX1.put("appEac", infos[0].getDrawerAccNo());
        RegisterApplyX1.put("appSrc", "CS02");
        // The business code is fixed at BC01, the same code a withdrawal of operation code "01"
        // looks up.
        RegisterApplyX1.put("busCod", "BC01");
        RegisterApplyX1.put("busDat", DateUtil.formatDate(new Date()));
        RegisterApplyX1.put("busCnl", "EDC");
        RegisterApplyX1.put("prxApp", "PS01");
        RegisterApplyX1.put("busCcy", "10");
        RegisterApplyX1.put("busAmt", infos[0].getAmount().toString());
        RegisterApplyX1.put("busCnt", "1");

        JSONObject head = JsonUtil.getHead("billregister", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "billregister");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // parsePay updates the request's notes in place, and that same list is the result.
        ParserPayable.parsePay(infos, responseStr);
        return infos;
    }
}
