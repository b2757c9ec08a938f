/*
 * Runs as a JUnit rule that starts a bank server from the ledger file before each test and stops
 * it after, so no test sees another's ledger changes. Tests pass a job name or an edited job
 * object to run, which reads the example settings and always points the url at this test's server.
 * The static helpers read note numbers, pull the plain request out of a PRE-mode form and build
 * replies in the decrypted shape.
 */
package notehost;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import notebank.BankServer;

import org.junit.rules.ExternalResource;

/**
 * A fresh bank stand-in for each test, and the example's job files run through the start against
 * it.
 */
public class Jobs extends ExternalResource {
    /**
     * Account numbers used as the two parties in the jobs.
     */
    public static final String A = "755912345610001";
    public static final String B = "755912345610002";
    /**
     * Note number the register job leaves in the ledger.
     */
    public static final String REGISTERED = "530858400001320261215000000008";
    private BankServer bank;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the server choose its port; getPort gives the real one for the url.
        bank = BankServer.start(0, "stubs/bank/ledger.json");
    }

    @Override
    protected void after() {
        bank.stop();
    }

    public static JSONObject job(String name) throws Exception {
        return NoteHost.read("example/jobs/" + name + ".json");
    }

    public <T> T run(String name, String... overrides) throws Exception {
        return run(job(name), overrides);
    }

    @SuppressWarnings("unchecked")
    public <T> T run(JSONObject job, String... overrides) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(overrides));
        // The url override goes first, ahead of the caller's own overrides.
        all.add(0, "url=http://127.0.0.1:" + bank.getPort() + "/");
        return (T) NoteHost.run(NoteHost.read("example/settings.json"), job, all.toArray(new String[0]));
    }

    /**
     * Sets the current thread up as the start does for a call in PRE mode, connected to the bank.
     */
    public void plainMode(Consumer<ConnectionFactory> configFactory) throws Exception {
        // Running the settings job with CLOUD_TYPE=PRE leaves the thread's request context in PRE
        // mode.
        run("01-settings", "CLOUD_TYPE=PRE");
        ConnectionFactory factory = new ConnectionFactory("http://127.0.0.1:" + bank.getPort() + "/");
        // The caller can add headers or other setup before the factory is installed for PostUtil
        // to use.
        configFactory.accept(factory);
        EBContext.getContext().setConnectionFactory(factory);
    }

    public static List<String> noteNos(List<Detail> details) {
        return details.stream().map(Detail::getNoteNo).collect(Collectors.toList());
    }

    /**
     * The request a PRE-mode form carries in DATA, as plain JSON.
     */
    public static JSONObject plainRequest(String form) throws Exception {
        // +5 skips "DATA=", and the value runs to the next "&". For example,
        // "FUNCODE=q&DATA=%7B...&X=1" yields "%7B...", which decodes to JSON starting with "{".
        String data = form.substring(form.indexOf("DATA=") + 5).split("&")[0];
        return JSONObject.parseObject(URLDecoder.decode(data, "UTF-8")).getJSONObject("request");
    }

    public static String reply(String code, String body) {
        // The result message is always "m", and body is inserted verbatim, so it must already be
        // JSON text.
        return "{\"response\":{\"head\":{\"resultcode\":\"" + code + "\",\"resultmsg\":\"m\"},\"body\":" + body + "}}";
    }
}
