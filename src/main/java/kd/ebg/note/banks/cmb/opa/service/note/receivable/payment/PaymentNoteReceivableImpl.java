/*
 * Sends a prompt-for-payment ("presentation") request for one receivable note and maps the bank's
 * reply back onto the request's note records. doBiz calls pack, which first asks AvaiableQuery
 * whether the note may be presented under business code BC13, then builds the JSON body from the
 * first note and the account, wraps it with a generated head and hands it to MsgPacker. The
 * resulting string goes out through PostUtil.sendMsgForPay, and parse lets
 * ParserReceivable.parsePay update the same info objects in place. Its status is later checked by
 * QueryPaymentNoteReceivableImpl, which rebuilds the same channel reference.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.payment;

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

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {
	private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentNoteReceivableImpl.class);

	@Override
	public long getBankInterval() {
		return 0;
	}

	@Override
	public int getBatchSize() {
		// pack reads only the first element of the note array, so a batch size of one keeps each
		// request to exactly the note it describes.
		return 1;
	}

	@Override
	public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
		return QueryPaymentNoteReceivableImpl.class;
	}

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "presentation";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("提示付款", "PaymentNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
	}

	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory);
		// Set after super.configFactory so this Content-Type is applied on top of the base
		// connection settings.
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		// Accepts every note, so no note is routed elsewhere by this check.
		return true;
	}

	@Override
	public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
		String rqstStr = pack(request, null);
		String rspStr = PostUtil.sendMsgForPay(rqstStr);
		// pack and the send sit outside the try, so their failures propagate to the caller; only a
		// failure in parsing the reply is caught here.
		try {
			List<NoteReceivableInfo> infos = parse(request, rspStr);
			return new EBBankNoteReceivableResponse(infos);
		} catch (Exception e) {
			logger.error("error ", e);
			// The request has already reached the bank, so the error is stored on the context
			// instead of thrown, and the untouched note records are returned.
			EBContext.getContext().setThrowableAfterSend(e);
			return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
		}
	}

	@Override
	public String pack(BankNoteReceivableRequest request, String pageTag) {
		// 请求报文
		BankAcnt acnt = request.getAcnt();
		// An empty array would fail on the index below with ArrayIndexOutOfBoundsException before
		// any bank call is made.
		NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
		// 先查询票据是否可提示付款
		AvaiableQuery avaiable = new AvaiableQuery();
		String startNo = receivableInfos[0].getStartNo();
		String endNo = receivableInfos[0].getEndNo();
		// Pre-check keyed by drawer account, BC13, bill number and the sub-range; only a null
		// result is tested, and it stops packing before anything is sent.
		Map flag = avaiable.getmsg(receivableInfos[0].getDrawerAccNo(), "BC13", receivableInfos[0].getBillNo(),
				receivableInfos[0].getStartNo(), receivableInfos[0].getEndNo());
		if (flag == null) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能提示付款。", "PaymentNoteReceivableImpl_1",
					"ebg-note-banks-cmb-opa"));
		}
		JSONObject body = new JSONObject();
		// 报文头
		JSONArray array1 = new JSONArray();
		JSONObject qryHdr = new JSONObject();
		// 客户号
		String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
		// A configured cltNbr bank parameter wins; otherwise the first 10 characters of the
		// account number are used, which throws StringIndexOutOfBoundsException for an account
		// shorter than 10.
		if (!StringUtils.isEmpty(cltNbr)) {
			qryHdr.put("cltNbr", cltNbr);
		} else {
			qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
		}
		array1.add(qryHdr);
		body.put("trxHdr", array1);
		// 批量业务计数
		JSONArray array2 = new JSONArray();
		JSONObject cltTrsDetailEdcInpDto = new JSONObject();
		// This channel reference is derived from the batch sequence id, and the status query
		// builds it the same way, so both must keep using SaasUtil.getCnlRef on the same id.
		cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
		//流程类型
		cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
		//业务模式编号
		String flwCod = BankBusinessConfig.getBusMod(receivableInfos[0].getDrawerAccNo());
		// The business mode is kept per drawer account; without it the request is refused with a
		// message to maintain it on the account's extra attributes.
		if(StringUtils.isEmpty(flwCod)) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在银企账户附加属性页面维护。", "PaymentNoteReceivableImpl_3",
					"ebg-note-banks-cmb-opa"));
		}
		cltTrsDetailEdcInpDto.put("flwCod", flwCod);
		//业务类型
		cltTrsDetailEdcInpDto.put("busTyp", "CS");
		//业务子类型
		cltTrsDetailEdcInpDto.put("busSty", "01");
		cltTrsDetailEdcInpDto.put("busTrs", "OUT");
		// 业务分类
		cltTrsDetailEdcInpDto.put("busStr", receivableInfos[0].getDraftType());
		//业务日期
		cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
		//支出账号
		cltTrsDetailEdcInpDto.put("sndEac", receivableInfos[0].getDrawerAccNo());
		//币种
		cltTrsDetailEdcInpDto.put("ccyNbr", "10");
		//组合状态字
		cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
		//交易计数
		cltTrsDetailEdcInpDto.put("bchCnt", "1");
		//批次类型
		cltTrsDetailEdcInpDto.put("bchTyp", "OPR");
		//交易批量金额
		cltTrsDetailEdcInpDto.put("trsAmt", receivableInfos[0].getAmount().toString());
		array2.add(cltTrsDetailEdcInpDto);
		body.put("batchBusOprX1", array2);

		//交易详细计数字段
		JSONArray array6 = new JSONArray();
		JSONObject busOprIpt = new JSONObject();
		// The same cltTrsDetailEdcInpDto object is placed both in batchBusOprX1 and here, so any
		// later change to it shows in both sections.
		busOprIpt.put("busOprIpt", cltTrsDetailEdcInpDto);
		array6.add(busOprIpt);
		body.put("batchDetail", array6);

		JSONArray array7 = new JSONArray();
		JSONObject sceneDataMap = new JSONObject();
		array7.add(sceneDataMap);
		JSONObject PresentationApplyX2 = new JSONObject();
		PresentationApplyX2.put("PresentationApplyX2", array7);
		// The scene data is filled after being attached; this works because the JSON objects are
		// held by reference, giving batchDetail[0].sceneDataMap.PresentationApplyX2[0] with the
		// bill fields.
		busOprIpt.put("sceneDataMap", PresentationApplyX2);
		//票据号码
		sceneDataMap.put("bilNbr", receivableInfos[0].getBillNo());
		//票据子区间开始号码
		sceneDataMap.put("bilSbs", startNo);
		//票据子区间结束号码
		sceneDataMap.put("bilSbe", endNo);
		//票面金额
		sceneDataMap.put("bilAmt", receivableInfos[0].getAmount().toString());
		//结算金额
		sceneDataMap.put("stlAmt", receivableInfos[0].getAmount().toString());
		//提示付款申请流水号
		sceneDataMap.put("cltRef", receivableInfos[0].getBankBatchSeqId());

		JSONArray array8 = new JSONArray();
		JSONObject PresentationApplyX1 = new JSONObject();
		array8.add(PresentationApplyX1);
		//申请账号
		PresentationApplyX1.put("appEac", acnt.getAccNo());
		//申请来源渠道
		PresentationApplyX1.put("appSrc", "CS02");
		//业务代码
		PresentationApplyX1.put("busCod", "BC13");
		//业务日期
		PresentationApplyX1.put("busDat", DateUtil.formatDate(new Date()));
		//业务渠道
		PresentationApplyX1.put("busCnl", "EDC");
		//代理申请系统
		PresentationApplyX1.put("prxApp", "PS01");
		//业务币种
		PresentationApplyX1.put("busCcy", "10");
		//业务金额
		PresentationApplyX1.put("busAmt", receivableInfos[0].getAmount().toString());
		//结算金额
		PresentationApplyX1.put("stlAmt", receivableInfos[0].getAmount().toString());
		//结算方式
		PresentationApplyX1.put("stlTyp", "ST01");
		//清算方式
		PresentationApplyX1.put("clrTyp", "CT01");

		//开户行号
		PresentationApplyX1.put("accBrd", acnt.getCnaps());
		//账号
		PresentationApplyX1.put("accEac", acnt.getAccNo());
		//业务笔数
		PresentationApplyX1.put("busCnt", "1");
		// PresentationApplyX1 sits at the top level of the body, beside trxHdr and batchDetail,
		// not inside the scene data.
		body.put("PresentationApplyX1", array8);

		// Each call gets a fresh sequence in the head, which carries the same "presentation" code
		// as getBizCode.
		JSONObject head = JsonUtil.getHead("presentation", Sequence.genSequence());
		JSONObject result = JsonUtil.getrequest(head, body);
		return MsgPacker.getSendMsg(result, logger, "presentation");
	}

	@Override
	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
		// 解析报文
		ParserReceivable.parsePay(request.getNoteReceivableInfos(), responseStr);
		// parsePay writes its results into the request's own list, so that same list is returned.
		return request.getNoteReceivableInfos();
	}
}
