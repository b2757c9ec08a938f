/*
 * Builds and reads pages of the bank's held-notes list for one account and turns each listed bill
 * into a Detail. pack writes a header and one query item with a fixed page size and the page
 * number taken from pageTag. parse takes the cltBillQueryOutDto array from the success body, maps
 * each bill's front information onto a Detail and marks the queried account as holder.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

/**
 * Lists every note the account holds (oprablebilqry with neither busCod nor bilNbr), for both the
 * hold and the info query. Paging, sending and the error checks are NoteDetailImpl's.
 */
public class NoteHoldDetailImpl extends NoteDetailImpl {
    /**
     * Passed to MsgPacker, so the packed message is logged under this class.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteHoldDetailImpl.class);

    @Override
    public String getBizCode() {
        return "oprablebilqry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("持有票据信息查询", "NoteHoldDetailImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", acnt.getAccNo());
        // The bank parameter cltNbr wins. Otherwise the first ten characters of the account number
        // are used, for example 7559012345678 gives 7559012345. An account number shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (StringUtils.isEmpty(cltNbr)) {
            cltNbr = acnt.getAccNo().substring(0, 10);
        }
        qryHdr.put("cltNbr", cltNbr);
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject cltBillQueryInpDto = new JSONObject();
        // The same client number goes in both the header and the query item.
        cltBillQueryInpDto.put("cltNbr", cltNbr);
        cltBillQueryInpDto.put("cltEac", acnt.getAccNo());
        cltBillQueryInpDto.put("pageSize", 200);
        // pageTag must be a decimal integer string; null or any other text throws
        // NumberFormatException before anything is sent.
        cltBillQueryInpDto.put("pageNum", Integer.parseInt(pageTag));
        array2.add(cltBillQueryInpDto);
        body.put("cltBillQueryInpDto", array2);

        // Each page request gets a new sequence id in its head.
        JSONObject head = JsonUtil.getHead("oprablebilqry", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "oprablebilqry");
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String rspStr) {
        List<Detail> result = new ArrayList<>(16);
        // A success body without the array leaves bills null, so the loop does not run and the
        // result is an empty list.
        JSONArray bills = ParserReceivable.getSuccessBody(rspStr).getJSONArray("cltBillQueryOutDto");
        for (int i = 0; bills != null && i < bills.size(); i++) {
            // Each bill must carry billFrontInfoEdcDto; a missing one makes front null and the
            // first getString throws NullPointerException.
            JSONObject front = bills.getJSONObject(i).getJSONObject("billFrontInfoEdcDto");
            Detail info = new Detail();
            info.setNoteNo(front.getString("bilNbr"));
            // Only divFlg "Y" gives "1"; any other value, or none, gives "0".
            info.setGrdBag("Y".equals(front.getString("divFlg")) ? "1" : "0");
            info.setStartNo(front.getString("bilSbs"));
            info.setEndNo(front.getString("bilSbe"));
            // Start and end are joined with "-", so "1" and "100" give "1-100", while missing ends
            // give "null-null".
            info.setSubRange(front.getString("bilSbs") + "-" + front.getString("bilSbe"));
            // The currency is fixed at "10", the same ccyNbr the packers in this bank plug-in
            // send.
            info.setCurrency("10");
            info.setDraftType(front.getString("bilTyp"));
            info.setIssueDate(front.getString("isuDat"));
            info.setDueDate(front.getString("dueDat"));
            // bilAmt is required, and a missing amount throws NullPointerException. toPlainString
            // keeps the exponent out, so 1E+4 becomes "10000".
            info.setAmount(front.getBigDecimal("bilAmt").toPlainString());
            info.setNoteStatus(front.getString("bilSts"));
            info.setCirStatus(front.getString("trdSts"));
            info.setTransferFlag(front.getString("bilTrf"));
            info.setExplain(front.getString("bilRmk"));
            info.setDrawerCnapsCode(front.getString("drwBrd"));
            info.setDrawerBankName(front.getString("drwBdn"));
            info.setDrawerAccNo(front.getString("drwAcc"));
            info.setDrawerAccName(front.getString("drwAcn"));
            info.setAcceptorCnapsCode(front.getString("acpBrd"));
            info.setAcceptorBankName(front.getString("acpBdn"));
            info.setAcceptorAccNo(front.getString("acpAcc"));
            info.setAcceptorAccName(front.getString("acpAcn"));
            info.setPayeeCnapsCode(front.getString("pyeBrd"));
            info.setPayeeBankName(front.getString("pyeBdn"));
            info.setPayeeAccNo(front.getString("pyeAcc"));
            info.setPayeeAccName(front.getString("pyeAcn"));
            // The holder is always the queried account, since the list is that account's own
            // holdings.
            info.setHolderAccNo(request.getAcnt().getAccNo());
            result.add(info);
        }
        return result;
    }
}
