/*
 * Defines the configurable properties for this bank connection: a required cloud-mode choice (SAAS
 * or NORMAL), a per-account business mode and an optional per-account login id. The cloud mode's
 * default comes from the ebg.server.type system property. Static helpers read the current values,
 * and getAllPropertyConfigItems adds the three items to the base class's additional items.
 */
package kd.ebg.note.banks.cmb.opa.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig{
    public static final String CLOUD_TYPE="CLOUD_TYPE";
    public static final String CLOUD_TYPE_S="SAAS";
    public static final String CLOUD_TYPE_N="NORMAL";
    public static final String cmb_opa_S4001_busmod="cmb_opa_S4001_busmod";
    private  static final String NOTE_BANKS_LOGIN_ID = "NOTE_BANKS_LOGIN_ID";
    static String cloudType;

    static {
        // Static initializers run in textual order, so this block sets cloudType before
        // cloud_type's defaultValues reads it; moved below, the default would be null.
        String serverType = System.getProperty("ebg.server.type");
        // Only the exact value "private" selects NORMAL; a missing property (null) or any other
        // value gives SAAS.
        if ("private".equals(serverType)) {
            cloudType = "NORMAL";
        }else {
            cloudType = "SAAS";
        }
    }

    private static final PropertyConfigItem cloud_type= PropertyConfigItem.builder()
            .key(CLOUD_TYPE)
            .name(ResManager.loadKDString("招商云直联模式","BankBusinessConfig_0", "ebg-note-banks-cmb-opa"))
            .desc(ResManager.loadKDString("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本。", "BankBusinessConfig_1", "ebg-note-banks-cmb-opa"))
            .sourceValues(Lists.newArrayList(CLOUD_TYPE_S,CLOUD_TYPE_N))
            .defaultValues(Lists.newArrayList(cloudType))
            .mustInput(true)
            .build();




    private static final PropertyConfigItem BUSMOD = PropertyConfigItem.builder()
            .key(cmb_opa_S4001_busmod)
            .isAccNo(true)
            .build();


    private static final PropertyConfigItem CMBOPA_NOTE_BANK_LOGIN_ID = PropertyConfigItem.builder()
                .key(NOTE_BANKS_LOGIN_ID)
                .mustInput(false)
                .isAccNo(true)
                .build();

    @Override
    public String getBankVersionID() {
        return "CMB_OPA";
    }

    /**
     * The item is flagged isAccNo, so its value is looked up per account number.
     */
    public static String getBusMod(String accNo){
        return BUSMOD.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 返回此类对象描述
     */
    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_2", "ebg-note-banks-cmb-opa");
    }


    public static boolean isSaasCloud() {
        // The compare ignores case, so a stored "saas" also counts as SaaS.
        return CLOUD_TYPE_S.equalsIgnoreCase( cloud_type.getCurrentValue());
    }

    public static boolean isPreCloud() {
        return "PRE".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    /**
     * 重写自助配置类接口
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // addAll changes the returned list, so the base method must return a modifiable list.
        List<PropertyConfigItem> list =getBankAddtionalPropertyConfigItems();
        list.addAll( Lists.newArrayList(cloud_type,BUSMOD, CMBOPA_NOTE_BANK_LOGIN_ID));

        return list;
    }
}
