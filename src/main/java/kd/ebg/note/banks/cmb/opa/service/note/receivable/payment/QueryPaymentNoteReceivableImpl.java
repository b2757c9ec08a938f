/*
 * Queries the outcome of a prompt-for-payment request. pack builds a bill transaction detail query
 * from the first note's drawer account and the channel reference derived from its batch sequence
 * id, doBiz posts it with PostUtil.sendMsg, and parse lets ParserReceivable.parsePayResult update
 * the request's note records in place.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.QueryResult;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "biltrsdetailqry";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("提示付款申请查询。", "QueryPaymentNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
	}

	@Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		return true;
	}

	@Override
	public String pack(BankNoteReceivableRequest request, String pageTag) {
		// 请求报文
		NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
		// Rebuilding cnlRef with SaasUtil.getCnlRef on the same batch sequence id makes the query
		// carry the reference the presentation request sent; only the first note is queried.
		return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(), SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
	}

	@Override
	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
		ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), responseStr);
		// The results are written into the request's own list, which is returned as is.
		return request.getNoteReceivableInfos();
	}

	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory);
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}

	@Override
	public int getBatchSize() {
		return 0;
	}

	@Override
	public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
		// Unlike the presentation request, a failure in packing, sending or parsing is rethrown
		// here as a service exception rather than stored on the context.
		try {
			String rqstStr = pack(request, null);
			String rspStr = PostUtil.sendMsg(rqstStr);
			List<NoteReceivableInfo> infos = this.parse(request, rspStr);
			return new EBBankNoteReceivableResponse(infos);
		} catch (Exception e) {
			throw EBExceiptionUtil.serviceException(e);
		}
	}
}
