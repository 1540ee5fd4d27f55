/*
 * Lets the user browse a Dropbox account folder by folder and save a chosen file to a location
 * picked through the storage access framework. The path history lives in a static stack restored
 * from preferences in onCreate: row taps push onto it and the folder-up item pops it, each
 * followed by loadCurrentFolder. A download goes from the permission check to startSaveFile, which
 * sends a create-document intent with request code 1. onActivityResult then runs a DownloadTask
 * that writes pendingFile into the returned URI. Listing and downloading both need the shared
 * client in FragmentUtils and throw IllegalStateException while it is null.
 */
package com.talviro.pgnviewer.activity.dropbox;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.talviro.pgnviewer.R;

import java.io.File;
import java.util.Stack;

import unnamed.AndroidHelpers;
import unnamed.ArgumentChecker;
import unnamed.DownloadCallback;
import unnamed.DownloadTask;
import unnamed.DropboxFilesAdapter;
import unnamed.FolderListCallback;
import unnamed.FolderListTask;
import unnamed.FragmentUtils;
import unnamed.SerializationUtils;

public class SelectDropboxFileActivity extends DropboxActivity {

	/**
	 * Dropbox path of the listed folder, where "/" means the root and is turned into "" before
	 * listing.
	 */
	public String currentPath = null;
	/**
	 * Static so that row holders can push onto it directly, and replaced as a whole in onCreate.
	 */
	public static Stack<String> folderStack = new Stack<>();

	public DropboxFilesAdapter adapter;
	/**
	 * File tapped in the list, kept across the permission and picker round trips; while it is
	 * null, startSaveFile only logs an error.
	 */
	public FileMetadata pendingFile;

	public enum FileAction {
		/**
		 * The ordinal doubles as the permission request code, so DOWNLOAD is 0.
		 */
		DOWNLOAD(permission.WRITE_EXTERNAL_STORAGE);

		/**
		 * Cached so onRequestPermissionsResult can index it by request code.
		 */
		public static final FileAction[] allActions = values();
		private final String[] permissions;
		private FileAction(String...permissions)
		{
			this.permissions = permissions;
		}

		public String[] getPermissions() {
			return permissions;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
			// Result of the create-document picker started in startSaveFile.
			case 1:
				if (resultCode == Activity.RESULT_OK && data != null && data.getData()!=null) {
					 final Uri uri = data.getData();
					FileMetadata file = pendingFile;

					ProgressDialog pd = new ProgressDialog(this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCancelable(false);
					pd.setMessage("Downloading");
					pd.show();

					ContentResolver resolver = getContentResolver();
					DbxClientV2 client = FragmentUtils.client;
					if (null == client) {
						throw new IllegalStateException("Client not initialized.");
					} else {
							DownloadTask downloadTask = new DownloadTask(resolver,uri, client, new DownloadCallback(this, pd));
							downloadTask.execute(file);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		folderStack = AndroidHelpers.getStringStackPref(this, "lastDropboxV2Path", null);
		// An empty saved stack means the root, because File.separator is "/".
		currentPath = folderStack.size() > 0 ? folderStack.lastElement() : File.separator;

		setContentView(R.layout.dropbox_activity_files);
		RecyclerView rv = (RecyclerView) findViewById(R.id.files_list);
		adapter = new DropboxFilesAdapter(new ActivityHolder(this));
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setAdapter(adapter);
		pendingFile = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filelist_menu, menu);

		// A stored access token means the user is logged in, so Login is hidden; otherwise Folder
		// up is hidden.
		String accessToken = getSharedPreferences("dropbox-prefs", Context.MODE_PRIVATE).getString("access-token", null);
		if (null != accessToken)
			menu.findItem(R.id.item_login).setVisible(false);
		else
			menu.findItem(R.id.item_folder_up).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.item_login:
				Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
				return true;
			case R.id.item_folder_up:
				// At the root the stack is empty and the item does nothing. For example, stack
				// [/a, /a/b] pops to [/a] and lists /a, and popping [/a] leaves it empty and lists
				// the root.
				if (folderStack.size() > 0) {
					folderStack.pop();
					currentPath = folderStack.size() > 0 ? folderStack.lastElement() : File.separator;
					loadCurrentFolder();
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode, String[] permissions, int[] grantResults) {

		// Any code outside the enum's range reaches ArgumentChecker.fail below.
		if (requestCode >= 0 && requestCode < FileAction.allActions.length) {
			FileAction action = FileAction.allActions[requestCode];

			// One denied permission shows the toast and stops. With an empty grantResults array
			// the loop finds no denial and startSaveFile runs.
			for (int ii = 0; ii < grantResults.length; ++ii) {
				if (grantResults[ii] == PackageManager.PERMISSION_DENIED) {
					String permission = permissions[ii];
					Log.w("com.talviro.pgnviewer.activity.dropbox.SelectDropboxFileActivity",
						"User denied " + permission + " permission to perform file action: " + action);
					switch (action) {
						case DOWNLOAD:
							Toast.makeText(this,
								"Can't download file: write access denied. " +
									"Please grant storage permissions to use this functionality.",
								Toast.LENGTH_LONG).show();
							break;
					}
					return;
				}
			}
			startSaveFile(action);
			return;
		}
		ArgumentChecker.fail(SerializationUtils.concatStringInt("Invalid FileAction code: ", requestCode));
	}

	@Override
	public void onResume() {
		super.onResume();
		getStateHelper().refresh();
	}

	@Override
	public void loadCurrentFolder() {

		// The root is passed to the listing as an empty string rather than "/".
		if (currentPath.equals("/")) currentPath = "";

		DbxClientV2 client = FragmentUtils.client;
		if (null == client) {
			throw new IllegalStateException("Client not initialized.");
		} else {
			// The listing runs in FolderListTask, and FolderListCallback receives its result
			// together with this activity.
			FolderListTask folderListTask = new FolderListTask(client, new FolderListCallback(this));
			folderListTask.execute(currentPath);
		}
	}

	public void startSaveFile(FileAction action) {
		switch(action)
		{
			case DOWNLOAD:
				if (null != pendingFile) {
					Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					// The picker gets the PGN MIME type and suggests the Dropbox file's name, and
					// SHOW_ADVANCED asks it to offer device storage.
					intent.setType("application/x-chess-pgn");
					intent.putExtra(Intent.EXTRA_TITLE, pendingFile.getName());
					intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

					try {
						// Request code 1 sends the chosen URI to case 1 of onActivityResult.
						startActivityForResult(intent, 1);
					} catch (ActivityNotFoundException ex) {
						// When no app can handle document creation, a message is shown and nothing
						// is downloaded.
						AndroidHelpers.linkifyAndShow(this, new SpannableString("Storage access framework not available."));
					}
				} else
					Log.e("com.talviro.pgnviewer.activity.dropbox.SelectDropboxFileActivity",
						"No file selected to download.");
				break;
			default:
				Log.e("com.talviro.pgnviewer.activity.dropbox.SelectDropboxFileActivity",
					"Can't perform unhandled file action: " + action);
				break;
		}
	}

}
