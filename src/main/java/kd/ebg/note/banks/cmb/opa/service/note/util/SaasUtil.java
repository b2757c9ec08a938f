package kd.ebg.note.banks.cmb.opa.service.note.util;

import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;

public class SaasUtil {
    public static String getRnlRef(String bantchSeqId) {
        if (BankBusinessConfig.isSaasCloud()) {
            return "KINGDEE" + bantchSeqId;
        }
        return bantchSeqId;
    }
}
