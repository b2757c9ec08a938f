// Stand-in for the host platform: a receivable note the host hands to the plug-in.
package kd.ebg.note.common.model;

public class NoteReceivableInfo extends NoteInfo {
    private String subRange;
    private String bankRefKey;
    private String otherInfo;
    private String explanation;
    private String disCountRate;
    private String discountType;
    private String increaseRate;

    public String getSubRange() { return subRange; }
    public void setSubRange(String subRange) { this.subRange = subRange; }

    public String getBankRefKey() { return bankRefKey; }
    public void setBankRefKey(String bankRefKey) { this.bankRefKey = bankRefKey; }

    public String getOtherInfo() { return otherInfo; }
    public void setOtherInfo(String otherInfo) { this.otherInfo = otherInfo; }

    public String getExplanation() { return explanation; }
    public void setExplanation(String explanation) { this.explanation = explanation; }

    public String getDisCountRate() { return disCountRate; }
    public void setDisCountRate(String disCountRate) { this.disCountRate = disCountRate; }

    public String getDiscountType() { return discountType; }
    public void setDiscountType(String discountType) { this.discountType = discountType; }

    public String getIncreaseRate() { return increaseRate; }
    public void setIncreaseRate(String increaseRate) { this.increaseRate = increaseRate; }
}
