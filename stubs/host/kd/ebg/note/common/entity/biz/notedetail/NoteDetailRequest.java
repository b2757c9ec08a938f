// Stand-in for the host platform: the note list query the host routes by its body.
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteDetailRequest {
    private NoteDetailRequestBody body;

    public NoteDetailRequestBody getBody() { return body; }
    public void setBody(NoteDetailRequestBody body) { this.body = body; }
}
