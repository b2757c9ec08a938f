/*
 * Queries the bank for the outcome of an earlier note sign-in and reports it against the request's
 * own items. pack builds the query from the first item's drawer account and a channel reference
 * derived from its bank batch sequence id, PostUtil.sendMsg posts it, and parse hands the items
 * and the response to ParserReceivable.parsePayResult. Any failure along this path is rethrown as
 * a service exception.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.signin;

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

public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "biltrsdetailqry";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("签收操作记录查询。", "QuerySigninNoteReceivableImpl_0","ebg-note-banks-cmb-opa" );
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every item, so this query is used for all sign-in records.
        return true;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = pack(request, null);
            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NoteReceivableInfo> infos = parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            // Packing, sending and parsing share one try block, so a failure in any of them
            // surfaces as a single service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The base configuration is applied first, then the content type is set to
        // form-urlencoded.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
        // Only the first item is read, so the request must hold at least one item. The channel
        // reference is derived from the bank batch sequence id in the same way as in the sign-in
        // request, which ties this query to that request.
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(), SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
    }

    public List<NoteReceivableInfo> parse(
            BankNoteReceivableRequest request, String responseStr) {
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), responseStr);
        // Returns the same list object that was passed to the parser, not a new one.
        return request.getNoteReceivableInfos();
    }

    public int getBatchSize() {
        return 0;
    }
}
