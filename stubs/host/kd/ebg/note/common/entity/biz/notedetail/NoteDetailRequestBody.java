// Stand-in for the host platform: what a note list query asks for.
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteDetailRequestBody {
    private String isNewECDS;
    private String draftType;
    private String tranType;

    public String getIsNewECDS() { return isNewECDS; }
    public void setIsNewECDS(String isNewECDS) { this.isNewECDS = isNewECDS; }

    public String getDraftType() { return draftType; }
    public void setDraftType(String draftType) { this.draftType = draftType; }

    public String getTranType() { return tranType; }
    public void setTranType(String tranType) { this.tranType = tranType; }
}
