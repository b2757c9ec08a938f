package kd.ebg.note.banks.cmb.opa.service.note.util;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * Key material from the bank login parameters. With sign_type SM the user key is the SM2 private
 * scalar and the symmetric key the 16-character SM4 key; otherwise an RSA PKCS8 key and a
 * 32-character AES key. All keys except the symmetric ones are Base64 text.
 */
public class GetStore {
    /**
     * This is read on every call, so each key follows the sign_type of the current request. Any
     * value other than SM, in any case, selects RSA and AES.
     */
    private static boolean isSM() {
        return "SM".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("sign_type"));
    }

    public static String getRSA() {
        return RequestContextUtils.getBankParameterValue(isSM() ? "user_sm2_private_key" : "user_private_key");
    }

    public static String getAES() {
        return RequestContextUtils.getBankParameterValue(isSM() ? "sm4_key" : "aes_key");
    }

    public static String getPlateFormRSA() {
        return RequestContextUtils.getBankParameterValue("platform_private_key");
    }

    public static String getBank() {
        return RequestContextUtils.getBankParameterValue("bank_public_key");
    }
}
