// Stand-in for the host platform: the state the plug-in reports for a note it sent.
package kd.ebg.note.common.entity.biz.status;

public enum PaymentState {
    SUBMITED, SUCCESS, FAIL, UNKNOWN
}
