/*
 * Presents a menu as a list and opens submenus in alert dialogs. initForMenu binds the menu and
 * refreshes the MenuAdapter, which is built only on demand. Item clicks go back to that menu
 * through performItemAction, and close events go to the optional callback. Selecting a submenu
 * with visible items builds a SubMenuPopupHelper and gives it a fresh presenter of this class,
 * registered on the submenu. It then shows a dialog whose list, clicks and dismissal all go
 * through that helper, and reports the opened submenu to this presenter's own callback.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class PopupMenuPresenter extends Object implements MenuPresenter, AdapterView.OnItemClickListener
{
    /**
     * The inflater comes from the constructor's context and is kept across later initForMenu
     * calls.
     */
    public PopupMenuPresenter(ContextWrapper context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
        MenuPresenterCallback menuPresenterCallback = this.callback;
        if (menuPresenterCallback != null) {
            menuPresenterCallback.onCloseMenu(menuBuilder, z);
        }
    }

    @Override
    public final boolean collapseItemActionView(MenuItemImpl menuItem) {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuItemImpl menuItem) {
        return false;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    /**
     * The new context replaces the old one only when a context was already set; the existing
     * inflater is kept, because one is only created while the field is null.
     */
    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        Context context2 = this.context;
        if (context2 != null) {
            this.context = context;
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(context);
            }
        }
        // The menu is stored even when the context branch is skipped, and an existing adapter is
        // told to reload from it.
        this.menu = menu;
        MenuAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the clicked list position straight to the adapter item; initForMenu must have set the
     * menu and an adapter must exist, otherwise this dereferences null.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        MenuBuilder menu = this.menu;
        MenuAdapter menuAdapter = this.adapter;
        menu.performItemAction(menuAdapter.getItem(i), this, 0);
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        boolean hasVisibleItems = subMenu.hasVisibleItems();
        Context context = subMenu.context;
        // A submenu with no visible items opens nothing, returns false and is not reported to the
        // callback.
        if (!hasVisibleItems) {
            return false;
        } else {
            SubMenuPopupHelper subMenuPopupHelper = new SubMenuPopupHelper();
            subMenuPopupHelper.subMenu = subMenu;
            AlertDialogBuilder generatedAdapter = new AlertDialogBuilder(context);
            // The child presenter is built on the dialog builder's context, and its callback is
            // the helper, so closing the submenu reaches the helper rather than this presenter.
            PopupMenuPresenter generatedAdapter2 = new PopupMenuPresenter(((AlertParams) generatedAdapter.params).context);
            subMenuPopupHelper.presenter = generatedAdapter2;
            generatedAdapter2.callback = subMenuPopupHelper;
            subMenu.addMenuPresenter(generatedAdapter2, context);
            PopupMenuPresenter generatedAdapter3 = subMenuPopupHelper.presenter;
            MenuAdapter menuAdapter = generatedAdapter3.adapter;
            // The child's adapter is created here when none exists yet, so the dialog always
            // receives a non-null list adapter.
            if (menuAdapter == null) {
                menuAdapter = new MenuAdapter(generatedAdapter3);
                generatedAdapter3.adapter = menuAdapter;
            }
            AlertParams params = (AlertParams) generatedAdapter.params;
            params.adapter = menuAdapter;
            params.onClickListener = subMenuPopupHelper;
            View headerView = subMenu.headerView;
            // A header view, when present, replaces both the icon and the title.
            if (headerView != null) {
                params.view = headerView;
            } else {
                params.icon = subMenu.headerIcon;
                params.title = subMenu.headerTitle;
            }
            // The helper is set as the dismiss listener on the params and again on the built
            // dialog before it is shown.
            params.onDismissListener = subMenuPopupHelper;
            (subMenuPopupHelper.dialog = generatedAdapter.create()).setOnDismissListener(subMenuPopupHelper);
            WindowManager.LayoutParams attributes = subMenuPopupHelper.dialog.getWindow().getAttributes();
            attributes.type = 1003;
            attributes.flags |= 131072;
            subMenuPopupHelper.dialog.show();
            // The parent callback hears about the submenu only after the dialog is shown.
            MenuPresenterCallback menuPresenterCallback = this.callback;
            if (menuPresenterCallback != null) {
                menuPresenterCallback.onOpenSubMenu(subMenu);
            }
            return true;
        }
    }

    @Override
    public final void setCallback(MenuPresenterCallback menuPresenterCallback) {
            throw null;
    }

    @Override
    public final void updateMenuView() {
        MenuAdapter menuAdapter = this.adapter;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null until an adapter is created for this presenter; while null, updateMenuView and
     * initForMenu skip the refresh.
     */
    public MenuAdapter adapter;
    /**
     * Optional; close and submenu-open events are dropped when it is null.
     */
    public MenuPresenterCallback callback;
    public Context context;
    public ExpandedMenuView expandedMenuView;
    public MenuBuilder menu;
    public LayoutInflater inflater;

}
