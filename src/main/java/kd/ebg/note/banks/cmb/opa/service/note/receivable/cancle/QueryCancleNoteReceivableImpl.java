/*
 * Queries the bank for the result of a withdrawal request already submitted on a receivable note,
 * and returns the request's note entries after the reply has been parsed against them. doBiz
 * builds the query from the first entry, posts it with PostUtil.sendMsg and hands the reply to
 * ParserReceivable.parsePayResult. Any exception along that path is rethrown wrapped as a service
 * exception instead of being returned in a response.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.cancle;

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

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl
{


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
        return ResManager.loadKDString("通用撤回申请查询。","QueryCancleNoteReceivableImpl_0","ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note entry, so no field of the entry narrows when this query applies.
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
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
    /**
     * Only element 0 is read, and an empty array throws here. Its drawer account, plus the channel
     * reference SaasUtil derives from its bank batch sequence id, identify the transaction.
     * pageTag is ignored.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo []receivableInfos = request.getNotePayableInfosAsArray();
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(), SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
    }

    /**
     * The list passed to the parser is the one returned, so the response reflects whatever the
     * parser set on those entries.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
