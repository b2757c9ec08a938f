// The start: plays the host platform's part for one job, which the real host cannot do here. It
// reads the settings (bank URL, login parameters and keys, cloud mode, business mode per account)
// and a job file, picks the pretreat whose match takes the notes, asks it for the operation's
// class ("not supported" when there is none), puts sequence ids on the notes, configures the
// connection, then calls doBiz and the query class's doBiz, and prints the notes or the list.
//   usage: NoteHost <settings.json> <job.json> [name=value ...]
// A name=value pair replaces a setting: url, charset, a bank parameter, or a config item
// (CLOUD_TYPE, or cmb_opa_S4001_busmod@<account>).
package notehost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.CMB_OPA_BankSeqIDCreator;
import kd.ebg.note.banks.cmb.opa.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.OldNotePayablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.OldNoteReceivablePretreatImpl;
import kd.ebg.note.banks.cmb.opa.service.note.detail.NoteDetailPretreat;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequestBody;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteHost {
    /**
     * Expects the settings path first, the job path second and override pairs after them. Every
     * argument is read inside the try, so too few arguments also end in the error line and exit
     * status 1.
     */
    public static void main(String[] args) throws Exception {
        try {
            // With exactly two arguments, copyOfRange(args, 2, 2) gives an empty array, so run
            // applies no overrides.
            Object result = run(read(args[0]), read(args[1]), Arrays.copyOfRange(args, 2, args.length));
            System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat));
        } catch (Exception e) {
            // Every failure ends here, whether in reading, parsing, dispatch or the bank calls.
            // Only the message goes to standard output, not the stack trace, and the process exits
            // with status 1.
            System.out.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    public static JSONObject read(String path) throws Exception {
        // The file is always decoded as UTF-8; the settings' charset is only handed to the bank
        // parameters and plays no part in this read.
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * Runs one job and returns what main prints; an operation the plug-in offers no class for
     * throws UnsupportedOperationException.
     */
    public static Object run(JSONObject settings, JSONObject job, String... overrides) throws Exception {
        // Both bankParameters and config must be present. Each is iterated below without a check,
        // so a missing one ends in NullPointerException.
        JSONObject parameters = settings.getJSONObject("bankParameters");
        JSONObject config = settings.getJSONObject("config");
        for (String override : overrides) {
            // The pair is split at the first '=', so a value may itself contain '='. A pair with
            // no '=' gives indexOf -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            String name = override.substring(0, override.indexOf('='));
            String value = override.substring(override.indexOf('=') + 1);
            // The pair goes to the top-level settings for url and charset. Otherwise it replaces a
            // bank parameter only if that name already exists there. Any other name, known or new,
            // goes into config. So cltNbr=123 replaces cltNbr only if bankParameters already has
            // it; if not, it lands in config.
            boolean top = "url".equals(name) || "charset".equals(name);
            (top ? settings : parameters.containsKey(name) ? parameters : config).put(name, value);
        }
        Map<String, String> parameterValues = new LinkedHashMap<>();
        // String.valueOf turns a JSON null into the text "null", which is then passed on as the
        // parameter's value.
        parameters.forEach((name, value) -> parameterValues.put(name, String.valueOf(value)));
        RequestContextUtils.setBankParameters(parameterValues, settings.getString("charset"));
        // Values from a previous run in the same JVM are cleared before this run's config is
        // stored, since run may be called more than once.
        PropertyConfigItem.clearValues();
        config.forEach((name, value) -> {
            // The name is split at the first '@'. "cmb_opa_S4001_busmod@12345" stores key
            // cmb_opa_S4001_busmod for account 12345, and any further '@' stays in the account
            // part. A name without '@' is stored with a null account.
            String[] keyAndAccount = name.split("@", 2);
            PropertyConfigItem.storeValue(keyAndAccount[0], keyAndAccount.length > 1 ? keyAndAccount[1] : null, String.valueOf(value));
        });
        String url = settings.getString("url");
        // The account is read for every job type; a config job ignores it, and a missing account
        // gives null.
        BankAcnt acnt = job.getObject("account", BankAcnt.class);
        String operation = job.getString("operation");
        // A job without a type makes the switch on a null string throw NullPointerException, which
        // main reports.
        switch (job.getString("type")) {
            case "config": return config(job.getJSONArray("accounts"));
            case "payable": return payable(url, acnt, operation, job.getJSONArray("notes").toJavaList(NotePayableInfo.class));
            case "receivable": return receivable(url, acnt, operation, job.getJSONArray("notes").toJavaList(NoteReceivableInfo.class));
            case "detail": return detail(url, acnt, operation, job.getObject("query", NoteDetailRequestBody.class));
            default: throw new IllegalArgumentException("unknown job type " + job.getString("type"));
        }
    }

    /**
     * Prints each item of BankBusinessConfig with its key and name. An account-bound item also
     * gets one value per listed account, and any other item gets its single current value. Here
     * url, account and operation play no part.
     */
    private static List<JSONObject> config(JSONArray accounts) {
        List<JSONObject> items = new ArrayList<>();
        for (PropertyConfigItem item : new BankBusinessConfig().getAllPropertyConfigItems()) {
            // new JSONObject(true) keeps insertion order, so key, name and value print in that
            // order.
            JSONObject printed = new JSONObject(true).fluentPut("key", item.getKey()).fluentPut("name", item.getName());
            if (item.isAccNo()) {
                JSONObject values = new JSONObject(true);
                for (Object account : accounts) {
                    values.put(account.toString(), item.getCurrentValueWithObjectID(account.toString()));
                }
                printed.put("values", values);
            } else {
                printed.put("value", item.getCurrentValue());
            }
            items.add(printed);
        }
        return items;
    }

    private static List<NotePayableInfo> payable(String url, BankAcnt acnt, String operation, List<NotePayableInfo> notes) throws Exception {
        AbstractNotePayablePretreatImpl pretreat = new NotePayablePretreatImpl();
        // Only the first note chooses between the two pretreats, and the rest follow that choice.
        // An empty notes list throws IndexOutOfBoundsException here, before anything is sent.
        if (!pretreat.match(notes.get(0))) {
            pretreat = new OldNotePayablePretreatImpl();
        }
        // Support is checked before sequence ids are assigned or any request is built, so an
        // unsupported operation sends nothing.
        String className = supported(pretreat.getImplClassName(operation), operation, pretreat);
        // Ids go on before packaging, because the packers read the bank batch id, for example to
        // build cnlRef and cltRef.
        putSequenceIds(notes);
        Map<String, List<NotePayableInfo>> packages = new LinkedHashMap<>();
        for (NotePayableInfo note : notes) {
            // Notes are grouped by package key in first-seen order, one request per group. For
            // example, keys A, B, A give two requests: [note1, note3] and [note2].
            packages.computeIfAbsent(pretreat.getPackageKey(operation, note), key -> new ArrayList<>()).add(note);
        }
        List<NotePayableInfo> answered = new ArrayList<>();
        for (List<NotePayableInfo> notesOfPackage : packages.values()) {
            BankNotePayableRequest request = new BankNotePayableRequest(acnt, notesOfPackage);
            // A fresh implementation is made for each package. The class named by the pretreat
            // must be loadable and have a public no-argument constructor.
            AbstractNotePayableImpl impl = (AbstractNotePayableImpl) Class.forName(className).newInstance();
            // The factory is configured and placed in the context before doBiz, so the
            // implementation's own settings, such as the form-urlencoded header, apply to its
            // send.
            connect(url, impl::configFactory);
            impl.doBiz(request);
            // Implementations that catch a failure to read the reply store it in the context
            // instead of throwing. This reports it and goes on to the query, whose answer is what
            // gets printed.
            reportAfterSend();
            IQueryNotePayable query = impl.defaultQueryClass().newInstance();
            // connect runs again for the query. It gives the query its own factory settings and
            // clears the stored after-send error, so a later report sees only new failures.
            connect(url, query::configFactory);
            answered.addAll(query.doBiz(request).getNotePayableInfos());
        }
        return answered;
    }

    /**
     * Follows the same steps as payable, with the receivable pretreats, request and query types.
     */
    private static List<NoteReceivableInfo> receivable(String url, BankAcnt acnt, String operation, List<NoteReceivableInfo> notes) throws Exception {
        AbstractNoteReceivablePretreatImpl pretreat = new NoteReceivablePretreatImpl();
        if (!pretreat.match(notes.get(0))) {
            pretreat = new OldNoteReceivablePretreatImpl();
        }
        String className = supported(pretreat.getImplClassName(operation), operation, pretreat);
        putSequenceIds(notes);
        Map<String, List<NoteReceivableInfo>> packages = new LinkedHashMap<>();
        for (NoteReceivableInfo note : notes) {
            packages.computeIfAbsent(pretreat.getPackageKey(operation, note), key -> new ArrayList<>()).add(note);
        }
        List<NoteReceivableInfo> answered = new ArrayList<>();
        for (List<NoteReceivableInfo> notesOfPackage : packages.values()) {
            BankNoteReceivableRequest request = new BankNoteReceivableRequest(acnt, notesOfPackage);
            AbstractNoteReceivableImpl impl = (AbstractNoteReceivableImpl) Class.forName(className).newInstance();
            connect(url, impl::configFactory);
            impl.doBiz(request);
            reportAfterSend();
            IQueryNoteReceivable query = impl.defaultQueryClass().newInstance();
            connect(url, query::configFactory);
            answered.addAll(query.doBiz(request).getNoteReceivableInfos());
        }
        return answered;
    }

    private static Object detail(String url, BankAcnt acnt, String query, NoteDetailRequestBody body) throws Exception {
        NoteDetailPretreat pretreat = new NoteDetailPretreat();
        NoteDetailRequest request = new NoteDetailRequest();
        request.setBody(body);
        // When the pretreat does not match the wrapped request, the class name is null and the
        // query is reported as unsupported. Unlike the payable and receivable paths, the details
        // come straight from doBiz, with no query step.
        String className = supported(pretreat.match(request) ? pretreat.getImplClassName(query) : null, query, pretreat);
        AbstractNoteDetailImpl impl = (AbstractNoteDetailImpl) Class.forName(className).newInstance();
        connect(url, impl::configFactory);
        return impl.doBiz(new BankNoteDetailRequest(acnt, body)).getDetails();
    }

    private static String supported(String className, String operation, Object pretreat) {
        if (className == null) {
            throw new UnsupportedOperationException(operation + " is not supported by " + pretreat.getClass().getSimpleName());
        }
        return className;
    }

    /**
     * One host batch id and one bank batch id for the job's notes, and a bank detail id for each.
     */
    private static void putSequenceIds(List<? extends NoteInfo> notes) {
        CMB_OPA_BankSeqIDCreator creator = new CMB_OPA_BankSeqIDCreator();
        // Every note of the job gets the same host batch id and bank batch id, even when grouping
        // later splits the notes into several requests. Only the detail id is drawn anew for each
        // note.
        String batchSeqId = Sequence.genSequence();
        String bankBatchSeqId = creator.getBankBatchSeqID();
        for (NoteInfo note : notes) {
            note.setBatchSeqId(batchSeqId);
            note.setBankBatchSeqId(bankBatchSeqId);
            note.setBankDetailSeqId(creator.getBankDetailSeqID());
        }
    }

    private static void connect(String url, Consumer<ConnectionFactory> configFactory) {
        // A new factory is made on each call, so settings from an earlier implementation never
        // carry over to the next one.
        ConnectionFactory factory = new ConnectionFactory(url);
        configFactory.accept(factory);
        EBContext.getContext().setConnectionFactory(factory);
        EBContext.getContext().setThrowableAfterSend(null);
    }

    private static void reportAfterSend() {
        Throwable error = EBContext.getContext().getThrowableAfterSend();
        if (error != null) {
            System.err.println("sent, but the reply could not be read: " + error.getMessage());
        }
    }
}
