/*
 * Looks up the bank-side result of a discount application sent by DiscountNoteReceivableImpl,
 * which names this class as its default query. The query is built from the first note entry only
 * and sent through PostUtil.sendMsg. The reply is then parsed by ParserReceivable.parsePayResult
 * against the request's entries. Any failure in these steps surfaces as a wrapped service
 * exception rather than a returned response.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.discount;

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

public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl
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
        return ResManager.loadKDString("贴现申请查询","QueryDiscountNoteReceivableImpl_0","ebg-note-banks-cmb-opa");
    }
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every entry qualifies; no field is inspected.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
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

    /**
     * Element 0 supplies the drawer account and the channel reference, derived from the bank batch
     * sequence id just as the discount application derived its cnlRef. pageTag is unused, and an
     * empty array throws.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo []receivableInfos = request.getNotePayableInfosAsArray();
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(), SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
    }

    /**
     * The same list given to the parser is returned, so the response carries whatever state the
     * parser recorded on those entries.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();
    }
    @Override
    public int getBatchSize() {
        return  0;
    }
}
