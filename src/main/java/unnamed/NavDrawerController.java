/*
 * Builds the navigation drawer entries for the game list activity. The constructor wires an
 * ActionBarDrawerToggle into the drawer layout and probes whether the chess OCR package is
 * installed. It then creates the mode selector with the stored op mode, and only after that fills
 * drawerItems through addDrawerItems, because many entries depend on that mode. Entries built from
 * a title alone are section headers, and entries built from an id and a title are actions. Which
 * actions appear depends on the mode, the preferences, the installed packages and the file
 * currently open.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.util.Optional;

import java.util.ArrayList;

public final class NavDrawerController {

	public final GameListActivity activity;
	public final PgnViewerApplication application;
	public final AppPreferences preferences;
	public final DrawerLayout drawerLayout;
	public final ActionBarDrawerToggle drawerToggle;
	public final boolean hasChessOcr;
	public final OpModeItem drawerAdapter;
	public GameListActivity host;
	/**
	 * Ordered list the drawer shows; addDrawerItems puts the mode selector first.
	 */
	public final ArrayList drawerItems = new ArrayList();
	public final ArrayList itemIds = new ArrayList();

	public NavDrawerController(GameListActivity host, DrawerLayout drawerLayout) {
		itemIds.add(R.id.item_file_add_position);
		itemIds.add(R.id.item_save_game);
		itemIds.add(R.id.item_save_as_new_game);
		itemIds.add(R.id.item_file_add_game);
		itemIds.add(R.id.item_file_add_game_to_new_file);
		itemIds.add(R.id.item_create_file);
		itemIds.add(R.id.item_export_favorites);
		this.activity = host;
		application = (PgnViewerApplication) host.getApplicationContext();
		preferences = new AppPreferences(host);
		this.drawerLayout = drawerLayout;
		drawerToggle = new ActionBarDrawerToggle(
				host,
				drawerLayout,
				R.string.drawer_open,
				R.string.drawer_close);
		// With slide animation off, the toggle icon does not animate as the drawer is dragged.
		drawerToggle.setDrawerSlideAnimationEnabled(false);
		// Set the drawer toggle as a DrawerListener
		drawerLayout.addDrawerListener(drawerToggle);
		// getPackageInfo throws NameNotFoundException when the package is absent, leaving the flag
		// false; it is checked once here and read later for the OCR entry.
		boolean hasOcrApp = false;
		try {
			host.getPackageManager().getPackageInfo("com.kgroth.chessocr", 0);
			hasOcrApp = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		this.hasChessOcr = hasOcrApp;
		Log.d("sk", "initialize drawer list");
		// The selector entry has no id or title, is marked by isModeSelector and keeps a back
		// reference to this controller through owner.
		OpModeItem modeItem = new OpModeItem(null, null);
		modeItem.isModeSelector = true;
		drawerAdapter = modeItem;
		// This must be set before addDrawerItems runs, since that method and isFileLoaded both
		// read opMode.
		drawerAdapter.setOpMode(preferences.getOpMode());
		drawerAdapter.owner = this;
		// add menu item info to drawer menu item list
		addDrawerItems();
	}

	public final void addDrawerItems() {
		Log.d("sk", "adding drawer items");
		drawerItems.add(drawerAdapter);
		Context context = activity;
		drawerItems.add(new OpModeItem(context.getString(R.string.file_title)));
		// Offered only while the example file was never copied and no current file is stored, so a
		// missing "currentFile" counts as no file.
		if (!preferences.preferences.getBoolean("exampleFileCopied", false) && preferences.preferences.getString("currentFile", "").length() <= 0) {
			drawerItems.add(new OpModeItem(R.id.item_create_example_file, context.getString(R.string.create_example_file_title)));
		}

		drawerItems.add(new OpModeItem(R.id.item_open_file, context.getString(R.string.open_file_title)));
		// only show Dropbox option below Android 6.0
		if (Build.VERSION.SDK_INT < 23) {
			// Below API 23, the Dropbox entry appears when the Dropbox app is installed or an
			// access token is stored in "dropbox-prefs".
			boolean hasDropboxInfo = false;
			try {
				application.getPackageManager().getPackageInfo("com.dropbox.android", 0);
				hasDropboxInfo = true;
			} catch (PackageManager.NameNotFoundException e) {
				SharedPreferences dropboxPrefs = application.getSharedPreferences("dropbox-prefs", 0);
				hasDropboxInfo = dropboxPrefs.getString("access-token", null) != null;
			}
			if (hasDropboxInfo) {
				drawerItems.add(new OpModeItem(R.id.item_open_dropbox, context.getString(R.string.open_dropbox_title)));
			}
		}
		drawerItems.add(new OpModeItem(R.id.item_open_url, context.getString(R.string.open_url_title)));
		// Both favorites entries appear only when the favorites file exists.
		if (AndroidHelpers.wrapUri(application, GameFileUtils.getFavoritesUri(application)).exists()) {
			drawerItems.add(new OpModeItem(R.id.item_open_favorites, context.getString(R.string.menu_open_favorites_pgn)));
			drawerItems.add(new OpModeItem(R.id.item_export_favorites, context.getString(R.string.menu_export_favorites_pgn)));
		}
		drawerItems.add(new OpModeItem(R.id.item_search_master_games, context.getString(R.string.menu_search_master_games)));
		drawerItems.add(new OpModeItem(R.id.item_create_file, context.getString(R.string.menu_create_new_file)));
		drawerItems.add(new OpModeItem(context.getString(R.string.menu_game)));
		drawerItems.add(new OpModeItem(R.id.item_information, context.getString(R.string.menu_game_info)));
		drawerItems.add(new OpModeItem(R.id.item_add_favorites, context.getString(R.string.menu_add_game_to_favorites)));
		// A new game is offered only in edit mode with a file open that is neither an import nor a
		// database URI; the save entries below use the same test.
		if (this.isFileLoaded() && !GameFileUtils.isFileImport(application) && !GameFileUtils.isDatabaseUri(application)) {
			drawerItems.add(new OpModeItem(R.id.item_new_game, context.getString(R.string.menu_new_game)));
		}
		drawerItems.add(new OpModeItem(R.id.item_paste_from_clipboard, context.getString(R.string.menu_paste_from_clipboard)));
		// Stripping is offered in edit mode only; with opMode 0 this, the save entries and the
		// whole position section are left out.
		if (drawerAdapter.opMode == 1) {
			drawerItems.add(new OpModeItem(R.id.item_strip_game, context.getString(R.string.menu_strip_game)));
		}
		if (this.isFileLoaded() && !GameFileUtils.isFileImport(application) && !GameFileUtils.isDatabaseUri(application)) {
			drawerItems.add(new OpModeItem(R.id.item_save_game, context.getString(R.string.menu_save_game)));
			drawerItems.add(new OpModeItem(R.id.item_save_as_new_game, context.getString(R.string.save_as_new)));
		}
		// Because && binds tighter than ||, delete appears either when the open file is the
		// favorites file and a game is loaded, or when the pro version has a writable file loaded
		// in edit mode.
		if (Optional.ofNullable(application.currentUri).isPresent() && GameFileUtils.getFavoritesUri(application).equals(Optional.ofNullable(application.currentUri).get()) && application.getCurrentGame().isPresent() || preferences.isProVersion() && this.isFileLoaded() && !GameFileUtils.isFileImport(application) && !GameFileUtils.isDatabaseUri(application)) {
			drawerItems.add(new OpModeItem(R.id.item_delete_game, context.getString(R.string.menu_delete_game)));
		}
		drawerItems.add(new OpModeItem(R.id.item_file_add_game, context.getString(R.string.menu_file_add_game)));
		drawerItems.add(new OpModeItem(R.id.item_file_add_game_to_new_file, context.getString(R.string.menu_file_add_game_to_new_file)));
		// The position section is built only in edit mode, and its OCR scan entry is added only
		// when the OCR package was found at construction.
		if (drawerAdapter.opMode == 1) {
			drawerItems.add(new OpModeItem(context.getString(R.string.menu_position)));
			drawerItems.add(new OpModeItem(R.id.item_edit_annotation, context.getString(R.string.menu_edit_annotation)));
			drawerItems.add(new OpModeItem(R.id.item_edit_position, context.getString(R.string.menu_setup_position)));
			if (this.hasChessOcr) {
				drawerItems.add(new OpModeItem(R.id.item_retrieve_position, context.getString(R.string.menu_scan_position_with_chessocr)));
			}
			drawerItems.add(new OpModeItem(R.id.item_insert_null_move, context.getString(R.string.menu_insert_null_move)));
			drawerItems.add(new OpModeItem(R.id.item_promote_variation, context.getString(R.string.menu_promote_variation)));
			drawerItems.add(new OpModeItem(R.id.item_delete_current_variation, context.getString(R.string.menu_delete_current_variation)));
			drawerItems.add(new OpModeItem(R.id.item_delete_moves_until_end, context.getString(R.string.menu_delete_current_and_remaining_moves)));
			drawerItems.add(new OpModeItem(R.id.item_delete_previous_moves, context.getString(R.string.menu_delete_previous_moves)));
			drawerItems.add(new OpModeItem(R.id.item_file_add_position, context.getString(R.string.menu_file_add_position)));
		}
		drawerItems.add(new OpModeItem(""));
		// Preferences and help close the list in every mode.
		drawerItems.add(new OpModeItem(R.id.item_preferences, context.getString(R.string.menu_preferences)));
		drawerItems.add(new OpModeItem(R.id.item_help, context.getString(R.string.menu_help_license)));
	}

	/**
	 * Edit mode (the selector's opMode value of 1) with a file loaded, which the file-writing entries need.
	 */
	public final boolean isFileLoaded() {
		return drawerAdapter.opMode == 1 && Optional.ofNullable(application.currentUri).isPresent();
	}

}
