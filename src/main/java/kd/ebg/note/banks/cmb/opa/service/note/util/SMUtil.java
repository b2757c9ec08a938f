/*
 * Signs content with SM2 over SM3 and encrypts or decrypts it with SM4 in CBC mode, handing the
 * cryptography to DCCryptor. Keys are read from GetStore on every call: the user private key, the
 * platform private key or the symmetric key. The private keys are Base64-decoded, while the
 * symmetric key's UTF-8 bytes are used directly. One 16-byte value derived from the login-name
 * bank parameter serves both as signer ID and as CBC IV, so sender and receiver must agree on that
 * parameter. Signatures and ciphertext are returned as Base64.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Security;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SMUtil {
    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
    private static String getAES_KEY_NULL_MSG(){
        return ResManager.loadKDString("对称密钥文件内容为空。", "SMUtil_0", "ebg-note-banks-cmb-opa");
    }
    private static String getPLAT_KEY_NULL_MSG(){
        return ResManager.loadKDString("平台密钥文件内容为空。", "SMUtil_1", "ebg-note-banks-cmb-opa");
    }
    private static String getUSER_KEY_NULL_MSG(){
        return ResManager.loadKDString("用户私钥文件内容为空。", "SMUtil_2", "ebg-note-banks-cmb-opa");
    }

    /**
     * The empty-key check throws inside the try, so that exception is caught and wrapped again
     * like any other failure.
     */
    public static String signUser(String content) {
        try {
            String privkey = GetStore.getRSA();
            if (StringUtils.isEmpty(privkey)) throw EBExceiptionUtil.serviceException(getUSER_KEY_NULL_MSG());
            byte[] signature1 = DCCryptor.CMBSM2SignWithSM3(getID_IV(), Base64.decode(privkey), content.getBytes("UTF-8"));
            return Base64.encode(signature1);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Same flow as signUser, but with the platform private key.
     */
    public static String signKingdee(String content) {
        try {
            String privkey = GetStore.getPlateFormRSA();
            if (StringUtils.isEmpty(privkey)) throw EBExceiptionUtil.serviceException(getPLAT_KEY_NULL_MSG());
            byte[] signature1 = DCCryptor.CMBSM2SignWithSM3(getID_IV(), Base64.decode(privkey), content.getBytes("UTF-8"));
            return Base64.encode(signature1);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
    
    public static String encrypt(String content) {
        try {
            String key = GetStore.getAES();
            if (StringUtils.isEmpty(key)) throw EBExceiptionUtil.serviceException(getAES_KEY_NULL_MSG());
            // The UTF-8 bytes of the key string are the SM4 key, so that string must give the 16
            // bytes SM4 expects.
            byte[] enInput = DCCryptor.CMBSM4EncryptWithCBC(key.getBytes("UTF-8"), getID_IV(), content.getBytes("UTF-8"));
            return Base64.encode(enInput);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Reverses encrypt: Base64-decodes the content, decrypts it with the same key and
     * login-derived IV, and reads the plaintext as UTF-8.
     */
    public static String deCipher(String content) {
        String key = GetStore.getAES();
        if (StringUtils.isEmpty(key)) throw EBExceiptionUtil.serviceException(getAES_KEY_NULL_MSG());
        byte[] bytes = new byte[0];
        try {
            bytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("encoding error");
        }
        return StringUtils.byteToString(
                DCCryptor.CMBSM4DecryptWithCBC(bytes, getID_IV(), Base64.decode(content)),
                Charset.forName("UTF-8"));
    }


    // Login name right-padded with zeros and cut to 16 bytes, used as user ID / IV
    private static byte[] getID_IV() throws EBServiceException {
        String uid = RequestContextUtils.getBankParameterValue("lgnnam");

        // Example: login name ABC becomes ABC0000000000000. The result is 16 bytes only when the
        // first 16 characters are ASCII.
        String userid = uid + "0000000000000000";
        byte[] bytes = new byte[0];
        try {
            bytes = userid.substring(0, 16).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException("encoding error");
        }
        return bytes;
    }
}
