/*
 * Gives the bank client its SM2 and SM4 primitives as static byte-array methods that keep no state
 * between calls beyond two constants. The signer builds SM2 domain parameters from the shared
 * curve on every call. Both SM4 directions go through one private helper that differs only in
 * cipher mode, and each call gets a new Cipher, so no cipher state is shared between threads.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM2 signing with SM3 and the SM4 cipher, on BouncyCastle. Failures come back unchecked.
 */
public class DCCryptor {
    /**
     * Curve parameters are looked up once and reused by every signature.
     */
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    /**
     * The provider instance is handed straight to Cipher.getInstance, so it never has to be
     * registered with java.security.Security.
     */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /**
     * Signs msg with the 32-byte private scalar and the user id; the result is r||s, 64 bytes.
     */
    public static byte[] CMBSM2SignWithSM3(byte[] id, byte[] privateKey, byte[] msg) {
        try {
            ECDomainParameters domain = new ECDomainParameters(SM2_CURVE.getCurve(), SM2_CURVE.getG(),
                    SM2_CURVE.getN(), SM2_CURVE.getH());
            // Signum 1 reads the key bytes as unsigned, so a scalar whose first byte has the high
            // bit set is not taken as negative.
            ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, privateKey), domain);
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            // A fresh SecureRandom supplies the per-signature nonce, so two signatures over the
            // same message differ. The id is mixed into the SM2 digest, so the bank must verify
            // with the same id.
            signer.init(true, new ParametersWithID(new ParametersWithRandom(key, new SecureRandom()), id));
            signer.update(msg, 0, msg.length);
            return signer.generateSignature();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static byte[] CMBSM4EncryptWithCBC(byte[] key, byte[] iv, byte[] data) {
        return sm4(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] CMBSM4DecryptWithCBC(byte[] key, byte[] iv, byte[] data) {
        return sm4(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] sm4(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            // PKCS7 padding makes the ciphertext a whole number of 16-byte SM4 blocks. A wrong key
            // on decrypt usually fails the padding check and surfaces as the wrapped exception.
            Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", PROVIDER);
            // SM4 takes a 16-byte key, and CBC needs a 16-byte IV; other lengths make init throw.
            cipher.init(mode, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
