/*
 * Lets the user browse the file system and pick a file, using the intent action as the extension
 * filter, where "*" means no filter. onCreate restores the last folder used for that action,
 * falling back to the public Downloads directory. refreshFileList then fills the adapter with that
 * folder's contents, folders first. Item clicks go to FileItemClickListener, which receives the
 * preference key, and the up menu item climbs one folder and refreshes.
 */
package com.talviro.chess.controller.activity;

import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talviro.pgnviewer.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DirectoryFileFilter;
import unnamed.ExtensionFileFilter;
import unnamed.FileItemClickListener;
import unnamed.FileListAdapter;
import unnamed.SerializationUtils;

public class SelectFileActivity extends AppCompatActivity {

    /**
     * Absolute path of the folder on screen; the up item changes it, and refreshFileList reads it.
     */
    public String currentPath;
    public FileListAdapter fileAdapter;
    public String extensionFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setElevation(0.0F);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // zobraz obsah
        setContentView(R.layout.filelist);

        // aby sa ukazovali aj dlhe nazvy suborov: orezavaj text zo zaciatku, nie z konca
        View tView = findViewById(android.R.id.title);
        if(tView instanceof TextView) {
            ((TextView)tView).setEllipsize(TextUtils.TruncateAt.START);
        }

        String action = getIntent().getAction();
        String extension = action;
        // An absent or empty action is treated as "*".
        if(extension==null || extension.length()==0) {
            extension = "*";
        }
        extensionFilter = extension;
        // the preference key is built from the raw intent action
        String PREF_currentPath = SerializationUtils.concatStrings("lastUsedPath", action);

        // The Downloads directory is used only when nothing is stored under that key yet.
        currentPath = PreferenceManager.getDefaultSharedPreferences(this).getString(
                PREF_currentPath,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

        // new file list in adapter:
        fileAdapter = new FileListAdapter(this, R.layout.select_file_list_item, R.id.select_file_label, new ArrayList<String>());
        ListView list = (ListView)findViewById(R.id.filelist);
        list.setAdapter(fileAdapter);

        refreshFileList();

        // set item click listener
        list.setOnItemClickListener(
                new FileItemClickListener(this, PREF_currentPath, (byte) 1));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.filelist_menu, menu);
        menu.findItem(R.id.item_login).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == R.id.item_folder_up) {
            // Stops at the root, so pressing up at "/" does nothing; from "/sdcard/Download" one
            // press shows "/sdcard".
            if (!currentPath.equals(File.separator)) {
                File f = new File(currentPath);
                currentPath = f.getParent();
                refreshFileList();
            }
            return true;
        } else
            return false;
    }


    /**
     * Rebuilds the adapter from currentPath. Filtered files and subfolders are listed separately,
     * each sorted case-insensitively by absolute path, then joined with folders first. Example:
     * folder "/d/Zeta" with files "/d/B.pgn" and "/d/alpha.pgn" gives "/d/Zeta", "/d/alpha.pgn",
     * "/d/B.pgn".
     */
    public final void refreshFileList () {

        setTitle(new File(currentPath).getAbsolutePath());


        // emptying list
        fileAdapter.clear();

        // directories and files, each sorted alphabetically
        File currentDir = new File(currentPath);
        // zoznam suborov - len subory (filtrovane)
        FilenameFilter extFilter = new ExtensionFileFilter(extensionFilter);
        File[] files = currentDir.listFiles(extFilter);
        // listFiles returns null when the path is not a readable folder; the empty array then
        // gives an empty list instead of an exception.
        if (files == null) files = new File[0];

        // the same for directories
        FileFilter dirOnly = new DirectoryFileFilter();
        File[] dirs = currentDir.listFiles(dirOnly);
        if (dirs == null) dirs = new File[0];

        // creating arrays
        String[] files2 = new String[files.length];
        for (int i = 0; i < files.length; i++) {files2[i] = files[i].getAbsolutePath();}
        String[] dirs2 = new String[dirs.length];
        for (int i = 0; i < dirs.length; i++) {dirs2[i] = dirs[i].getAbsolutePath();}

        // case insensitive sorting
        Arrays.sort(dirs2, String.CASE_INSENSITIVE_ORDER);
        Arrays.sort(files2, String.CASE_INSENSITIVE_ORDER);

        // created combined array
        List<String> dirAndFiles;
        dirAndFiles = new ArrayList<String>(    java.util.Arrays.asList( dirs2 ));
        dirAndFiles.addAll(                     java.util.Arrays.asList( files2 ));

        // adding all to the adapter
        for(String s:dirAndFiles) {
            fileAdapter.add(s);
        }


        fileAdapter.notifyDataSetChanged();

        // go to the top of the list
        (((ListView)findViewById(R.id.filelist))).setSelectionAfterHeaderView();
    }



}
