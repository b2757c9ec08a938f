// Stand-in for the host platform: the bank account a call acts for.
package kd.ebg.egf.common.model.bank;

public class BankAcnt {
    private String accNo;
    private String cnaps;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCnaps() {
        return cnaps;
    }

    public void setCnaps(String cnaps) {
        this.cnaps = cnaps;
    }
}
