/*
 * Turns the bank's decrypted replies into payment states on payable notes by reusing
 * ParserReceivable's readers. Each method applies one reply to the whole list, so every note in a
 * call gets the same state, bill number or agreement number.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable.Outcome;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * The payable side of ParserReceivable: the same outcomes, set on payable notes.
 */
public class ParserPayable {
    public static void parsePay(List<NotePayableInfo> payableInfos, String rspStr) {
        // readPay never returns null, so there is no check here.
        Outcome outcome = ParserReceivable.readPay(rspStr);
        EBGNotePayableUtils.setPaymentState(payableInfos, outcome.state, outcome.code, outcome.msg);
    }

    public static void parsePayResult(List<NotePayableInfo> payableInfos, String rspStr) {
        Outcome outcome = ParserReceivable.readPayResult(rspStr);
        // Null means the bank holds no record yet; the notes are left exactly as they were.
        if (outcome == null) {
            return;
        }
        EBGNotePayableUtils.setPaymentState(payableInfos, outcome.state, outcome.code, outcome.msg);
        // The bill number is only written when the bank sent one, so an earlier value survives an
        // empty field.
        if (StringUtils.isNotEmpty(outcome.bilNbr)) {
            for (NotePayableInfo info : payableInfos) {
                info.setBillNo(outcome.bilNbr);
            }
        }
    }

    /**
     * Copies the agreement number of the bnkbilnegqry reply (comQryZ1[0].responseParam, itself
     * JSON text) onto each note.
     */
    public static void parseBnkbilnegqry(List<NotePayableInfo> payableInfos, String rspStr) {
        // This throws on an ErrMsg reply or on any result code other than SUC0000, so the lines
        // below only see successful bodies.
        JSONObject body = ParserReceivable.getSuccessBody(ParserReceivable.readReply(rspStr));
        // This expects at least one comQryZ1 entry.
        String responseParam = body.getJSONArray("comQryZ1").getJSONObject(0).getString("responseParam");
        String agrNbr = JSONObject.parseObject(responseParam).getString("agrNbr");
        for (NotePayableInfo info : payableInfos) {
            info.setAgreementNo(agrNbr);
        }
    }
}
