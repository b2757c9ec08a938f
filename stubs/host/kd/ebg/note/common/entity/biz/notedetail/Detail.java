// Stand-in for the host platform: one note of a list the plug-in returns.
package kd.ebg.note.common.entity.biz.notedetail;

import java.util.List;

public class Detail {
    private String noteNo;
    private String grdBag;
    private String startNo;
    private String endNo;
    private String subRange;
    private String currency;
    private String draftType;
    private String issueDate;
    private String dueDate;
    private String amount;
    private String noteStatus;
    private String cirStatus;
    private String isNewECDS;
    private String transferFlag;
    private String explain;
    private String drawerCnapsCode;
    private String drawerBankName;
    private String drawerAccNo;
    private String drawerAccName;
    private String acceptorCnapsCode;
    private String acceptorBankName;
    private String acceptorAccNo;
    private String acceptorAccName;
    private String payeeCnapsCode;
    private String payeeBankName;
    private String payeeAccNo;
    private String payeeAccName;
    private String businessCode;
    private List<NoteSidesInfo> noteSidesInfo;
    private String isNoteSidesError;
    private String applicantAcNo;
    private String applicantAcName;
    private String applicantBankName;
    private String applicantBankCnaps;
    private String holderAccNo;
    private String preHolderName;
    private String holderBankName;
    private String holderCnapsCode;
    private String bankRefKey;

    public String getNoteNo() { return noteNo; }
    public void setNoteNo(String noteNo) { this.noteNo = noteNo; }

    public String getGrdBag() { return grdBag; }
    public void setGrdBag(String grdBag) { this.grdBag = grdBag; }

    public String getStartNo() { return startNo; }
    public void setStartNo(String startNo) { this.startNo = startNo; }

    public String getEndNo() { return endNo; }
    public void setEndNo(String endNo) { this.endNo = endNo; }

    public String getSubRange() { return subRange; }
    public void setSubRange(String subRange) { this.subRange = subRange; }

    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }

    public String getDraftType() { return draftType; }
    public void setDraftType(String draftType) { this.draftType = draftType; }

    public String getIssueDate() { return issueDate; }
    public void setIssueDate(String issueDate) { this.issueDate = issueDate; }

    public String getDueDate() { return dueDate; }
    public void setDueDate(String dueDate) { this.dueDate = dueDate; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }

    public String getNoteStatus() { return noteStatus; }
    public void setNoteStatus(String noteStatus) { this.noteStatus = noteStatus; }

    public String getCirStatus() { return cirStatus; }
    public void setCirStatus(String cirStatus) { this.cirStatus = cirStatus; }

    public String getIsNewECDS() { return isNewECDS; }
    public void setIsNewECDS(String isNewECDS) { this.isNewECDS = isNewECDS; }

    public String getTransferFlag() { return transferFlag; }
    public void setTransferFlag(String transferFlag) { this.transferFlag = transferFlag; }

    public String getExplain() { return explain; }
    public void setExplain(String explain) { this.explain = explain; }

    public String getDrawerCnapsCode() { return drawerCnapsCode; }
    public void setDrawerCnapsCode(String drawerCnapsCode) { this.drawerCnapsCode = drawerCnapsCode; }

    public String getDrawerBankName() { return drawerBankName; }
    public void setDrawerBankName(String drawerBankName) { this.drawerBankName = drawerBankName; }

    public String getDrawerAccNo() { return drawerAccNo; }
    public void setDrawerAccNo(String drawerAccNo) { this.drawerAccNo = drawerAccNo; }

    public String getDrawerAccName() { return drawerAccName; }
    public void setDrawerAccName(String drawerAccName) { this.drawerAccName = drawerAccName; }

    public String getAcceptorCnapsCode() { return acceptorCnapsCode; }
    public void setAcceptorCnapsCode(String acceptorCnapsCode) { this.acceptorCnapsCode = acceptorCnapsCode; }

    public String getAcceptorBankName() { return acceptorBankName; }
    public void setAcceptorBankName(String acceptorBankName) { this.acceptorBankName = acceptorBankName; }

    public String getAcceptorAccNo() { return acceptorAccNo; }
    public void setAcceptorAccNo(String acceptorAccNo) { this.acceptorAccNo = acceptorAccNo; }

    public String getAcceptorAccName() { return acceptorAccName; }
    public void setAcceptorAccName(String acceptorAccName) { this.acceptorAccName = acceptorAccName; }

    public String getPayeeCnapsCode() { return payeeCnapsCode; }
    public void setPayeeCnapsCode(String payeeCnapsCode) { this.payeeCnapsCode = payeeCnapsCode; }

    public String getPayeeBankName() { return payeeBankName; }
    public void setPayeeBankName(String payeeBankName) { this.payeeBankName = payeeBankName; }

    public String getPayeeAccNo() { return payeeAccNo; }
    public void setPayeeAccNo(String payeeAccNo) { this.payeeAccNo = payeeAccNo; }

    public String getPayeeAccName() { return payeeAccName; }
    public void setPayeeAccName(String payeeAccName) { this.payeeAccName = payeeAccName; }

    public String getBusinessCode() { return businessCode; }
    public void setBusinessCode(String businessCode) { this.businessCode = businessCode; }

    public List<NoteSidesInfo> getNoteSidesInfo() { return noteSidesInfo; }
    public void setNoteSidesInfo(List<NoteSidesInfo> noteSidesInfo) { this.noteSidesInfo = noteSidesInfo; }

    public String getIsNoteSidesError() { return isNoteSidesError; }
    public void setIsNoteSidesError(String isNoteSidesError) { this.isNoteSidesError = isNoteSidesError; }

    public String getApplicantAcNo() { return applicantAcNo; }
    public void setApplicantAcNo(String applicantAcNo) { this.applicantAcNo = applicantAcNo; }

    public String getApplicantAcName() { return applicantAcName; }
    public void setApplicantAcName(String applicantAcName) { this.applicantAcName = applicantAcName; }

    public String getApplicantBankName() { return applicantBankName; }
    public void setApplicantBankName(String applicantBankName) { this.applicantBankName = applicantBankName; }

    public String getApplicantBankCnaps() { return applicantBankCnaps; }
    public void setApplicantBankCnaps(String applicantBankCnaps) { this.applicantBankCnaps = applicantBankCnaps; }

    public String getHolderAccNo() { return holderAccNo; }
    public void setHolderAccNo(String holderAccNo) { this.holderAccNo = holderAccNo; }

    public String getPreHolderName() { return preHolderName; }
    public void setPreHolderName(String preHolderName) { this.preHolderName = preHolderName; }

    public String getHolderBankName() { return holderBankName; }
    public void setHolderBankName(String holderBankName) { this.holderBankName = holderBankName; }

    public String getHolderCnapsCode() { return holderCnapsCode; }
    public void setHolderCnapsCode(String holderCnapsCode) { this.holderCnapsCode = holderCnapsCode; }

    public String getBankRefKey() { return bankRefKey; }
    public void setBankRefKey(String bankRefKey) { this.bankRefKey = bankRefKey; }
}
