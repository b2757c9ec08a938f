/*
 * Submits a discount application for one receivable electronic note and maps the bank's immediate
 * reply to a payment state. pack first asks AvaiableQuery whether the note range can be discounted
 * under code BC08. It then builds a JSON body from the first note entry and the request account,
 * with a transaction header, a business-operation section and two discount-application sections.
 * doBiz posts that body with PostUtil.sendMsgForPay and passes the reply to parsePay, which sets
 * the entries to FAIL, UNKNOWN or SUBMITED. Later status checks go through
 * QueryDiscountNoteReceivableImpl, the default query class.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.discount;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgParser;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }
    @Override
    public int getBatchSize() {
        // One entry per batch, which matches pack reading only element 0 of the request's array.
        return 1;
    }
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "discount";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据贴现","DiscountNoteReceivableImpl_0","ebg-note-banks-cmb-opa");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        // Packing and sending sit outside the try. A refused availability check, a missing
        // business mode or a transport error therefore propagates as an exception, and in the
        // first two cases nothing is sent.
        String rqstStr = pack(request, null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        // Once the message has gone out, a parsing failure is not rethrown. The error is logged
        // and attached to the context through setThrowableAfterSend. The entries come back with
        // whatever state they already had.
        try {
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
        }
    }

    public String pack(BankNoteReceivableRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        NoteReceivableInfo []receivableInfos=request.getNotePayableInfosAsArray();
        AvaiableQuery avaiable=new AvaiableQuery();
        String startNo=receivableInfos[0].getStartNo();
        String endNo=receivableInfos[0].getEndNo();
        // A null map means the bank does not report this bill and sub-range as discountable under
        // BC08. The request stops with a service exception before any body is built.
        Map flag=avaiable.getmsg(receivableInfos[0].getDrawerAccNo(),"BC08",receivableInfos[0].getBillNo(),startNo,endNo);
        if(flag==null){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能贴现。","DiscountNoteReceivableImpl_1","ebg-note-banks-cmb-opa"));
        }
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        // A configured bank parameter cltNbr takes precedence. Otherwise the first ten characters
        // of the account number are used, which throws if that number is shorter than ten
        // characters.
        String cltNbr=RequestContextUtils.getBankParameterValue("cltNbr");
        if(!StringUtils.isEmpty(cltNbr)){
            qryHdr.put("cltNbr", cltNbr);
        }
        else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
        }
        array1.add(qryHdr);
        body.put("trxHdr", array1);
        JSONArray array2 = new JSONArray();
        JSONObject cltTrsDetailEdcInpDto = new JSONObject();
        // The follow-up query derives its channel reference from the same bank batch sequence id,
        // which is how it finds this transaction again.
        cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
        cltTrsDetailEdcInpDto.put("flwTyp","ND0010");
        // The business mode is looked up per drawer account. When it is empty, the whole body is
        // skipped and the else branch raises an error asking for it on the front-end processor
        // configuration page.
        String flwCod=BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
        if(!StringUtils.isEmpty(flwCod)) {
            cltTrsDetailEdcInpDto.put("flwCod", flwCod);
            cltTrsDetailEdcInpDto.put("busTyp", "FA");
            cltTrsDetailEdcInpDto.put("busSty", "02");
            cltTrsDetailEdcInpDto.put("busTrs","OUT");
            cltTrsDetailEdcInpDto.put("busStr", receivableInfos[0].getDraftType());
            cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
            cltTrsDetailEdcInpDto.put("sndEac", receivableInfos[0].getDrawerAccNo());
            cltTrsDetailEdcInpDto.put("ccyNbr", "10");
            cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
            // The amount also fills busAmt and both subAmt fields, all from the same entry, so
            // they stay equal; a null amount throws here.
            cltTrsDetailEdcInpDto.put("trsAmt", receivableInfos[0].getAmount().toString());
            array2.add(cltTrsDetailEdcInpDto);
            body.put("busOprX1", array2);
            JSONArray array3 = new JSONArray();
            JSONObject DiscountApplyX1 = new JSONObject();
            array3.add(DiscountApplyX1);
            body.put("DiscountApplyX1", array3);
            // appEac is the request account, while opcNam and opcBrd come from the entry's payee
            // bank name and payee CNAPS code.
            DiscountApplyX1.put("appEac", acnt.getAccNo());
            DiscountApplyX1.put("opcNam", receivableInfos[0].getPayeeBankName());
            DiscountApplyX1.put("opcBrd", receivableInfos[0].getPayeeBankCnaps());
            DiscountApplyX1.put("appSrc","CS02");//系统渠道标识
            DiscountApplyX1.put("busTyp", "DSC0");
            DiscountApplyX1.put("busDat", DateUtil.formatDate(new Date()));
            DiscountApplyX1.put("prxApp", "PS01");
            DiscountApplyX1.put("busCcy","10");
            DiscountApplyX1.put("busAmt",receivableInfos[0].getAmount().toString());
            DiscountApplyX1.put("busCnt", "1");
            DiscountApplyX1.put("bilShp", "E");//电子票据
            DiscountApplyX1.put("bilTyp", receivableInfos[0].getDraftType());
            DiscountApplyX1.put("trfFlg", "EM00");//发送方式 普通发送
            DiscountApplyX1.put("dvpFlg", "ST01");
            DiscountApplyX1.put("accEac", receivableInfos[0].getAcceptorAccNo());
            DiscountApplyX1.put("accBrd", receivableInfos[0].getAcceptorBankCnaps());
            DiscountApplyX1.put("dscInr",receivableInfos[0].getDisCountRate());//实际贴息
            DiscountApplyX1.put("dscTyp", "RM00");
            // Discount type selects pinFlg and pinPct. Type 1 sends BG with 0, type 2 sends VD
            // with 100, and type 3 sends AG with the entry's increase rate. Any other value,
            // including null, leaves both fields out.
            if("1".equals(receivableInfos[0].getDiscountType())){//不含费用
                DiscountApplyX1.put("pinFlg", "BG");
                DiscountApplyX1.put("pinPct", "0");
            }else if("2".equals(receivableInfos[0].getDiscountType())){//费用全包
                DiscountApplyX1.put("pinFlg", "VD");
                DiscountApplyX1.put("pinPct", "100");
            }else if("3".equals(receivableInfos[0].getDiscountType())){
                DiscountApplyX1.put("pinFlg", "AG");
                DiscountApplyX1.put("pinPct", receivableInfos[0].getIncreaseRate());
            }
            // These are the same start and end numbers passed to the availability check, so the
            // application covers exactly the range that was checked.
            DiscountApplyX1.put("bilSbs", startNo);
            DiscountApplyX1.put("bilSbe", endNo);
            DiscountApplyX1.put("subAmt", receivableInfos[0].getAmount().toString());
            DiscountApplyX1.put("busCod", "BC08");
            JSONArray array4 = new JSONArray();
            JSONObject DiscountApplyX2 = new JSONObject();
            array4.add(DiscountApplyX2);
            body.put("DiscountApplyX2", array4);
            DiscountApplyX2.put("bilNbr",receivableInfos[0].getBillNo());
            DiscountApplyX2.put("bilSbs", startNo);
            DiscountApplyX2.put("bilSbe", endNo);
            DiscountApplyX2.put("subAmt", receivableInfos[0].getAmount().toString());
            // The header carries the code discount and a freshly generated sequence. getrequest
            // wraps header and body, and MsgPacker turns the result into the string that doBiz
            // posts.
            JSONObject head = JsonUtil.getHead("discount",Sequence.genSequence());
            JSONObject result = JsonUtil.getrequest(head, body);
            return MsgPacker.getSendMsg(result, logger, "discount");
        }
        else{
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("普通贴现申请discount业务模式编号为空，请在前置机配置页面维护。","DiscountNoteReceivableImpl_3","ebg-note-banks-cmb-opa"));
        }
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        parsePay(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();
    }

    /**
     * Sets a state on the given entries through EBGNoteReceivableUtils. A raw reply containing
     * ErrMsg throws a service exception with the full text, which doBiz catches. Otherwise the
     * decoded response code decides the state. EA8GL65 gives FAIL, any other code apart from
     * SUC0000 gives UNKNOWN with the bank's code and message, and SUC0000 leads on to the batch
     * status in the body.
     */
    public static void parsePay(List<NoteReceivableInfo> receivableInfos, String rspStr) {
        if (rspStr.contains("ErrMsg")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。","ParserReceivable_0","ebg-note-banks-cmb-opa"),rspStr));
        } else {
            String res = MsgParser.getReceMsg(rspStr, logger);
            BankResponse response = MsgParser.getResponse(res,logger);
            if("EA8GL65".equals(response.getResponseCode())){
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, response.getResponseCode(),response.getResponseMessage());
            }
           else if (!"SUC0000".equals(response.getResponseCode())) {
                EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, response.getResponseCode(),response.getResponseMessage());
            }
           else {
                // Only the first busOprZ1 element is read. If body or busOprZ1 is missing, the
                // fastjson getters return null and the chained calls throw, which doBiz also
                // catches.
                JSONObject request= JSONObject.parseObject(res);
                JSONObject resp= request.getJSONObject("response");
                JSONObject body = resp.getJSONObject("body");
                JSONArray batchBusOprZ1 =body.getJSONArray("busOprZ1");
                JSONObject object=batchBusOprZ1.getJSONObject(0);
                String bchSts=object.getString("bchSts");//交易状态
                String rjcCod=object.getString("rjcCod");//拒绝原因代码
                String rjcRsn=object.getString("rjcRsn");//拒绝原因描述
                // An empty reject code, or SUC0000, counts as accepted: the entries become
                // SUBMITED, with bchSts as their code and an empty message. Any other reject code
                // gives UNKNOWN rather than FAIL, carrying rjcCod and rjcRsn.
                if (StringUtils.isEmpty(rjcCod) || "SUC0000".equals(rjcCod)) {
                    EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED, bchSts,"");
                } else {
                    EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, rjcCod,rjcRsn);
                }
            }
        }
    }
}
