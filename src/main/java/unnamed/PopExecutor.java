/*
 * Pop callback that pops entries from its manager at a stored index. For a negative index, if the
 * parent's child manager completes an immediate pop first, it returns false without popping here.
 */
package unnamed;

import java.util.ArrayList;

public final class PopExecutor implements PopCallback {
    public final pq manager;

    public final int index;

    public PopExecutor(pq manager, int index) {
        this.manager = manager;
        this.index = index;
    }

    @Override
    public final boolean executePop(ArrayList records, ArrayList isPop) {
        if (this.manager.parent != null && this.index < 0 && this.manager.parent.getChildManager().popImmediate(-1, 0)) {
            return false;
        }
        return this.manager.popEntries(records, isPop, this.index, 1);
    }
}
