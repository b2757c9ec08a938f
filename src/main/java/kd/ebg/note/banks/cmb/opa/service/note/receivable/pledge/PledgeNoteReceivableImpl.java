/*
 * Builds a pledge (collateral) application for one receivable note, sends it to the bank and
 * writes the bank's reply back onto the request's note records. doBiz runs pack, posts the message
 * with PostUtil.sendMsgForPay, then runs parse. pack first asks AvaiableQuery whether the note may
 * be pledged under business code BC11. It then assembles a JSON body from the first note and the
 * request account: a header, a batch operation, a batch detail and a collateral-apply section. The
 * outcome is later checked by QueryPledgeNoteReceivableImpl, which this class names as its default
 * query class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge;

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
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class PledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PledgeNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // One note per batch, which fits pack, since pack reads only receivableInfos[0].
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "collateral";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押", "PledgeNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        // The form-encoded content type is set after the base configuration has run.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }


    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note is accepted by this implementation; no field is inspected.
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
        String rqstStr = pack(bankNoteReceivableRequest, null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        // Only parsing is guarded: an exception from pack or the send call still propagates. When
        // parsing fails, the error is logged and attached to the context through
        // setThrowableAfterSend instead of being thrown, and the request's own notes are returned
        // as they are.
        try {
            List<NoteReceivableInfo> infos = parse(bankNoteReceivableRequest, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNoteReceivableResponse(bankNoteReceivableRequest.getNoteReceivableInfos());
        }
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        BankAcnt acnt = bankNoteReceivableRequest.getAcnt();
        NoteReceivableInfo[] receivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        AvaiableQuery avaiable = new AvaiableQuery();
        //获取票据张数的起止号
        String startNo = receivableInfos[0].getStartNo();
        String endNo = receivableInfos[0].getEndNo();

        // The availability check passes the drawer account, business code BC11, bill number and
        // sub-range. A null result aborts the pledge before any message is built or sent.
        Map flag = avaiable.getmsg(receivableInfos[0].getDrawerAccNo(), "BC11", receivableInfos[0].getBillNo(), receivableInfos[0].getStartNo(), receivableInfos[0].getEndNo());
        if (flag == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能质押", "PledgeNoteReceivableImpl_1", "ebg-note-banks-cmb-opa"));
        }

        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The client number comes from the bank parameter cltNbr when it is set. Otherwise it is
        // the first 10 characters of the account number, e.g. "1234567890123" gives "1234567890";
        // an account shorter than 10 characters throws here.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
        }
        array1.add(qryHdr);
        body.put("trxHdr", array1);
        JSONArray array2 = new JSONArray();

        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        // The channel reference is derived from the bank batch sequence id.
        // QueryPledgeNoteReceivableImpl derives it the same way, which lets the later status query
        // find this application.
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
        // The business mode is configured per drawer account, and an empty value stops packing
        // with a service exception.
        String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
        if (StringUtils.isEmpty(flwCod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在银企账户附加属性页面维护。", "PaymentNoteReceivableImpl_3", "ebg-note-banks-cmb-opa"));
        }
        cltTrsDetailEdcInpDto.put("flwCod", flwCod);
        cltTrsDetailEdcInpDto.put("busTyp", "DB");
        cltTrsDetailEdcInpDto.put("busSty", "07");
        cltTrsDetailEdcInpDto.put("busTrs", "OUT");
        cltTrsDetailEdcInpDto.put("busStr", receivableInfos[0].getDraftType());
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
        cltTrsDetailEdcInpDto.put("sndEac",receivableInfos[0].getDrawerAccNo());
        cltTrsDetailEdcInpDto.put("ccyNbr", "10");
        cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt", "1");
        cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
        cltTrsDetailEdcInpDto.put("trsAmt",receivableInfos[0].getAmount().toString());
        array2.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1", array2);

        JSONArray array6 = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        // The same DTO object appears in two places: directly in batchBusOprX1, and wrapped under
        // the key busOprIpt in batchDetail.
        busOprIpt.put("busOprIpt",cltTrsDetailEdcInpDto);
        array6.add(busOprIpt);
        body.put("batchDetail", array6);

        JSONArray array7 = new JSONArray();
        JSONObject sceneDataMap = new JSONObject();
        array7.add(sceneDataMap);

        JSONObject CollateralApplyX2 = new JSONObject();
        CollateralApplyX2.put("CollateralApplyX2", array7);
        // sceneDataMap is attached to the batchDetail wrapper, not to the DTO. The resulting
        // element is {busOprIpt: dto, sceneDataMap: {CollateralApplyX2: [bill fields]}}.
        busOprIpt.put("sceneDataMap", CollateralApplyX2);
        // These fields are put after the object was added to its array and map. The JSON tree
        // holds a reference to it, so the fields still appear in the output.
        sceneDataMap.put("bilNbr", receivableInfos[0].getBillNo());
        sceneDataMap.put("bilSbs", startNo);
        sceneDataMap.put("bilSbe", endNo);
        sceneDataMap.put("subAmt", receivableInfos[0].getAmount().toString());
        sceneDataMap.put("cltRef", receivableInfos[0].getBankBatchSeqId());

        JSONArray array8 = new JSONArray();
        JSONObject CollateralApplyX1 = new JSONObject();
        array8.add(CollateralApplyX1);
        // CollateralApplyX1 sits at the top level of the body. Both the applicant account and the
        // accept account are the request account, and the counterparty fields come from the note's
        // payee.
        CollateralApplyX1.put("appEac",acnt.getAccNo());
        CollateralApplyX1.put("opcNam",receivableInfos[0].getPayeeAccName());
        CollateralApplyX1.put("opcBrd",receivableInfos[0].getPayeeBankCnaps());
        CollateralApplyX1.put("opcEac",receivableInfos[0].getPayeeAccNo());
        CollateralApplyX1.put("appSrc","CS02");
        CollateralApplyX1.put("busCod","BC11");
        CollateralApplyX1.put("busDat",DateUtil.formatDate(new Date()));
        CollateralApplyX1.put("busCnl","EDC");
        CollateralApplyX1.put("prxApp","PS01");
        CollateralApplyX1.put("busCcy","10");
        CollateralApplyX1.put("busAmt",receivableInfos[0].getAmount().toString());
        CollateralApplyX1.put("accEac",acnt.getAccNo());
        CollateralApplyX1.put("busCnt","1");
        body.put("CollateralApplyX1", array8);

        // The head carries the same "collateral" code and a freshly generated sequence. getrequest
        // joins the head with the body before MsgPacker produces the string to send.
        JSONObject head = JsonUtil.getHead("collateral", Sequence.genSequence());
        //获取最终报文
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "collateral");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        // The request's own list is returned, so the result is whatever parsePay writes onto those
        // note objects.
        ParserReceivable.parsePay(bankNoteReceivableRequest.getNoteReceivableInfos(),responseStr);
        return bankNoteReceivableRequest.getNoteReceivableInfos();
    }
}
