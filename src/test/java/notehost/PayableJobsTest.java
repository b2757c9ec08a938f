/*
 * Exercises the payable side of note jobs: registering and issuing a note, withdrawing its
 * delivery, revoking it, and submits that are refused. Each test calls jobs.run with a job name
 * and reads the returned note list, or the payee-side details for the B jobs, to see what a later
 * query shows. JUnit 4 builds a new test instance for each test method, so each test gets its own
 * Jobs, and runs within one test see what earlier runs did. The last test skips the jobs and feeds
 * hand-built bank replies straight to ParserPayable to show how each reply sets the note's state.
 */
package notehost;

import static notehost.Jobs.REGISTERED;
import static notehost.Jobs.noteNos;
import static notehost.Jobs.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Rule;
import org.junit.Test;

public class PayableJobsTest {
    @Rule
    public Jobs jobs = new Jobs();

    @Test
    public void registerIssuesTheNoteToThePayee() throws Exception {
        // run is generic, and its result type here comes from the assignment target. The note
        // stays SUBMITED because the delivery to the payee is still open.
        List<NotePayableInfo> notes = jobs.run("13-register-A");
        assertEquals(PaymentState.SUBMITED, notes.get(0).getPaymentState());
        assertEquals(REGISTERED, notes.get(0).getBillNo());
        assertEquals("AGR755912345610001", notes.get(0).getAgreementNo());
        // The payee-side query shows exactly one waiting note, the one just registered.
        List<Detail> waiting = jobs.run("14-reply-register-B");
        assertEquals(Collections.singletonList(REGISTERED), noteNos(waiting));
    }

    @Test
    public void cancelWithdrawsTheDeliveryToThePayee() throws Exception {
        jobs.run("13-register-A");
        List<NotePayableInfo> notes = jobs.run("15-cancel-register-A");
        assertEquals(PaymentState.SUCCESS, notes.get(0).getPaymentState());
        // The explicit type argument is needed because the result is used directly by isEmpty, so
        // there is no assignment to infer List<Detail> from.
        assertTrue(jobs.<List<Detail>>run("14-reply-register-B").isEmpty());
    }

    @Test
    public void revocationDestroysTheNoteOnce() throws Exception {
        jobs.run("13-register-A");
        // While the delivery is still open, revocation is refused. After the cancel it succeeds. A
        // third try is refused with the same message, because the note is already gone.
        EBServiceException pending = assertThrows(EBServiceException.class, () -> jobs.run("16-revocation-A"));
        assertEquals("银行返回此票据不能撤票。", pending.getMessage());
        jobs.run("15-cancel-register-A");
        List<NotePayableInfo> notes = jobs.run("16-revocation-A");
        assertEquals(PaymentState.SUCCESS, notes.get(0).getPaymentState());
        EBServiceException again = assertThrows(EBServiceException.class, () -> jobs.run("16-revocation-A"));
        assertEquals("银行返回此票据不能撤票。", again.getMessage());
    }

    @Test
    public void oldNotesAndRemitRequestsAreNotSupported() throws Exception {
        assertThrows(UnsupportedOperationException.class, () -> jobs.run("17-old-ecds-A"));
        assertThrows(UnsupportedOperationException.class, () -> jobs.run("18-remit-accept-A"));
    }

    @Test
    public void missingBusinessModeStopsTheSubmit() throws Exception {
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> jobs.run("13-register-A", "cmb_opa_S4001_busmod@" + Jobs.A + "="));
        assertEquals("业务模式编号为空，请在账号配置的附加属性中维护。", e.getMessage());
        assertTrue(jobs.<List<Detail>>run("14-reply-register-B").isEmpty());
    }

    @Test
    public void submitAndResultRepliesSetTheNoteState() throws Exception {
        // Only the settings job is run here. The parser calls that follow work on replies built by
        // Jobs.reply, not on live traffic.
        jobs.run("01-settings", "CLOUD_TYPE=PRE");
        NotePayableInfo note = new NotePayableInfo();
        List<NotePayableInfo> notes = Collections.singletonList(note);
        // A batch row with bchSts P and an empty rjcCod leaves the note SUBMITED.
        ParserPayable.parsePay(notes, reply("SUC0000", "{\"batchBusOprZ1\":[{\"bchSts\":\"P\",\"rjcCod\":\"\"}]}"));
        assertEquals(PaymentState.SUBMITED, note.getPaymentState());

        // A result row with trsSts P keeps the note SUBMITED and copies bilNbr into the bill
        // number. The same note is then reused for the F and S rows.
        ParserPayable.parsePayResult(notes, reply("SUC0000", "{\"cltTrsDetailEdcOutDto\":[{\"trsSts\":\"P\",\"bilNbr\":\"9\"}]}"));
        assertEquals(PaymentState.SUBMITED, note.getPaymentState());
        assertEquals("9", note.getBillNo());
        // With trsSts F, the state becomes FAIL and rjcRsn becomes the bank message.
        ParserPayable.parsePayResult(notes, reply("SUC0000", "{\"cltTrsDetailEdcOutDto\":[{\"trsSts\":\"F\",\"rjcCod\":\"E2\",\"rjcRsn\":\"no\"}]}"));
        assertEquals(PaymentState.FAIL, note.getPaymentState());
        assertEquals("no", note.getBankMsg());
        ParserPayable.parsePayResult(notes, reply("SUC0000", "{\"cltTrsDetailEdcOutDto\":[{\"trsSts\":\"S\"}]}"));
        assertEquals(PaymentState.SUCCESS, note.getPaymentState());
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> ParserPayable.parsePayResult(notes, reply("EBN0001", "{}")));
        // The m in the expected message is not passed in here, so it comes from the reply helper.
        // Any result code other than SUC0000 throws.
        assertEquals("银行返回异常：m。", e.getMessage());
        // A raw body with ErrMsg and no response wrapper also throws.
        assertThrows(EBServiceException.class, () -> ParserPayable.parsePayResult(notes, "{\"ErrMsg\":\"x\"}"));
    }
}
