// Stand-in for the bank's note service: the in-memory ledger behind BankServer. It holds the
// client's accounts, the notes (front fields, holder, earlier transfers) and the applications
// (busSeq, busCod, cnlRef, applicant, counterparty, state P/S/F), seeded from a JSON file and
// changed by the requests while the server runs. Every reply body is computed from the ledger and
// the request.
package notebank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class Ledger {
    private static final String ZERO_RANGE = "000000000000";
    private final JSONArray accounts;
    private final JSONArray notes;
    private final JSONArray applications;

    /**
     * A request the ledger reads but refuses; it becomes the reply's result code and message.
     */
    public static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public Ledger(JSONObject seed) {
        accounts = seed.getJSONArray("accounts");
        notes = seed.getJSONArray("notes");
        applications = seed.getJSONArray("applications");
    }

    public JSONObject answer(String funcode, JSONObject body) {
        switch (funcode) {
            case "oprablebilqry": return operableBills(first(body, "cltBillQueryInpDto"));
            case "cancelabletrsqry": return cancelableApplications(first(body, "cltTrsCnlQueryInpDto"));
            case "replyabletrsqry": return replyableApplications(first(body, "replyCltBilInfoInpDto"));
            case "bilbackqry": return transfers(first(body, "bilbackInpDto"));
            case "bnkbilnegqry": return agreement(first(body, "qryHdr"));
            case "biltrsdetailqry": return applicationResults(first(body, "cltTrsDetailEdcInpDto"));
            case "billregister": return register(body);
            case "billdestruction": return destroy(body);
            case "endorsement": return submit(body, "BC07", "EndorseApplyX1", scene(body, "EndorseApplyX2"), null);
            case "collateral": return submit(body, "BC11", "CollateralApplyX1", scene(body, "CollateralApplyX2"), null);
            case "presentation": return submit(body, "BC13", "PresentationApplyX1", scene(body, "PresentationApplyX2"), "acp");
            case "discount": return submit(body, "BC08", "DiscountApplyX1", first(body, "DiscountApplyX2"), null);
            case "combusreply": return reply(body);
            case "combuscancel": return cancel(body);
            default: throw new Refusal("EBN0000", "unsupported funcode " + funcode);
        }
    }

    private JSONObject operableBills(JSONObject in) {
        String busCod = in.getString("busCod");
        List<JSONObject> found = select(notes, note -> !note.getBooleanValue("destroyed")
                && in.getString("cltEac").equals(note.getString("holder"))
                && (isEmpty(in.getString("bilNbr")) || isNote(note, in))
                && (isEmpty(busCod) || isFree(note) && allows(note, busCod)));
        JSONArray out = new JSONArray();
        for (JSONObject note : page(found, in)) {
            List<JSONObject> earlier = select(applications, app -> app.getString("innNbr").equals(note.getString("innNbr")));
            JSONObject info = new JSONObject();
            info.put("innNbr", note.getString("innNbr"));
            info.put("busCod", isEmpty(busCod) ? "" : busCod);
            info.put("busSeq", earlier.isEmpty() ? "" : earlier.get(earlier.size() - 1).getString("busSeq"));
            out.add(new JSONObject().fluentPut("cltBilInfoDto", info).fluentPut("billFrontInfoEdcDto", note.get("front")));
        }
        return paged(new JSONObject().fluentPut("cltBillQueryOutDto", out), found, in);
    }

    /**
     * Revocation is open only to the drawer of a note that has never been transferred.
     */
    private boolean allows(JSONObject note, String busCod) {
        return !"BC19".equals(busCod) || note.getJSONArray("history").isEmpty()
                && note.getString("holder").equals(front(note, "drwAcc"));
    }

    private JSONObject cancelableApplications(JSONObject in) {
        JSONArray out = new JSONArray();
        for (JSONObject app : select(applications, app -> "P".equals(app.getString("state"))
                && in.getString("cltEac").equals(app.getString("applicant")) && isNote(note(app), in))) {
            JSONObject info = new JSONObject();
            info.put("innNbr", app.getString("innNbr"));
            info.put("busCod", app.getString("busCod"));
            info.put("busSeq", app.getString("busSeq"));
            out.add(new JSONObject().fluentPut("cltTrsApplyInfoDto", info));
        }
        return new JSONObject().fluentPut("cltTrsCnlQueryOutDto", out);
    }

    private JSONObject replyableApplications(JSONObject in) {
        String bilTyp = in.getString("bilTyp");
        List<JSONObject> found = select(applications, app -> "P".equals(app.getString("state"))
                && in.getString("cltEac").equals(app.getString("counterparty"))
                && in.getString("busCod").equals(app.getString("busCod"))
                && (isEmpty(bilTyp) || bilTyp.equals(front(note(app), "bilTyp"))));
        JSONArray out = new JSONArray();
        for (JSONObject app : page(found, in)) {
            JSONObject info = new JSONObject();
            info.put("opcEac", app.getString("applicant"));
            info.put("opcNam", accountField(app.getString("applicant"), "accNam"));
            info.put("opcBdn", accountField(app.getString("applicant"), "bnkNam"));
            info.put("busSeq", app.getString("busSeq"));
            info.put("innNbr", app.getString("innNbr"));
            info.put("prdIst", app.getString("prdIst"));
            info.put("busCod", app.getString("busCod"));
            out.add(new JSONObject().fluentPut("billFrontInfoEdcDto", note(app).get("front")).fluentPut("cltTrsReplyInfoDto", info));
        }
        return paged(new JSONObject().fluentPut("replyCltBilInfoOutDto", out), found, in);
    }

    private JSONObject transfers(JSONObject in) {
        JSONObject note = findNote(in.getString("bilNbr"), in.getString("bilSbs"), in.getString("bilSbe"));
        if (note == null) {
            throw new Refusal("EBN0001", "no note " + in.getString("bilNbr"));
        }
        return new JSONObject().fluentPut("bilbackOutDto", note.getJSONArray("history"));
    }

    private JSONObject agreement(JSONObject qryHdr) {
        JSONObject account = account(qryHdr.getString("oprAcc"));
        if (account == null) {
            throw new Refusal("EBN0001", "no account " + qryHdr.getString("oprAcc"));
        }
        String responseParam = JSON.toJSONString(new JSONObject().fluentPut("agrNbr", account.getString("agrNbr")));
        JSONArray out = new JSONArray();
        out.add(new JSONObject().fluentPut("responseParam", responseParam));
        return new JSONObject().fluentPut("comQryZ1", out);
    }

    private JSONObject applicationResults(JSONObject in) {
        JSONArray out = new JSONArray();
        for (JSONObject app : select(applications, app -> in.getString("bchKey").equals(app.getString("cnlRef"))
                && in.getString("cltEac").equals(app.getString("applicant")))) {
            JSONObject record = new JSONObject();
            record.put("bchKey", app.getString("cnlRef"));
            record.put("trsSts", app.getString("state"));
            record.put("rjcCod", app.getString("rjcCod"));
            record.put("rjcRsn", app.getString("rjcRsn"));
            record.put("bilNbr", note(app) == null ? null : front(note(app), "bilNbr"));
            out.add(record);
        }
        return new JSONObject().fluentPut("cltTrsDetailEdcOutDto", out);
    }

    /**
     * Issues a note held by the drawer and opens its delivery (BC03) to the payee.
     */
    private JSONObject register(JSONObject body) {
        JSONObject apply = first(body, "RegisterApplyX1");
        JSONObject front = new JSONObject(scene(body, "RegisterApplyX2"));
        String drawer = apply.getString("appEac");
        JSONObject account = account(drawer);
        JSONObject note = null;
        if (account != null && account.getString("agrNbr").equals(front.remove("agrNbr"))) {
            front.remove("cltRef");
            front.put("bilNbr", String.format("5%s%s%09d", front.getString("drwBrd"), front.getString("isuDat"), notes.size() + 1));
            front.put("divFlg", "N");
            front.put("bilSbs", ZERO_RANGE);
            front.put("bilSbe", ZERO_RANGE);
            front.put("bilSts", "CS01");
            front.put("trdSts", "TF0101");
            note = new JSONObject().fluentPut("innNbr", nextId("N", notes)).fluentPut("holder", drawer)
                    .fluentPut("history", new JSONArray()).fluentPut("front", front);
            notes.add(note);
        }
        JSONObject app = open("BC03", operation(body), drawer, note, front.getString("pyeAcc"), front.getString("pyeAcn"));
        return result(app, "batchBusOprZ1");
    }

    private JSONObject destroy(JSONObject body) {
        JSONObject apply = first(body, "DestructionApplyX1");
        JSONObject destruction = scene(body, "DestructionApplyX2");
        String drawer = apply.getString("appEac");
        JSONObject note = find(notes, n -> !n.getBooleanValue("destroyed")
                && n.getString("innNbr").equals(destruction.getString("innNbr"))
                && front(n, "bilNbr").equals(destruction.getString("bilNbr")));
        JSONObject app = record("BC19", operation(body), drawer, note);
        if (note != null && drawer.equals(note.getString("holder")) && isFree(note) && allows(note, "BC19")) {
            note.put("destroyed", true);
            app.put("state", "S");
        } else {
            refuse(app, "EBN0002", "the note cannot be revoked");
        }
        return result(app, "batchBusOprZ1");
    }

    /**
     * Opens an application on the note the scene names, for the counterparty the applying block
     * names (opcEac, else the bank number opcBrd), or for the acceptor when counterpartyPrefix is
     * "acp".
     */
    private JSONObject submit(JSONObject body, String busCod, String applyName, JSONObject scene, String counterpartyPrefix) {
        JSONObject apply = first(body, applyName);
        JSONObject note = findNote(scene.getString("bilNbr"), scene.getString("bilSbs"), scene.getString("bilSbe"));
        String counterparty;
        String counterpartyName;
        if (counterpartyPrefix != null) {
            counterparty = note == null ? null : front(note, counterpartyPrefix + "Acc");
            counterpartyName = note == null ? null : front(note, counterpartyPrefix + "Acn");
        } else {
            counterparty = isEmpty(apply.getString("opcEac")) ? apply.getString("opcBrd") : apply.getString("opcEac");
            counterpartyName = apply.getString("opcNam");
        }
        JSONObject app = open(busCod, operation(body), apply.getString("appEac"), note, counterparty, counterpartyName);
        return result(app, body.containsKey("busOprX1") ? "busOprZ1" : "batchBusOprZ1");
    }

    private JSONObject reply(JSONObject body) {
        JSONObject answer = first(body, "ComReplyBchX1");
        JSONObject detail = scene(body, "ComReplyDtlX1");
        String replier = answer.getString("cltEac");
        JSONObject app = find(applications, a -> a.getString("busSeq").equals(detail.getString("busSeq")));
        JSONObject record = record(detail.getString("busCod"), operation(body), replier, app == null ? null : note(app));
        if (app == null || !"P".equals(app.getString("state")) || !replier.equals(app.getString("counterparty"))) {
            return result(refuse(record, "EBN0003", "no open application for this account"), "batchBusOprZ1");
        }
        if ("SU00".equals(answer.getString("ansCod"))) {
            transfer(note(app), app);
        } else if ("SU01".equals(answer.getString("ansCod"))) {
            refuse(app, "SU01", detail.getString("rfsTxt"));
        } else {
            return result(refuse(record, "EBN0004", "unknown answer " + answer.getString("ansCod")), "batchBusOprZ1");
        }
        record.put("state", "S");
        return result(record, "batchBusOprZ1");
    }

    private JSONObject cancel(JSONObject body) {
        JSONObject apply = scene(body, "BusinessCancelApplyX1");
        JSONObject withdrawal = scene(body, "BusinessCancelApplyX2");
        String applicant = apply.getString("appEac");
        JSONObject app = find(applications, a -> "P".equals(a.getString("state")) && applicant.equals(a.getString("applicant"))
                && a.getString("busSeq").equals(withdrawal.getString("orgBus")));
        JSONObject record = record(withdrawal.getString("busCod"), operation(body), applicant, app == null ? null : note(app));
        if (app == null) {
            return result(refuse(record, "EBN0003", "no open application to withdraw"), "batchBusOprZ1");
        }
        refuse(app, "EBN0005", "withdrawn by the applicant");
        record.put("state", "S");
        return result(record, "batchBusOprZ1");
    }

    /**
     * A new application, refused when the applicant does not hold the note or the note is in
     * another open application; a counterparty that is not an account here signs at once.
     */
    private JSONObject open(String busCod, JSONObject operation, String applicant, JSONObject note, String counterparty, String counterpartyName) {
        JSONObject app = record(busCod, operation, applicant, note);
        app.put("counterparty", counterparty);
        app.put("counterpartyName", counterpartyName);
        if (note == null || !applicant.equals(note.getString("holder")) || !isFree(note)) {
            return refuse(app, "EBN0002", "the note is not held by the applicant or not free");
        }
        app.put("state", "P");
        if (account(counterparty) == null) {
            transfer(note, app);
        }
        return app;
    }

    private JSONObject record(String busCod, JSONObject operation, String applicant, JSONObject note) {
        JSONObject app = new JSONObject();
        app.put("busSeq", nextId("B", applications));
        app.put("busCod", busCod);
        app.put("cnlRef", operation.getString("cnlRef"));
        app.put("prdIst", operation.getString("flwCod"));
        app.put("applicant", applicant);
        app.put("innNbr", note == null ? "" : note.getString("innNbr"));
        app.put("busDat", operation.getString("oprDat"));
        applications.add(app);
        return app;
    }

    private static JSONObject refuse(JSONObject app, String code, String reason) {
        app.put("state", "F");
        app.put("rjcCod", code);
        app.put("rjcRsn", reason);
        return app;
    }

    /**
     * Signs the application: the note goes to the counterparty and the transfer joins its history.
     */
    private void transfer(JSONObject note, JSONObject app) {
        JSONObject side = new JSONObject();
        side.put("busCod", app.getString("busCod"));
        side.put("busDat", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        side.put("appNam", accountField(app.getString("applicant"), "accNam"));
        side.put("appEac", app.getString("applicant"));
        side.put("appBdn", accountField(app.getString("applicant"), "bnkNam"));
        side.put("opcNam", app.getString("counterpartyName"));
        side.put("opcEac", app.getString("counterparty"));
        side.put("opcBdn", accountField(app.getString("counterparty"), "bnkNam"));
        side.put("bilTrf", front(note, "bilTrf"));
        note.getJSONArray("history").add(side);
        note.put("holder", app.getString("counterparty"));
        app.put("state", "S");
    }

    private static JSONObject result(JSONObject app, String name) {
        JSONObject row = new JSONObject();
        row.put("bchSts", app.getString("state"));
        row.put("rjcCod", "F".equals(app.getString("state")) ? app.getString("rjcCod") : "");
        row.put("rjcRsn", "F".equals(app.getString("state")) ? app.getString("rjcRsn") : "");
        JSONArray rows = new JSONArray();
        rows.add(row);
        return new JSONObject().fluentPut(name, rows);
    }

    /**
     * The rows of the requested page (pageSize and pageNum, 1-based).
     */
    private static List<JSONObject> page(List<JSONObject> rows, JSONObject in) {
        int size = pageSize(rows, in);
        int from = Math.min((Math.max(in.getIntValue("pageNum"), 1) - 1) * size, rows.size());
        return rows.subList(from, Math.min(from + size, rows.size()));
    }

    /**
     * Adds srchPageZ1 with the number of pages the rows fill.
     */
    private static JSONObject paged(JSONObject body, List<JSONObject> rows, JSONObject in) {
        int size = pageSize(rows, in);
        JSONArray pages = new JSONArray();
        pages.add(new JSONObject().fluentPut("pages", String.valueOf((rows.size() + size - 1) / size)));
        return body.fluentPut("srchPageZ1", pages);
    }

    /**
     * The requested page size, or all rows on one page when none is asked for.
     */
    private static int pageSize(List<JSONObject> rows, JSONObject in) {
        return in.getIntValue("pageSize") > 0 ? in.getIntValue("pageSize") : Math.max(rows.size(), 1);
    }

    private boolean isFree(JSONObject note) {
        return select(applications, app -> "P".equals(app.getString("state"))
                && app.getString("innNbr").equals(note.getString("innNbr"))).isEmpty();
    }

    private static boolean isNote(JSONObject note, JSONObject in) {
        return note != null && in.getString("bilNbr").equals(front(note, "bilNbr"))
                && in.getString("bilSbs").equals(front(note, "bilSbs")) && in.getString("bilSbe").equals(front(note, "bilSbe"));
    }

    private JSONObject findNote(String bilNbr, String bilSbs, String bilSbe) {
        JSONObject in = new JSONObject().fluentPut("bilNbr", bilNbr).fluentPut("bilSbs", bilSbs).fluentPut("bilSbe", bilSbe);
        return find(notes, note -> !note.getBooleanValue("destroyed") && isNote(note, in));
    }

    private JSONObject note(JSONObject app) {
        return find(notes, note -> note.getString("innNbr").equals(app.getString("innNbr")));
    }

    private JSONObject account(String accNo) {
        return find(accounts, account -> account.getString("accNo").equals(accNo));
    }

    private String accountField(String accNo, String field) {
        JSONObject account = account(accNo);
        return account == null ? "" : account.getString(field);
    }

    private static String front(JSONObject note, String field) {
        return note.getJSONObject("front").getString(field);
    }

    private static String nextId(String prefix, JSONArray rows) {
        return String.format("%s%06d", prefix, rows.size() + 1);
    }

    private static JSONObject find(JSONArray rows, Predicate<JSONObject> test) {
        List<JSONObject> found = select(rows, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> select(JSONArray rows, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (test.test(rows.getJSONObject(i))) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject first(JSONObject body, String name) {
        JSONArray rows = body.getJSONArray(name);
        if (rows == null || rows.isEmpty()) {
            throw new Refusal("EBN0006", "missing " + name);
        }
        return rows.getJSONObject(0);
    }

    private static JSONObject scene(JSONObject body, String name) {
        return first(first(body, "batchDetail").getJSONObject("sceneDataMap"), name);
    }

    private static JSONObject operation(JSONObject body) {
        return first(body, body.containsKey("busOprX1") ? "busOprX1" : "batchBusOprX1");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
