// Stand-in for the host platform: the fields that payable and receivable notes share. For the
// notes an account acts on, the drawer fields name that account; the payment state, bank status
// and bank message are what the plug-in reports back.
package kd.ebg.note.common.model;

import java.math.BigDecimal;

import kd.ebg.note.common.entity.biz.status.PaymentState;

public class NoteInfo {
    private String isNewECDS;
    private String grdBag;
    private String billNo;
    private String startNo;
    private String endNo;
    private String draftType;
    private BigDecimal amount;
    private String batchSeqId;
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String operationCode;
    private String drawerAccNo;
    private String drawerAccName;
    private String drawerBankName;
    private String drawerBankCnaps;
    private String acceptorAccNo;
    private String acceptorAccName;
    private String acceptorBankName;
    private String acceptorBankCnaps;
    private String payeeAccNo;
    private String payeeAccName;
    private String payeeBankName;
    private String payeeBankCnaps;
    private String transferFlag;
    private PaymentState paymentState;
    private String bankStatus;
    private String bankMsg;

    public String getIsNewECDS() { return isNewECDS; }
    public void setIsNewECDS(String isNewECDS) { this.isNewECDS = isNewECDS; }

    public String getGrdBag() { return grdBag; }
    public void setGrdBag(String grdBag) { this.grdBag = grdBag; }

    public String getBillNo() { return billNo; }
    public void setBillNo(String billNo) { this.billNo = billNo; }

    public String getStartNo() { return startNo; }
    public void setStartNo(String startNo) { this.startNo = startNo; }

    public String getEndNo() { return endNo; }
    public void setEndNo(String endNo) { this.endNo = endNo; }

    public String getDraftType() { return draftType; }
    public void setDraftType(String draftType) { this.draftType = draftType; }

    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }

    public String getBatchSeqId() { return batchSeqId; }
    public void setBatchSeqId(String batchSeqId) { this.batchSeqId = batchSeqId; }

    public String getBankBatchSeqId() { return bankBatchSeqId; }
    public void setBankBatchSeqId(String bankBatchSeqId) { this.bankBatchSeqId = bankBatchSeqId; }

    public String getBankDetailSeqId() { return bankDetailSeqId; }
    public void setBankDetailSeqId(String bankDetailSeqId) { this.bankDetailSeqId = bankDetailSeqId; }

    public String getOperationCode() { return operationCode; }
    public void setOperationCode(String operationCode) { this.operationCode = operationCode; }

    public String getDrawerAccNo() { return drawerAccNo; }
    public void setDrawerAccNo(String drawerAccNo) { this.drawerAccNo = drawerAccNo; }

    public String getDrawerAccName() { return drawerAccName; }
    public void setDrawerAccName(String drawerAccName) { this.drawerAccName = drawerAccName; }

    public String getDrawerBankName() { return drawerBankName; }
    public void setDrawerBankName(String drawerBankName) { this.drawerBankName = drawerBankName; }

    public String getDrawerBankCnaps() { return drawerBankCnaps; }
    public void setDrawerBankCnaps(String drawerBankCnaps) { this.drawerBankCnaps = drawerBankCnaps; }

    public String getAcceptorAccNo() { return acceptorAccNo; }
    public void setAcceptorAccNo(String acceptorAccNo) { this.acceptorAccNo = acceptorAccNo; }

    public String getAcceptorAccName() { return acceptorAccName; }
    public void setAcceptorAccName(String acceptorAccName) { this.acceptorAccName = acceptorAccName; }

    public String getAcceptorBankName() { return acceptorBankName; }
    public void setAcceptorBankName(String acceptorBankName) { this.acceptorBankName = acceptorBankName; }

    public String getAcceptorBankCnaps() { return acceptorBankCnaps; }
    public void setAcceptorBankCnaps(String acceptorBankCnaps) { this.acceptorBankCnaps = acceptorBankCnaps; }

    public String getPayeeAccNo() { return payeeAccNo; }
    public void setPayeeAccNo(String payeeAccNo) { this.payeeAccNo = payeeAccNo; }

    public String getPayeeAccName() { return payeeAccName; }
    public void setPayeeAccName(String payeeAccName) { this.payeeAccName = payeeAccName; }

    public String getPayeeBankName() { return payeeBankName; }
    public void setPayeeBankName(String payeeBankName) { this.payeeBankName = payeeBankName; }

    public String getPayeeBankCnaps() { return payeeBankCnaps; }
    public void setPayeeBankCnaps(String payeeBankCnaps) { this.payeeBankCnaps = payeeBankCnaps; }

    public String getTransferFlag() { return transferFlag; }
    public void setTransferFlag(String transferFlag) { this.transferFlag = transferFlag; }

    public PaymentState getPaymentState() { return paymentState; }
    public void setPaymentState(PaymentState paymentState) { this.paymentState = paymentState; }

    public String getBankStatus() { return bankStatus; }
    public void setBankStatus(String bankStatus) { this.bankStatus = bankStatus; }

    public String getBankMsg() { return bankMsg; }
    public void setBankMsg(String bankMsg) { this.bankMsg = bankMsg; }
}
