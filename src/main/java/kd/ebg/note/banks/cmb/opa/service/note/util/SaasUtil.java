/*
 * Prefixes the batch sequence id with KINGDEE only when the SaaS cloud setting is on.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;

public class SaasUtil {
    public static String getCnlRef(String batchSeqId) {
        if (BankBusinessConfig.isSaasCloud()) {
            return "KINGDEE" + batchSeqId;
        }
        return batchSeqId;
    }
}
