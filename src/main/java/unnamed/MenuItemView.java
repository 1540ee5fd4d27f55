/*
 * Contract for a view that is initialized with, and reports, a menu item.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuItemView
{
    public MenuItemImpl getItemData();

    public void initialize(MenuItemImpl menuItem);

}
