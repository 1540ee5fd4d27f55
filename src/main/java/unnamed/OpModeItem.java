/*
 * Holds a drawer entry's key and label, or a tag, plus an operating mode. When the mode changes to
 * a new value while an owner controller is set, it is saved under "opMode" and the drawer items,
 * options menu, drawer list and game viewer mode UI are rebuilt.
 */
package unnamed;

import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameViewerFragment;

public final class OpModeItem {
    public final Integer key;
    public final String label;
    public NavDrawerController owner;
    public String tag;
    public int opMode;
    public boolean hasChanged;
    public boolean isModeSelector;

    public OpModeItem(Integer key, String label) {
        this.label = label;
        this.key = key;
    }

    public OpModeItem(String tag) {
        this(null, null);
        this.tag = tag;
    }

    public final void setOpMode(int opMode) {
        // Setting the same value does nothing, so no preference write or UI refresh happens.
        // Without an owner, only the field changes.
        if (this.opMode != opMode) {
            this.opMode = opMode;
            NavDrawerController controller = this.owner;
            if (controller != null) {
                controller.preferences.setInt("opMode", opMode);
                // Items are cleared before addDrawerItems so the rebuilt list does not hold old
                // entries next to new ones.
                controller.drawerItems.clear();
                controller.addDrawerItems();
                controller.activity.invalidateOptionsMenu();
                GameListActivity activity = controller.host;
                // A missing host or fragment skips only the refresh steps that depend on it.
                if (activity != null) {
                    activity.drawerAdapter.notifyDataSetChanged();
                    GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(activity);
                    if (fragment != null) {
                        fragment.updateModeUi();
                    }
                }

            }
        }
    }
}
