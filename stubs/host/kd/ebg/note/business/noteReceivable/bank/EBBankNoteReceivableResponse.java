// Stand-in for the host platform: the receivable notes a plug-in class hands back.
package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.note.common.model.NoteReceivableInfo;

public class EBBankNoteReceivableResponse {
    private final List<NoteReceivableInfo> noteReceivableInfos;

    public EBBankNoteReceivableResponse(List<NoteReceivableInfo> noteReceivableInfos) {
        this.noteReceivableInfos = noteReceivableInfos;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return noteReceivableInfos;
    }
}
