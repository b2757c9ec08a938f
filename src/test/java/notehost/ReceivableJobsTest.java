/*
 * Exercises the receivable side: signing in, refusing, endorsing, discounting, pledging and
 * presenting notes that accounts A and B hold. Most tests run named jobs, sometimes after editing
 * the job's JSON, then check the first note's state and what later holding or reply queries list.
 * The last four tests call the parsers and the pack methods directly. They use plainMode and
 * plainRequest so each packed form can be read back as JSON and its fields checked. JUnit builds a
 * new instance per test method, so the Jobs rule is fresh for each test.
 */
package notehost;

import static notehost.Jobs.noteNos;
import static notehost.Jobs.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Rule;
import org.junit.Test;

public class ReceivableJobsTest {
    /**
     * These are the bill numbers the assertions look for in the query results of the jobs named
     * below.
     */
    private static final String ENDORSED = "531329000001720261101000000102";
    private static final String REFUSED = "530858400001320261110000000104";
    private static final String WHOLE = "531329000001720261101000000101";
    private static final String DISCOUNTED = "531329000001720261115000000105";
    private static final String PRESENTED = "530858400001320261120000000106";

    @Rule
    public Jobs jobs = new Jobs();

    /**
     * Only the first note is read. Every job checked this way carries a single note.
     */
    private static PaymentState state(List<NoteReceivableInfo> notes) {
        return notes.get(0).getPaymentState();
    }

    @Test
    public void signInMovesTheNoteToTheReplier() throws Exception {
        assertEquals(PaymentState.SUCCESS, state(jobs.run("05-signin-B")));
        assertTrue(noteNos(jobs.run("03-info-B")).contains(ENDORSED));
        // After B signs in, the note shows in B's information query and has left A's holdings.
        assertFalse(noteNos(jobs.run("02-hold-A")).contains(ENDORSED));
    }

    @Test
    public void refusalReturnsTheNoteToTheApplicant() throws Exception {
        assertEquals(PaymentState.SUCCESS, state(jobs.run("06-refuse-B")));
        // B's refusal puts ENDORSED, and only it, into B's reply-endorsed query.
        assertEquals(Collections.singletonList(ENDORSED), noteNos(jobs.run("04-reply-endorsed-B")));
        JSONObject endorse = Jobs.job("07-endorse-A");
        // fluentPut edits the parsed job in place, so the same endorse job can be pointed at
        // another bill with a changed amount.
        endorse.getJSONArray("notes").getJSONObject(0).fluentPut("billNo", REFUSED).fluentPut("amount", "80000.00");
        assertEquals(PaymentState.SUBMITED, state(jobs.run(endorse)));
    }

    @Test
    public void endorsementWaitsForTheEndorseeWithItsChain() throws Exception {
        JSONObject job = Jobs.job("07-endorse-A");
        // A sub-range 000000000001 to 000000000009 is sent, but the returned note starts at
        // 000000000000, so the sent range does not survive.
        job.getJSONArray("notes").getJSONObject(0).fluentPut("startNo", "000000000001").fluentPut("endNo", "000000000009");
        List<NoteReceivableInfo> notes = jobs.run(job);
        assertEquals(PaymentState.SUBMITED, state(notes));
        assertEquals("000000000000", notes.get(0).getStartNo());
        List<Detail> waiting = jobs.run("04-reply-endorsed-B");
        // get() throws NoSuchElementException if WHOLE is not waiting, which fails the test.
        Detail endorsed = waiting.stream().filter(d -> WHOLE.equals(d.getNoteNo())).findFirst().get();
        assertEquals(Jobs.A, endorsed.getApplicantAcNo());
        assertEquals(1, endorsed.getNoteSidesInfo().size());
        assertEquals("622202100000000001", endorsed.getNoteSidesInfo().get(0).getApplicantAccNo());
        // Endorsing the same note again while the first endorsement is open is refused.
        EBServiceException e = assertThrows(EBServiceException.class, () -> jobs.run("07-endorse-A"));
        assertEquals("银行返回此票据不能背书。", e.getMessage());
    }

    @Test
    public void discountToANonClientBankSignsAtOnce() throws Exception {
        assertEquals(PaymentState.SUCCESS, state(jobs.run("09-discount-A")));
        assertFalse(noteNos(jobs.run("02-hold-A")).contains(DISCOUNTED));
    }

    @Test
    public void pledgeOfTheSplitNoteKeepsItsRange() throws Exception {
        List<NoteReceivableInfo> notes = jobs.run("10-pledge-A");
        assertEquals(PaymentState.SUCCESS, state(notes));
        // The pledged note keeps its end number 000000050000 rather than the zero range.
        assertEquals("000000050000", notes.get(0).getEndNo());
    }

    @Test
    public void presentationWaitsForTheAcceptor() throws Exception {
        assertEquals(PaymentState.SUBMITED, state(jobs.run("11-payment-A")));
        assertEquals(Collections.singletonList(PRESENTED), noteNos(jobs.run("12-reply-payment-B")));
    }

    @Test
    public void cancelWithdrawsTheOpenEndorsement() throws Exception {
        jobs.run("07-endorse-A");
        assertEquals(PaymentState.SUCCESS, state(jobs.run("08-cancel-endorse-A")));
        // After the withdrawal, the same endorsement can be submitted again. The second cancel
        // then withdraws it, and a third finds nothing to cancel.
        assertEquals(PaymentState.SUBMITED, state(jobs.run("07-endorse-A")));
        jobs.run("08-cancel-endorse-A");
        EBServiceException e = assertThrows(EBServiceException.class, () -> jobs.run("08-cancel-endorse-A"));
        assertEquals("银行返回此票据不能撤销。", e.getMessage());
    }

    @Test
    public void operationsOnANoteNotHeldFailWithTheirOwnMessage() throws Exception {
        // Each row is a job name and the message its refused run must give. The pledge message has
        // no closing full stop.
        String[][] cases = {{"07-endorse-A", "银行返回此票据不能背书。"}, {"09-discount-A", "银行返回此票据不能贴现。"},
                {"10-pledge-A", "银行返回此票据不能质押"}, {"11-payment-A", "银行返回此票据不能提示付款。"}};
        for (String[] c : cases) {
            JSONObject job = Jobs.job(c[0]);
            // Every job is pointed at the same bill number, which no other test uses.
            job.getJSONArray("notes").getJSONObject(0).fluentPut("billNo", "531329000001720261125000000107");
            // job is a new local in each loop pass, so the lambda can capture it.
            EBServiceException e = assertThrows(EBServiceException.class, () -> jobs.run(job));
            assertEquals(c[1], e.getMessage());
        }
    }

    @Test
    public void submitRepliesFollowTheDiscountRule() throws Exception {
        // The no-op consumer turns on plain mode without changing the factory, so only the parsers
        // are exercised.
        jobs.plainMode(factory -> { });
        NoteReceivableInfo note = new NoteReceivableInfo();
        List<NoteReceivableInfo> notes = Collections.singletonList(note);
        // Result code EA8GL65 gives FAIL from both the common parser and the discount parser.
        ParserReceivable.parsePay(notes, reply("EA8GL65", "{}"));
        assertEquals(PaymentState.FAIL, note.getPaymentState());
        DiscountNoteReceivableImpl.parsePay(notes, reply("EA8GL65", "{}"));
        assertEquals(PaymentState.FAIL, note.getPaymentState());
        ParserReceivable.parsePay(notes, reply("EBN0002", "{}"));
        assertEquals(PaymentState.UNKNOWN, note.getPaymentState());
        // A SUC0000 reply with bchSts P is SUBMITED, even though its rjcCod is SUC0000.
        ParserReceivable.parsePay(notes, reply("SUC0000", "{\"batchBusOprZ1\":[{\"bchSts\":\"P\",\"rjcCod\":\"SUC0000\"}]}"));
        assertEquals(PaymentState.SUBMITED, note.getPaymentState());
        // A row without bchSts gives UNKNOWN, and its rjcCod is kept as the bank status.
        ParserReceivable.parsePay(notes, reply("SUC0000", "{\"batchBusOprZ1\":[{\"rjcCod\":\"E3\",\"rjcRsn\":\"r\"}]}"));
        assertEquals(PaymentState.UNKNOWN, note.getPaymentState());
        assertEquals("E3", note.getBankStatus());
    }

    @Test
    public void discountTypesSendTheirOwnFeeTerms() throws Exception {
        // Each row is a discount type, the expected pinFlg and the expected pinPct. The increase
        // rate 0.5 is set on every note, yet only type 3 sends it: type 1 sends 0 and type 2 sends
        // 100.
        String[][] cases = {{"1", "BG", "0"}, {"2", "VD", "100"}, {"3", "AG", "0.5"}};
        DiscountNoteReceivableImpl discount = new DiscountNoteReceivableImpl();
        // Plain mode is configured through the discount's own factory setup, so its packed form
        // can be parsed back.
        jobs.plainMode(discount::configFactory);
        for (String[] c : cases) {
            NoteReceivableInfo note = note("09-discount-A");
            note.setDiscountType(c[0]);
            note.setIncreaseRate("0.5");
            String form = discount.pack(request(Jobs.A, note), null);
            // The form's request body holds DiscountApplyX1, and its first row carries the fee
            // fields.
            JSONObject apply = Jobs.plainRequest(form).getJSONObject("body").getJSONArray("DiscountApplyX1").getJSONObject(0);
            assertEquals(c[1], apply.getString("pinFlg"));
            assertEquals(c[2], apply.getString("pinPct"));
        }
    }

    @Test
    public void signInMapsItsOperationCodesAndSendsTheDefaultRefusal() throws Exception {
        jobs.plainMode(factory -> { });
        NoteReceivableInfo note = note("06-refuse-B");
        // Each row maps an operation code to the busSty it must send: 10 to 04, 03 to 02, 02 to 01
        // and 20 to 07.
        String[][] cases = {{"10", "04"}, {"03", "02"}, {"02", "01"}, {"20", "07"}};
        for (String[] c : cases) {
            note.setOperationCode(c[0]);
            JSONObject body = Jobs.plainRequest(new SigninNoteReceivableImpl().pack(request(Jobs.B, note), null)).getJSONObject("body");
            JSONObject detail = body.getJSONArray("batchDetail").getJSONObject(0);
            assertEquals(c[1], detail.getJSONObject("busOprIpt").getString("busSty"));
            // Every packed request carries the refusal text 拒绝签收, whatever the code.
            assertEquals("拒绝签收", detail.getJSONObject("sceneDataMap").getJSONArray("ComReplyDtlX1").getJSONObject(0).getString("rfsTxt"));
        }
        note.setOperationCode("11");
        // Code 11 has no mapping, so pack throws before any request is built.
        EBServiceException e = assertThrows(EBServiceException.class, () -> new SigninNoteReceivableImpl().pack(request(Jobs.B, note), null));
        assertEquals("暂不支持签收类型：11。", e.getMessage());
    }

    /**
     * The job's note with the zero range the pretreat puts on a whole note.
     */
    private static NoteReceivableInfo note(String job) throws Exception {
        // The first entry of the job's notes array is bound to NoteReceivableInfo by fastjson.
        NoteReceivableInfo note = Jobs.job(job).getJSONArray("notes").getObject(0, NoteReceivableInfo.class);
        note.setStartNo("000000000000");
        note.setEndNo("000000000000");
        return note;
    }

    private static BankNoteReceivableRequest request(String accNo, NoteReceivableInfo note) {
        // Only the account number is set. The request wraps that account and a one-note list.
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        return new BankNoteReceivableRequest(acnt, Collections.singletonList(note));
    }
}
