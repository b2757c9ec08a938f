/*
 * Asks the bank for the result of an endorsement sent by EndorseNoteReceivableImpl and writes the
 * status onto the request's notes. pack builds the query from the first note's drawer account and
 * a channel reference derived from its batch sequence id, the same derivation the endorsement
 * used. doBiz posts the query through PostUtil.sendMsg, and parse updates the notes in place
 * through ParserReceivable.parsePayResult. Unlike the endorsement, any failure in packing, sending
 * or parsing is wrapped and thrown as a service exception instead of returning the notes.
 */
package kd.ebg.note.banks.cmb.opa.service.note.receivable.endorse;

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

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "biltrsdetailqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("背书转让查询", "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Only the first note is read, so an empty array fails with ArrayIndexOutOfBoundsException
        // before the query is built.
        NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
        return QueryResult.packQuery(receivableInfos[0].getDrawerAccNo(), SaasUtil.getCnlRef(receivableInfos[0].getBankBatchSeqId()));
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rsp) {
        // The notes are changed in place, and the same list is returned.
        ParserReceivable.parsePayResult(request.getNoteReceivableInfos(), rsp);
        return request.getNoteReceivableInfos();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        try {
            String rqstStr = this.pack(request, null);

            String rspStr = PostUtil.sendMsg(rqstStr);
            List<NoteReceivableInfo> infos = this.parse(request, rspStr);
            return new EBBankNoteReceivableResponse(infos);
        } catch (Exception e) {
            // Every exception, whether from pack, the send or parse, is wrapped in a service
            // exception and thrown.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
