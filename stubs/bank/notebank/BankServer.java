// Stand-in for the bank's note service, which cannot be had here: a small HTTP server on
// 127.0.0.1 that reads the plug-in's form (UID, FUNCODE, DATA, ALG, INSPLAT), decrypts DATA with
// the user's AES key (SM4 with ALG=SM), verifies the user's RSA signature (SM2 with ALG=SM) and,
// with INSPLAT, the platform's SM2 counter-signature; plain JSON DATA (PRE mode) is read as is.
// The Ledger answers; the reply goes back encrypted the way the request came. A request it cannot
// read gets plain JSON with ErrMsg.
//   usage: BankServer <port> [ledger.json]   (default ledger: stubs/bank/ledger.json)
package notebank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BankServer {
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
    private final HttpServer server;
    private final Ledger ledger;
    private final JSONObject users;
    private final String platformPublicKey;

    /**
     * A request the server cannot read; the message goes back as ErrMsg.
     */
    private static class Unreadable extends Exception {
        Unreadable(String message) {
            super(message);
        }
    }

    private BankServer(int port, JSONObject seed) throws IOException {
        ledger = new Ledger(seed);
        users = seed.getJSONObject("users");
        platformPublicKey = seed.getString("platformPublicKey");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BankServer start(int port, String ledgerPath) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(ledgerPath)), StandardCharsets.UTF_8);
        BankServer bank = new BankServer(port, JSON.parseObject(seed));
        bank.server.start();
        return bank;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BankServer bank = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/bank/ledger.json");
        System.out.println("bank stand-in listening on http://127.0.0.1:" + bank.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            synchronized (ledger) {
                reply = answer(exchange);
            }
        } catch (Unreadable e) {
            reply = JSON.toJSONString(new JSONObject().fluentPut("ErrMsg", e.getMessage()));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange) throws IOException, Unreadable {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || contentType == null
                || !contentType.startsWith("application/x-www-form-urlencoded")) {
            throw new Unreadable("expected a form POST, got " + exchange.getRequestMethod() + " " + contentType);
        }
        Map<String, String> form = readForm(exchange.getRequestBody());
        String uid = form.get("UID");
        JSONObject user = uid == null ? null : users.getJSONObject(uid);
        String data = form.get("DATA");
        if (user == null || data == null) {
            throw new Unreadable("unknown UID " + uid + " or no DATA");
        }
        boolean sm = "SM".equals(form.get("ALG"));
        boolean plain = data.startsWith("{");
        JSONObject message;
        if (plain) {
            message = JSON.parseObject(data);
        } else {
            message = JSON.parseObject(decrypt(data, user, uid, sm));
            verify(message, user, uid, sm, form.containsKey("INSPLAT"));
        }
        JSONObject head = message.getJSONObject("request").getJSONObject("head");
        String funcode = form.get("FUNCODE");
        JSONObject replyHead = new JSONObject().fluentPut("funcode", funcode).fluentPut("reqid", head.getString("reqid"));
        JSONObject body;
        try {
            body = ledger.answer(funcode, message.getJSONObject("request").getJSONObject("body"));
            replyHead.fluentPut("resultcode", "SUC0000").fluentPut("resultmsg", "");
        } catch (Ledger.Refusal e) {
            body = new JSONObject();
            replyHead.fluentPut("resultcode", e.code).fluentPut("resultmsg", e.getMessage());
        }
        JSONObject response = new JSONObject().fluentPut("head", replyHead).fluentPut("body", body);
        String text = JSON.toJSONString(new JSONObject().fluentPut("response", response));
        return plain ? text : encrypt(text, user, uid, sm);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * The login name right-padded with zeros to 16 bytes: the SM2 user id and the SM4 IV.
     */
    private static byte[] userId(String uid) {
        return Arrays.copyOf((uid + "0000000000000000").substring(0, 16).getBytes(StandardCharsets.UTF_8), 16);
    }

    private static Cipher cipher(int mode, JSONObject user, String uid, boolean sm) throws Exception {
        if (sm) {
            Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", PROVIDER);
            byte[] key = user.getString("sm4Key").getBytes(StandardCharsets.UTF_8);
            cipher.init(mode, new SecretKeySpec(key, "SM4"), new IvParameterSpec(userId(uid)));
            return cipher;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(user.getString("aesKey").getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private static String decrypt(String data, JSONObject user, String uid, boolean sm) throws Unreadable {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, user, uid, sm).doFinal(Base64.getDecoder().decode(data));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Unreadable("cannot decrypt DATA: " + e);
        }
    }

    private static String encrypt(String text, JSONObject user, String uid, boolean sm) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, user, uid, sm).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user signed the ordered JSON with the placeholder in sigdat; the platform, when INSPLAT
     * is sent, signed the user's signature text.
     */
    private void verify(JSONObject message, JSONObject user, String uid, boolean sm, boolean platform) throws Unreadable {
        JSONObject signature = message.getJSONObject("signature");
        String sigdat = signature.getString("sigdat");
        String platsigdat = (String) signature.remove("platsigdat");
        signature.put("sigdat", "__signature_sigdat__");
        byte[] signed = JSON.toJSONString(message, SerializerFeature.MapSortField, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        boolean valid;
        try {
            valid = sm ? verifySM2(user.getString("sm2PublicKey"), uid, signed, sigdat)
                    : verifyRSA(user.getString("rsaPublicKey"), signed, sigdat);
            if (valid && platform) {
                valid = platsigdat != null
                        && verifySM2(platformPublicKey, uid, sigdat.getBytes(StandardCharsets.UTF_8), platsigdat);
            }
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            throw new Unreadable(platform ? "bad user or platform signature" : "bad user signature");
        }
    }

    private static boolean verifyRSA(String publicKey, byte[] signed, String sign) throws Exception {
        Signature verifier = Signature.getInstance("SHA256WithRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        verifier.update(signed);
        return verifier.verify(Base64.getDecoder().decode(sign));
    }

    private static boolean verifySM2(String publicKey, String uid, byte[] signed, String sign) {
        ECDomainParameters domain = new ECDomainParameters(SM2_CURVE.getCurve(), SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());
        ECPublicKeyParameters key = new ECPublicKeyParameters(SM2_CURVE.getCurve().decodePoint(Base64.getDecoder().decode(publicKey)), domain);
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, new ParametersWithID(key, userId(uid)));
        verifier.update(signed, 0, signed.length);
        return verifier.verifySignature(Base64.getDecoder().decode(sign));
    }
}
