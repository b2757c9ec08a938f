// Stand-in for the host platform: one earlier transfer in a note's endorsement chain.
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteSidesInfo {
    private String businessCode;
    private String businessDate;
    private String applicantName;
    private String applicantAccNo;
    private String applicantBankName;
    private String receiverName;
    private String receiverAccNo;
    private String receiverBankName;
    private String transferFlag;

    public String getBusinessCode() { return businessCode; }
    public void setBusinessCode(String businessCode) { this.businessCode = businessCode; }

    public String getBusinessDate() { return businessDate; }
    public void setBusinessDate(String businessDate) { this.businessDate = businessDate; }

    public String getApplicantName() { return applicantName; }
    public void setApplicantName(String applicantName) { this.applicantName = applicantName; }

    public String getApplicantAccNo() { return applicantAccNo; }
    public void setApplicantAccNo(String applicantAccNo) { this.applicantAccNo = applicantAccNo; }

    public String getApplicantBankName() { return applicantBankName; }
    public void setApplicantBankName(String applicantBankName) { this.applicantBankName = applicantBankName; }

    public String getReceiverName() { return receiverName; }
    public void setReceiverName(String receiverName) { this.receiverName = receiverName; }

    public String getReceiverAccNo() { return receiverAccNo; }
    public void setReceiverAccNo(String receiverAccNo) { this.receiverAccNo = receiverAccNo; }

    public String getReceiverBankName() { return receiverBankName; }
    public void setReceiverBankName(String receiverBankName) { this.receiverBankName = receiverBankName; }

    public String getTransferFlag() { return transferFlag; }
    public void setTransferFlag(String transferFlag) { this.transferFlag = transferFlag; }
}
