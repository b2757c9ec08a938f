/*
 * Checks the note host end to end against the bank server, plus direct calls to NoteDetailImpl,
 * MsgPacker and SaasUtil. Most tests run example job files through Jobs.run with key=value
 * overrides. The plainMode tests put the thread in PRE mode, so forms carry readable JSON in DATA.
 * Tests rely on settings from an earlier run on the same thread still holding for later direct
 * calls, which is why some run 01-settings before packing or calling SaasUtil by hand.
 */
package notehost;

import static notehost.Jobs.noteNos;
import static notehost.Jobs.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.cmb.opa.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Rule;
import org.junit.Test;

public class ListsAndModesTest {
    /**
     * Note number expected both in B's tranType 18 list and among A's held notes as a split note.
     */
    private static final String SPLIT = "531329000001720261105000000103";

    /**
     * The rule gives every test a new bank loaded from the same ledger file.
     */
    @Rule
    public Jobs jobs = new Jobs();

    /**
     * Reuses the endorsement-reply job with only tranType replaced and returns the note numbers
     * the bank lists for B.
     */
    private List<String> waiting(String tranType) throws Exception {
        JSONObject job = Jobs.job("04-reply-endorsed-B");
        job.getJSONObject("query").put("tranType", tranType);
        return noteNos(jobs.run(job));
    }

    @Test
    public void waitingListsShowWhatTheLedgerHoldsForEachTranType() throws Exception {
        // These three jobs change the ledger first; the pledge payee is switched to B so the
        // pledged note reaches B's lists.
        jobs.run("13-register-A");
        jobs.run("11-payment-A");
        JSONObject pledge = Jobs.job("10-pledge-A");
        pledge.getJSONArray("notes").getJSONObject(0).put("payeeAccNo", Jobs.B);
        jobs.run(pledge);
        assertEquals(Collections.emptyList(), waiting("02"));
        assertEquals(Collections.singletonList(Jobs.REGISTERED), waiting("03"));
        // asList compares in order, so the bank's listing order is part of what is checked.
        assertEquals(Arrays.asList("531329000001720261101000000102", "530858400001320261110000000104"), waiting("10"));
        assertEquals(Collections.emptyList(), waiting("11"));
        assertEquals(Collections.singletonList(SPLIT), waiting("18"));
        assertEquals(Collections.singletonList("530858400001320261120000000106"), waiting("20"));
        List<Detail> endorsed = jobs.run("04-reply-endorsed-B");
        // The reference key joins four fields with "|"; its last part is BC07, the business code
        // tranType 10 maps to below.
        assertEquals("B000001|N000002|BM0001|BC07", endorsed.get(0).getBankRefKey());
        // An unknown tranType is refused with this message before any list is returned.
        EBServiceException e = assertThrows(EBServiceException.class, () -> waiting("99"));
        assertEquals("暂不支持的待签收票据查询", e.getMessage());
    }

    @Test
    public void tranTypesMapToTheBankBusinessCodes() throws Exception {
        jobs.plainMode(factory -> { });
        // Each pair is a tranType and the busCod the packed request must carry for it.
        String[][] cases = {{"02", "BC02"}, {"03", "BC03"}, {"10", "BC07"}, {"11", "BC08"}, {"18", "BC11"}, {"20", "BC13"}};
        for (String[] c : cases) {
            String form = new NoteDetailImpl().pack(request(c[0]), "1");
            // Only the first replyCltBilInfoInpDto entry carries the business code.
            assertEquals(c[1], Jobs.plainRequest(form).getJSONObject("body").getJSONArray("replyCltBilInfoInpDto").getJSONObject(0).getString("busCod"));
        }
    }

    @Test
    public void aFailingChainQueryMarksTheNoteInsteadOfFailingTheList() throws Exception {
        jobs.plainMode(factory -> { });
        String front = "{\"bilNbr\":\"999\",\"divFlg\":\"N\",\"bilAmt\":\"1.00\"}";
        // The reply holds one note with an empty cltTrsReplyInfoDto.
        String rsp = reply("SUC0000", "{\"replyCltBilInfoOutDto\":[{\"billFrontInfoEdcDto\":" + front + ",\"cltTrsReplyInfoDto\":{}}]}");
        List<Detail> details = new NoteDetailImpl().parse(request("10"), rsp);
        // parse still returns the note, flagged with isNoteSidesError "Y" instead of throwing.
        assertEquals("Y", details.get(0).getIsNoteSidesError());
    }

    @Test
    public void pagingReadsEveryPageAndStops() {
        NoteDetailImpl impl = new NoteDetailImpl();
        // With pages 3, page "3" leads to tag "4" and is not last, while "4" is past the count and
        // so last. With pages 0, any page is last.
        String threePages = reply("SUC0000", "{\"srchPageZ1\":[{\"pages\":\"3\"}]}");
        assertEquals("4", impl.getNextPageTag(threePages, "3"));
        assertFalse(impl.isLastPage(threePages, "3"));
        assertTrue(impl.isLastPage(threePages, "4"));
        assertTrue(impl.isLastPage(reply("SUC0000", "{\"srchPageZ1\":[{\"pages\":\"0\"}]}"), "2"));
    }

    @Test
    public void holdAndInfoListTheNotesHeld() throws Exception {
        List<Detail> held = jobs.run("02-hold-A");
        // Six held notes in the ledger for A.
        assertEquals(6, held.size());
        Detail split = held.stream().filter(d -> SPLIT.equals(d.getNoteNo())).findFirst().get();
        // The split note carries its bag flag and the sub-range of its 12-digit interval bounds.
        assertEquals("1", split.getGrdBag());
        assertEquals("000000000001-000000050000", split.getSubRange());
        assertEquals(Collections.singletonList("531329000001720261125000000107"), noteNos(jobs.run("03-info-B")));
    }

    @Test
    public void settingsShowTheirCurrentValues() throws Exception {
        // The first item is the cloud type, which defaults to SAAS here. The second maps each
        // account to its value.
        List<JSONObject> items = jobs.run("01-settings");
        assertEquals("SAAS", items.get(0).getString("value"));
        assertEquals("BM0002", items.get(1).getJSONObject("values").getString(Jobs.B));
        // A second JVM on the same classpath with ebg.server.type=private runs the host's main,
        // and the cloud type it reports switches to NORMAL.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-Debg.server.type=private", "-cp", System.getProperty("java.class.path"),
                "notehost.NoteHost", "example/settings.json", "example/jobs/01-settings.json").start();
        // The \A delimiter makes next() return the process's whole standard output at once.
        try (Scanner out = new Scanner(process.getInputStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            assertTrue(out.next().contains("\"value\":\"NORMAL\""));
        }
    }

    @Test
    public void sequenceIdsAreOnEachNoteAndTheSaasReferenceIsFound() throws Exception {
        List<NoteReceivableInfo> notes = jobs.run("05-signin-B");
        assertEquals("SUCCESS", notes.get(0).getPaymentState().name());
        // The detail sequence id is 16 characters long.
        assertEquals(16, notes.get(0).getBankDetailSeqId().length());
        String batch = notes.get(0).getBankBatchSeqId();
        // In the default SAAS mode the channel reference extends the batch id; after NORMAL is
        // set, it is the batch id unchanged.
        assertFalse(batch.equals(SaasUtil.getCnlRef(batch)));
        assertTrue(SaasUtil.getCnlRef(batch).endsWith(batch));
        jobs.run("01-settings", "CLOUD_TYPE=NORMAL");
        assertEquals(batch, SaasUtil.getCnlRef(batch));
    }

    @Test
    public void everyMessageModeRunsAJob() throws Exception {
        // The empty row keeps the defaults. Each signing or encryption mode must give the same six
        // held notes.
        String[][] modes = {{}, {"CLOUD_TYPE=NORMAL"}, {"sign_type=SM"}, {"CLOUD_TYPE=PRE"}};
        for (String[] mode : modes) {
            assertEquals(6, jobs.<List<Detail>>run("02-hold-A", mode).size());
        }
    }

    @Test
    public void aWrongKeyGetsTheBankErrMsg() throws Exception {
        // The wrong symmetric key makes the bank answer with ErrMsg, which readReply turns into
        // this message followed by the raw reply.
        EBServiceException e = assertThrows(EBServiceException.class,
                () -> jobs.run("02-hold-A", "aey_usb=LbbUqMwMEUvkKPwBkbtb48ZIUfsBFOLa"));
        assertTrue(e.getMessage(), e.getMessage().startsWith("银行返回异常：{\"ErrMsg\""));
    }

    @Test
    public void eachModeSendsItsFormFields() throws Exception {
        // Each row is an override, a field the form must contain and one it must not. %7B is a
        // URL-encoded "{", so DATA=%7B means the request travels as plain JSON.
        String[][] modes = {{"", "INSPLAT=", "ALG="}, {"CLOUD_TYPE=NORMAL", "UID=OPAUSER01", "INSPLAT="},
                {"sign_type=SM", "ALG=SM", "DATA=%7B"}, {"CLOUD_TYPE=PRE", "DATA=%7B", "INSPLAT="}};
        for (String[] mode : modes) {
            // An empty override runs the settings with no arguments, restoring the defaults.
            jobs.run("01-settings", mode[0].isEmpty() ? new String[0] : new String[] {mode[0]});
            JSONObject request = JsonUtil.getrequest(JsonUtil.getHead("q", "1"), new JSONObject());
            String form = MsgPacker.getSendMsg(request, EBGLogger.getInstance().getLogger(getClass()), "q");
            assertTrue(form, form.contains("FUNCODE=q") && form.contains(mode[1]) && !form.contains(mode[2]));
        }
    }

    private static BankNoteDetailRequest request(String tranType) {
        // Every request is for account B with isNewECDS "0"; only tranType varies.
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(Jobs.B);
        NoteDetailRequestBody body = new NoteDetailRequestBody();
        body.setIsNewECDS("0");
        body.setTranType(tranType);
        return new BankNoteDetailRequest(acnt, body);
    }
}
