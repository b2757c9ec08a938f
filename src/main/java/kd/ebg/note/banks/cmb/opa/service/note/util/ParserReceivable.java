package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * Reads the bank's replies to a submit and to the result query (biltrsdetailqry). ParserPayable
 * applies the same outcomes to payable notes.
 */
public class ParserReceivable {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserReceivable.class);

    /**
     * What one reply says about the notes it answers; bilNbr is the bill number the bank gave.
     */
    static class Outcome {
        PaymentState state;
        String code;
        String msg;
        String bilNbr;

        Outcome(PaymentState state, String code, String msg) {
            this.state = state;
            this.code = code;
            this.msg = msg;
        }
    }

    public static void parsePay(List<NoteReceivableInfo> receivableInfos, String rspStr) {
        Outcome outcome = readPay(rspStr);
        EBGNoteReceivableUtils.setPaymentState(receivableInfos, outcome.state, outcome.code, outcome.msg);
    }

    public static void parsePayResult(List<NoteReceivableInfo> receivableInfos, String rspStr) {
        Outcome outcome = readPayResult(rspStr);
        // Null means the bank holds no record yet. The notes are left untouched so the next query
        // can settle them.
        if (outcome == null) {
            return;
        }
        EBGNoteReceivableUtils.setPaymentState(receivableInfos, outcome.state, outcome.code, outcome.msg);
        if (StringUtils.isNotEmpty(outcome.bilNbr)) {
            for (NoteReceivableInfo info : receivableInfos) {
                info.setBillNo(outcome.bilNbr);
            }
        }
    }

    /**
     * Same rule as DiscountNoteReceivableImpl.parsePay, on batchBusOprZ1: EA8GL65 means FAIL, any
     * other code but SUC0000 UNKNOWN; under SUC0000 an empty or SUC0000 reject code means
     * SUBMITED, any other reject code UNKNOWN, so the query decides.
     */
    static Outcome readPay(String rspStr) {
        String res = readReply(rspStr);
        BankResponse response = MsgParser.getResponse(res, logger);
        // EA8GL65 is the only code treated as final. Every other code besides SUC0000 leaves the
        // state for the result query.
        if ("EA8GL65".equals(response.getResponseCode())) {
            return new Outcome(PaymentState.FAIL, response.getResponseCode(), response.getResponseMessage());
        } else if (!"SUC0000".equals(response.getResponseCode())) {
            return new Outcome(PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        }
        // Only the first batch record is read, and its state is applied to every note in the list.
        JSONObject object = getBody(res).getJSONArray("batchBusOprZ1").getJSONObject(0);
        String rjcCod = object.getString("rjcCod");
        if (StringUtils.isEmpty(rjcCod) || "SUC0000".equals(rjcCod)) {
            // On acceptance the batch status is stored as the code, with an empty message.
            return new Outcome(PaymentState.SUBMITED, object.getString("bchSts"), "");
        }
        return new Outcome(PaymentState.UNKNOWN, rjcCod, object.getString("rjcRsn"));
    }

    /**
     * The first record of cltTrsDetailEdcOutDto: trsSts S is SUCCESS, F is FAIL with the reject
     * code and reason, anything else still SUBMITED. Null when the bank holds no record yet; a
     * result code other than SUC0000 throws.
     */
    static Outcome readPayResult(String rspStr) {
        // getSuccessBody throws on any result code other than SUC0000, before the records are
        // looked at.
        JSONArray records = getSuccessBody(readReply(rspStr)).getJSONArray("cltTrsDetailEdcOutDto");
        // A missing or empty list gives null, not an Outcome, and callers must check for it.
        if (records == null || records.isEmpty()) {
            return null;
        }
        JSONObject record = records.getJSONObject(0);
        String trsSts = record.getString("trsSts");
        Outcome outcome;
        if ("S".equals(trsSts)) {
            outcome = new Outcome(PaymentState.SUCCESS, trsSts, "");
        } else if ("F".equals(trsSts)) {
            outcome = new Outcome(PaymentState.FAIL, record.getString("rjcCod"), record.getString("rjcRsn"));
        } else {
            outcome = new Outcome(PaymentState.SUBMITED, trsSts, "");
        }
        // This is set for every status, FAIL included, and may be null when the record carries no
        // bill number.
        outcome.bilNbr = record.getString("bilNbr");
        return outcome;
    }

    /**
     * The decrypted reply; a reply carrying ErrMsg is the bank refusing to read the request.
     */
    public static String readReply(String rspStr) {
        // A plain substring test on the undecrypted reply. The whole raw reply goes into the
        // message, as in {"ErrMsg"...}.
        if (rspStr.contains("ErrMsg")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。",
                    "ParserReceivable_0", "ebg-note-banks-cmb-opa"), rspStr));
        }
        return MsgParser.getReceMsg(rspStr, logger);
    }

    /**
     * The body of a decrypted reply, which must carry the result code SUC0000.
     */
    public static JSONObject getSuccessBody(String res) {
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            // The message carries the reply's result message, not its code.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。",
                    "ParserReceivable_0", "ebg-note-banks-cmb-opa"), response.getResponseMessage()));
        }
        return getBody(res);
    }

    private static JSONObject getBody(String res) {
        // Returns null when body is absent. A reply without response throws NullPointerException.
        return JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body");
    }
}
