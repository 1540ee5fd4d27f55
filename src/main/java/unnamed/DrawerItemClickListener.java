/*
 * Handles taps on navigation drawer entries. An untagged entry closes the drawer, logs its label
 * and passes its key to the game list activity. If the key is in the controller's itemIds set and
 * the user lacks the pro version, a buy-pro dialog is shown instead.
 */
package unnamed;

import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;

import java.util.ArrayList;

public final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * These three fields are assigned from outside and must be set before the first click arrives.
     */
    public DrawerLayout drawerLayout;
    public ListView listView;
    public NavDrawerController controller;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        NavDrawerController navDrawerController = this.controller;
        ArrayList arrayList = navDrawerController.drawerItems;
        // Entries with a non-null tag are ignored entirely, and the drawer stays open.
        if (((OpModeItem) arrayList.get(i)).tag == null) {
            this.drawerLayout.closeDrawer(this.listView);
            Log.d("sk", "selected " + ((OpModeItem) arrayList.get(i)).label);
            GameListActivity gameListActivity = navDrawerController.activity;
            if (SerializationUtils.isNotNull(gameListActivity)) {
                Integer num = ((OpModeItem) arrayList.get(i)).key;
                // An entry without a key only closes the drawer.
                if (num != null) {
                    if (!navDrawerController.preferences.isProVersion() && navDrawerController.itemIds.contains(num)) {
                        GameFileUtils.showBuyProDialog(gameListActivity, new SpannableString(gameListActivity.getText(R.string.buy_pro_version_save_game)));
                    } else {
                        gameListActivity.handleMenuItem(num);
                    }
                }
            }
        }
    }
}
