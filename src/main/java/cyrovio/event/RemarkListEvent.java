/*
 * Event carrying a list of remark strings and a position. The position starts at zero and is not
 * checked against the list. setRemarks stores the given list reference.
 */
package cyrovio.event;

import java.util.LinkedList;

public class RemarkListEvent {
    LinkedList<String> remarks;
    int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRemarks(LinkedList<String> remarks) {
        this.remarks = remarks;
    }

    public LinkedList<String> getRemarks() {
        return remarks;
    }
}
