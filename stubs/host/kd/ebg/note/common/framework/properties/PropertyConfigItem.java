// Stand-in for the host platform: one bank setting. The host stores the values it reads from its
// settings file, globally or per account, and the plug-in reads them back here.
package kd.ebg.note.common.framework.properties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyConfigItem {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();
    private String key;
    private String name;
    private String desc;
    private List<String> sourceValues;
    private List<String> defaultValues;
    private boolean mustInput;
    private boolean accNo;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Stores a value for the key; objectID is the account for account-level items, else null.
     */
    public static void storeValue(String key, String objectID, String value) {
        VALUES.put(objectID == null ? key : key + "@" + objectID, value);
    }

    public static void clearValues() {
        VALUES.clear();
    }

    public String getCurrentValue() {
        String value = VALUES.get(key);
        if (value == null && defaultValues != null && !defaultValues.isEmpty()) {
            return defaultValues.get(0);
        }
        return value;
    }

    public String getCurrentValueWithObjectID(String objectID) {
        return VALUES.get(key + "@" + objectID);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isAccNo() {
        return accNo;
    }

    public static class Builder {
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder isAccNo(boolean accNo) {
            item.accNo = accNo;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
