// Stand-in for the host platform: the base of a bank's settings class.
package kd.ebg.note.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

public abstract class BankPropertyConfig {
    public abstract String getBankVersionID();

    public abstract String getConfigDesc();

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    /**
     * The host's own items for every bank; this stand-in has none, so the list starts empty.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return new ArrayList<>();
    }
}
