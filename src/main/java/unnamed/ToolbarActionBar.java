/*
 * Adapts a Toolbar to its base class's action bar operations by routing each call through a
 * ToolbarWrapper. The wrapper holds the toolbar, display option bits, title and navigation icons.
 * Title setters update the wrapper but show the title on the toolbar only while display bit 8 is
 * set, and navigation icon setters depend on bit 4 the same way. Menu refreshes are posted to the
 * toolbar's next animation frame through one reusable runnable. The menu's callbacks are wired up
 * lazily by ensureMenu on first use.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.talviro.pgnviewer.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ToolbarActionBar extends HexUtils {
    public boolean keyShortcutsEnabled;
    public boolean menuCreated;
    public final ToolbarWrapper toolbarWrapper;
    public final Window.Callback windowCallback;
    public boolean menuVisible;
    public final ArrayList menuListeners = new ArrayList();
    /**
     * One shared instance lets scheduleMenuUpdate remove a pending post before posting again.
     */
    public final TaskRunnable2 menuUpdateRunnable = new TaskRunnable2(this, (byte) 23);
    public final ToolbarMenuItemListener toolbarMenuItemListener;

    public ToolbarActionBar(Toolbar toolbar, CharSequence charSequence, WindowCallbackWrapper windowCallbackWrapper) {
        ToolbarMenuItemListener listener = new ToolbarMenuItemListener(this);
        // The getClass calls fail fast with NullPointerException on a null toolbar or callback.
        toolbar.getClass();
        ToolbarWrapper toolbarWrapper = new ToolbarWrapper(toolbar, false);
        this.toolbarWrapper = toolbarWrapper;
        windowCallbackWrapper.getClass();
        this.windowCallback = windowCallbackWrapper;
        toolbarWrapper.windowCallback = windowCallbackWrapper;
        toolbar.setOnMenuItemClickListener(listener);
        // A constructor title applies only when no title was set explicitly, the same rule as
        // setTitleIfNotSet.
        if (!toolbarWrapper.titleSet) {
            toolbarWrapper.title = charSequence;
            if ((toolbarWrapper.displayOptions & 8) != 0) {
                toolbar.setTitle(charSequence);
                if (toolbarWrapper.titleSet) {
                    ViewCompat.r(toolbar.getRootView(), charSequence);
                }
            }
        }
        // A separate instance from the listener handed to the toolbar above.
        toolbarMenuItemListener = new ToolbarMenuItemListener(this);
    }

    @Override
    public final boolean scheduleMenuUpdate() {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        Toolbar toolbar = toolbarWrapper.toolbar;
        TaskRunnable2 taskRunnable2 = this.menuUpdateRunnable;
        // Removing first collapses repeated calls within one frame: three calls before the next
        // frame run the update once.
        toolbar.removeCallbacks(taskRunnable2);
        Toolbar toolbar2 = toolbarWrapper.toolbar;
        WeakHashMap weakHashMap = ViewCompat.a;
        toolbar2.postOnAnimation(taskRunnable2);
        return true;
    }

    @Override
    public final void cancelMenuUpdate() {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        toolbarWrapper.toolbar.removeCallbacks(this.menuUpdateRunnable);
    }

    @Override
    public final boolean performMenuShortcut(int i, KeyEvent keyEvent) {
        // Wires the menu callbacks first if that has not happened yet.
        Menu menu = ensureMenu();
        if (menu != null) {
            // Keyboard type 1 is KeyCharacterMap.NUMERIC. Shortcuts use qwerty matching for every
            // other keyboard type.
            menu.setQwertyMode(KeyCharacterMap.load(keyEvent.getDeviceId()).getKeyboardType() != 1);
            return menu.performShortcut(i, keyEvent, 0);
        }
        return false;
    }

    @Override
    public final boolean handleKeyUp(KeyEvent keyEvent) {
        // 1 is KeyEvent.ACTION_UP. The event counts as handled whichever action it carries.
        if (keyEvent.getAction() == 1) {
            showOverflowMenu();
        }
        return true;
    }

    @Override
    public final boolean showOverflowMenu() {
        return this.toolbarWrapper.toolbar.v();
    }

    @Override
    public final void setDisplayHomeAsUpEnabled(boolean z) {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        // Clears bit 4 and then sets it from z. For example, options 12 with z false become 8.
        toolbarWrapper.setDisplayOptions(toolbarWrapper.displayOptions & (~4) | (z ? 4 : 0));
    }

    @Override
    public final void setElevation(float f) {
        View toolbar = this.toolbarWrapper.toolbar;
        WeakHashMap weakHashMap = ViewCompat.a;
        ViewElevationHelper.setElevation(toolbar, 0.0f);
    }

    @Override
    public final void setIcon(int i) {
        this.toolbarWrapper.setIcon(i);
    }

    @Override
    public final void setNavigationIconResource(int i) {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        Toolbar toolbar = toolbarWrapper.toolbar;
        // Resource id 0 means no icon of its own.
        Drawable v = i != 0 ? ContextDrawables.getDrawable(toolbar.getContext(), i) : null;
        toolbarWrapper.navIcon = v;
        // With the home-as-up bit set, a missing icon falls back to defaultNavIcon; without it the
        // toolbar shows no navigation icon at all.
        if ((toolbarWrapper.displayOptions & 4) != 0) {
            if (v == null) {
                v = toolbarWrapper.defaultNavIcon;
            }
            toolbar.setNavigationIcon(v);
            return;
        }
        toolbar.setNavigationIcon((Drawable) null);
    }

    @Override
    public final void setNavigationIcon(Drawable drawable) {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        toolbarWrapper.navIcon = drawable;
        int i = toolbarWrapper.displayOptions;
        Toolbar toolbar = toolbarWrapper.toolbar;
        if ((i & 4) != 0) {
            if (drawable == null) {
                drawable = toolbarWrapper.defaultNavIcon;
            }
            toolbar.setNavigationIcon(drawable);
            return;
        }
        toolbar.setNavigationIcon((Drawable) null);
    }

    @Override
    public final boolean isOverflowMenuShowing() {
        ActionMenuPresenter actionMenuPresenter;
        ActionMenuView actionMenuView = this.toolbarWrapper.toolbar.a;
        return (actionMenuView == null || (actionMenuPresenter = actionMenuView.t) == null || !actionMenuPresenter.d()) ? false : true;
    }

    @Override
    public final boolean collapseExpandedActionView() {
        CoordinatorLayoutParams coordinatorLayoutParams = this.toolbarWrapper.toolbar.M;
        // Returns false when there is no expanded item to collapse.
        if (coordinatorLayoutParams == null || coordinatorLayoutParams.expandedItem == null) {
            return false;
        }
        MenuItemImpl menuItemImpl = coordinatorLayoutParams.expandedItem;
        if (coordinatorLayoutParams == null) {
            menuItemImpl = null;
        }
        if (menuItemImpl != null) {
            menuItemImpl.collapseActionView();
        }
        return true;
    }

    @Override
    public final void setWindowTitle(String str) {
        this.toolbarWrapper.setWindowTitle(str);
    }

    @Override
    public final void setTitleToAppName() {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        CharSequence text = toolbarWrapper.toolbar.getContext().getText(R.string.app_name);
        // Marking the title as set first keeps later setTitleIfNotSet calls and the constructor
        // from overwriting it.
        toolbarWrapper.titleSet = true;
        Toolbar toolbar = toolbarWrapper.toolbar;
        toolbarWrapper.title = text;
        if ((toolbarWrapper.displayOptions & 8) != 0) {
            toolbar.setTitle(text);
            if (toolbarWrapper.titleSet) {
                ViewCompat.r(toolbar.getRootView(), text);
            }
        }
    }

    @Override
    public final void setTitle(String str) {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        toolbarWrapper.titleSet = true;
        Toolbar toolbar = toolbarWrapper.toolbar;
        toolbarWrapper.title = str;
        if ((toolbarWrapper.displayOptions & 8) != 0) {
            toolbar.setTitle(str);
            if (toolbarWrapper.titleSet) {
                ViewCompat.r(toolbar.getRootView(), str);
            }
        }
    }

    @Override
    public final void onMenuVisibilityChanged(boolean z) {
        // Repeated reports of the same visibility are ignored, so only real changes are handled.
        if (z != this.menuVisible) {
            this.menuVisible = z;
            ArrayList arrayList = this.menuListeners;
            if (arrayList.size() > 0) {
                arrayList.get(0).getClass();
                Logger2.log();
            }
        }
    }

    @Override
    public final void setTitleIfNotSet(CharSequence charSequence) {
        ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
        // Leaves a title from setTitle or setTitleToAppName untouched.
        if (!toolbarWrapper.titleSet) {
            Toolbar toolbar = toolbarWrapper.toolbar;
            toolbarWrapper.title = charSequence;
            if ((toolbarWrapper.displayOptions & 8) != 0) {
                toolbar.setTitle(charSequence);
                if (toolbarWrapper.titleSet) {
                    ViewCompat.r(toolbar.getRootView(), charSequence);
                }
            }
        }
    }

    @Override
    public final int getDisplayOptions() {
        return this.toolbarWrapper.displayOptions;
    }

    @Override
    public final Context getThemedContext() {
        return this.toolbarWrapper.toolbar.getContext();
    }

    /**
     * The first call installs a BottomSheetHolder and a menu item listener on the toolbar, and
     * also on its action menu view if that exists. menuCreated then stops later calls from
     * replacing them. Every call returns the toolbar's menu.
     */
    public final Menu ensureMenu() {
        if (!this.menuCreated) {
            BottomSheetHolder bottomSheetHolder = new BottomSheetHolder(this);
            ToolbarMenuItemListener menuItemClickListener = new ToolbarMenuItemListener(this);
            ToolbarWrapper toolbarWrapper = this.toolbarWrapper;
            toolbarWrapper.toolbar.N = bottomSheetHolder;
            toolbarWrapper.toolbar.O = menuItemClickListener;
            ActionMenuView actionMenuView = toolbarWrapper.toolbar.a;
            if (actionMenuView != null) {
                actionMenuView.u = bottomSheetHolder;
                actionMenuView.v = menuItemClickListener;
            }
            this.menuCreated = true;
        }
        return this.toolbarWrapper.toolbar.getMenu();
    }
}
