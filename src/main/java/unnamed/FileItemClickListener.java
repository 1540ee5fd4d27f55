/*
 * Click handler of the file picker list. A folder click sets the activity's currentPath and
 * refreshes the list. A file click stores currentPath in the default preferences under prefKey and
 * finishes the activity with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.talviro.chess.controller.activity.SelectFileActivity;

import java.io.File;

/**
 * File picker clicks: a folder is opened; a file is returned as the result (its path as the
 * intent action) and its folder is kept under prefKey for the next start.
 */
public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectFileActivity activity;
    public final String prefKey;
    public final byte kind;

    public FileItemClickListener(SelectFileActivity activity, String prefKey, byte kind) {
        this.activity = activity;
        this.prefKey = prefKey;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list item is a full path string.
        String path = (String) parent.getItemAtPosition(position);
        File file = new File(path);
        if (file.isDirectory()) {
            activity.currentPath = path;
            activity.refreshFileList();
            return;
        }
        // currentPath is the folder being shown, which holds the clicked file, so that folder is
        // what gets stored.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(prefKey, activity.currentPath).apply();
        // The path travels as the intent action, so the caller reads it with getAction().
        activity.setResult(Activity.RESULT_OK, new Intent(path));
        activity.finish();
    }
}
