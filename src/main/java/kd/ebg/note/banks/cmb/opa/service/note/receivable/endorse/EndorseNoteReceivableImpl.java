/*
 * Sends an endorsement application for one receivable note to the bank and writes the bank's reply
 * back onto the request's own note records. doBiz calls pack to build the message, posts it
 * through PostUtil.sendMsgForPay, then calls parse, which updates the request's NoteReceivableInfo
 * list through ParserReceivable.parsePay. pack first asks AvaiableQuery whether the note may be
 * endorsed. It then builds a JSON body with a transaction header, a batch detail and the
 * endorsement-apply sections, taking every note field from the first note only. Later status
 * checks go through QueryEndorseNoteReceivableImpl, named by defaultQueryClass.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse;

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

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    /**
     * Used by doBiz to log parse failures, and passed to MsgPacker when the outgoing message is
     * built.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public int getBatchSize() {
        // One note per request: pack reads only receivableInfos[0] and declares both bchCnt and
        // busCnt as "1".
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "endorsement";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书", "EndorseNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The bank is sent form-encoded requests. This header is set after the parent's
        // configuration has run.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");

    }

    /**
     * Exceptions from pack and from the send are not caught here and reach the caller. Only a
     * parse failure is caught: it is logged and stored on the context to be thrown after the send,
     * and the request's own note list is returned as it stands.
     */
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {

        String rqstStr = this.pack(request, null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        try {
            List<NoteReceivableInfo> infos = this.parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            this.logger.error("error ", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
        }
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * Expects at least one note, since index 0 is read directly. An empty array ends in
     * ArrayIndexOutOfBoundsException. The availability check runs first, so a failed check stops
     * the call before any message is built.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
        AvaiableQuery avaiable = new AvaiableQuery();
        String startNo = receivableInfos[0].getStartNo();
        String endNo = receivableInfos[0].getEndNo();
        // 先向银行确认此票据可背书
        Map flag = avaiable.getmsg(receivableInfos[0].getDrawerAccNo(),"BC07",receivableInfos[0].getBillNo(),receivableInfos[0].getStartNo(),receivableInfos[0].getEndNo());
        // A null map from the availability check means the bank refused the note. A service
        // exception is thrown and nothing is sent.
        if (flag== null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能背书。", "EndorseNoteReceivableImpl_1", "ebg-note-banks-cmb-opa"));
        }

        //组装交易报文-请求体
        JSONObject body = new JSONObject();
        //此字段是交易报文中非重复自定义字段，所有参数都放在此字段内

        //交易Header
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // The configured bank parameter cltNbr takes priority. Otherwise the first 10 characters
        // of the account number are used, so account "1234567890123" gives "1234567890". An
        // account shorter than 10 characters makes substring throw.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
        }
        array1.add(qryHdr);
        body.put("trxHdr",array1);
        //业务Detail
        JSONArray array2 = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        // The channel reference comes from SaasUtil.getCnlRef on the bank batch sequence id.
        // QueryEndorseNoteReceivableImpl.pack derives it the same way, which lets the query find
        // this transaction.
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId())); //渠道编号
        cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");//流程类型
        // The business mode is read from per-account configuration keyed by the drawer account. If
        // it is missing, the request fails before the send and asks for it to be set up on the
        // front-end machine configuration page.
        String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
        if (!StringUtils.isEmpty(flwCod)){
            cltTrsDetailEdcInpDto.put("flwCod", flwCod);//业务模式编号
        }else{
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("背书转让申请endorsement业务模式编号为空，请在前置机配置页面维护。", "EndorseNoteReceivableImpl_3", "ebg-note-banks-cmb-opa"));
        }

        cltTrsDetailEdcInpDto.put("busTyp", "PA");//业务类型
        cltTrsDetailEdcInpDto.put("busSty", "01");//业务子类型
        cltTrsDetailEdcInpDto.put("busTrs", "OUT");//业务交易
        cltTrsDetailEdcInpDto.put("busStr", receivableInfos[0].getDraftType());
        cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));//交易日期
        cltTrsDetailEdcInpDto.put("sndEac", receivableInfos[0].getDrawerAccNo());//付款账号
        cltTrsDetailEdcInpDto.put("ccyNbr","10");//货币
        cltTrsDetailEdcInpDto.put("addMap","NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        cltTrsDetailEdcInpDto.put("bchCnt","1");//总笔数
        cltTrsDetailEdcInpDto.put("bchTyp","OPR");//单笔交易
        cltTrsDetailEdcInpDto.put("trsAmt", receivableInfos[0].getAmount().toString());
        array2.add(cltTrsDetailEdcInpDto);
        body.put("batchBusOprX1",array2);
        //报文头(Detail扩展信息)
        JSONArray  array6 = new JSONArray();
        JSONObject busOprIpt = new JSONObject();
        // busOprIpt wraps the same JSONObject that is already in batchBusOprX1. Both sections
        // therefore carry identical fields, and any later change to cltTrsDetailEdcInpDto shows up
        // in both.
        busOprIpt.put("busOprIpt",cltTrsDetailEdcInpDto);
        array6.add(busOprIpt);
        body.put("batchDetail",array6);

        //报文头(交易信息)
        JSONArray  array7 = new JSONArray();
        JSONObject sceneDataMap = new JSONObject();
        array7.add(sceneDataMap);
        JSONObject EndorseApplyX2 = new JSONObject();
        EndorseApplyX2.put("EndorseApplyX2",array7);
        // sceneDataMap is attached before it is filled. This works because the JSON objects hold
        // references, so the puts below still appear in the final message.
        busOprIpt.put("sceneDataMap",EndorseApplyX2);
        sceneDataMap.put("bilNbr",receivableInfos[0].getBillNo());
        sceneDataMap.put("bilSbs",startNo);
        sceneDataMap.put("bilSbe",endNo);
        sceneDataMap.put("bilAmt",receivableInfos[0].getAmount().toString());
        // cltRef carries the raw batch sequence id, while cnlRef above carries the value derived
        // from it.
        sceneDataMap.put("cltRef",receivableInfos[0].getBankBatchSeqId()); //交易参考号

        JSONArray EndorseApplyX1Array = new JSONArray();
        JSONObject EndorseApplyX1 = new JSONObject();
        EndorseApplyX1Array.add(EndorseApplyX1);
        // The applicant account comes from the request's BankAcnt, while sndEac and the
        // availability check use the note's drawer account.
        EndorseApplyX1.put("appEac",acnt.getAccNo());//申请人帐号
        EndorseApplyX1.put("opcNam", receivableInfos[0].getPayeeAccName());//被背书人名称
        EndorseApplyX1.put("opcBrd",receivableInfos[0].getPayeeBankCnaps());//被背书人开户行
        EndorseApplyX1.put("opcEac", receivableInfos[0].getPayeeAccNo());//被背书人账号
        EndorseApplyX1.put("appSrc","CS02");//申请来源
        EndorseApplyX1.put("busCod", "BC07");//业务品种
        EndorseApplyX1.put("busDat",DateUtil.formatDate(new Date()));//申请日期
        EndorseApplyX1.put("busCnl","EDC");//电子商票
        EndorseApplyX1.put("prxApp", "PS01");//代理申请标识
        EndorseApplyX1.put("busCcy","10");
        EndorseApplyX1.put("busAmt", receivableInfos[0].getAmount().toString()); //票面总金额
        EndorseApplyX1.put("busCnt", "1");//票面总数
        EndorseApplyX1.put("trfFlg", receivableInfos[0].getTransferFlag());//转让标识

        body.put("EndorseApplyX1",EndorseApplyX1Array);
        // The head takes the bizCode "endorsement" and a fresh sequence number.
        // JsonUtil.getrequest joins the head with the body, and MsgPacker turns the result into
        // the string that doBiz posts.
        JSONObject head = JsonUtil.getHead("endorsement", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return  MsgPacker.getSendMsg(result, logger, "endorsement");
    }

    /**
     * Updates the request's notes in place and returns that same list rather than a new one.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        ParserReceivable.parsePay(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();
    }

}
