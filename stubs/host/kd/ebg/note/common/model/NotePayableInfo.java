// Stand-in for the host platform: a payable note the host hands to the plug-in.
package kd.ebg.note.common.model;

public class NotePayableInfo extends NoteInfo {
    private String issueDate;
    private String dueDate;
    private String agreementNo;

    public String getIssueDate() { return issueDate; }
    public void setIssueDate(String issueDate) { this.issueDate = issueDate; }

    public String getDueDate() { return dueDate; }
    public void setDueDate(String dueDate) { this.dueDate = dueDate; }

    public String getAgreementNo() { return agreementNo; }
    public void setAgreementNo(String agreementNo) { this.agreementNo = agreementNo; }
}
