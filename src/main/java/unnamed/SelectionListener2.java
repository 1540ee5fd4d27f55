/*
 * Callbacks for visibility changes, selection mode switches and updated item lists.
 */
package unnamed;

import java.util.ArrayList;

public interface SelectionListener2 {

    void onVisibilityChanged(boolean visibility);

    void onSelectionModeChanged(boolean actionMode);

    void onItemsUpdated(ArrayList items);

}
