/*
 * Queries the bank for the result of a payable-note revocation. pack builds the query from the
 * first record's drawer account and a channel reference derived from its bank batch sequence id.
 * doBiz posts it with PostUtil.sendMsg, and parse hands the raw reply and the request's record
 * list to ParserPayable.parsePayResult, then returns that same list. Any failure in packing,
 * sending or parsing is rethrown as a service exception.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.revocation;

import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.QueryResult;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRevocationNotePayableImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return "biltrsdetailqry";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // 业务子类上送信息封装
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        // Only infos[0] is read, so a request with several records is queried by the first
        // record's account and batch id alone, and an empty array fails here with an index error.
        return QueryResult.packQuery(infos[0].getDrawerAccNo(), SaasUtil
                .getCnlRef(infos[0].getBankBatchSeqId()));
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        ParserPayable.parsePayResult(infos, responseStr);
        return infos;
    }


    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        try {
            String rqstStr = this.pack(request, null);
            String rspStr =PostUtil.sendMsg(rqstStr);
            List<NotePayableInfo> infos = this.parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Sets the form-urlencoded content type after the parent setup, the same header the
        // revocation submission class sets.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
