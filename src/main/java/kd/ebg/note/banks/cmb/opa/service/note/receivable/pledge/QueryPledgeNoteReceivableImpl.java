/*
 * Queries the result of a pledge application sent by PledgeNoteReceivableImpl. pack builds the
 * query from the first note's drawer account and from the channel reference derived from its bank
 * batch sequence id. doBiz posts that query with PostUtil.sendMsg, and parse lets
 * ParserReceivable.parsePayResult update the request's notes before returning the same list.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.pledge;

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

public class QueryPledgeNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("质押申请查询", "QueryPledgeNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
        // The channel reference here must be derived from the same bank batch sequence id used
        // when the application was packed, or the query will not match it. An empty note array
        // throws here.
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(), SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // Status is written onto the request's note objects, and that same list is returned.
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(),responseStr);
        return request.getNoteReceivableInfos();
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        // The form-encoded content type is set after the base configuration, as on the application
        // side.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
        // Unlike the application class, any failure in packing, sending or parsing is wrapped and
        // thrown as a service exception. No partial result is returned.
        try {
            // 获取最终银行报文字符串
            String rqstStr = pack(bankNoteReceivableRequest, null);
            // 发送,获取返回
            String rspStr = PostUtil.sendMsg(rqstStr);
            // 解析,获取返回对象
            List<NoteReceivableInfo> infos = parse(bankNoteReceivableRequest, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
