/*
 * Lists the chess engines available for UCI play and stores the user's pick. onCreate scans
 * installed packages for two kinds of engine providers, fills providerEngines and ucimetaEngines,
 * drops ucimeta entries whose name a provider already offers, and then calls refreshEngineList.
 * The list rows and getEnginePaths share one order: the built-in engine at 0, then engines the
 * user added, then ucimeta engines, then provider engines. The user-added engines are kept as two
 * index-aligned string stacks in preferences, "engineFileNames" and "engineNames".
 * onActivityResult and onRemoveClick edit those stacks, and onOkClick writes the chosen path to
 * "uciEngineFile".
 */
package com.talviro.chess.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.talviro.chess.uci.UciException;
import com.talviro.pgnviewer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AndroidHelpers;
import unnamed.ArgumentChecker;
import unnamed.CancelClickListener;
import unnamed.ChessEngineAdapter;
import unnamed.EngineProviderScanner;
import unnamed.EngineSession;
import unnamed.UciEngineEntry;

public class ManageUciEnginesActivity extends ListActivity {

    /**
     * Both lists are null until onCreate assigns them, so every method that reads them must run
     * after onCreate.
     */
    public ArrayList ucimetaEngines = null; // of Pairs (name, path)
    public ArrayList providerEngines = null; // of UciEngineEntry



    /**
     * Builds the paths in the same order as the rows refreshEngineList shows, so a list position
     * indexes this array directly. Example with 2 added engines, 1 ucimeta and 1 provider engine:
     * 5 slots, [0] the built-in engine in the app's native library directory, [1] and [2] the
     * added copies, [3] the ucimeta path, [4] the provider path.
     */
    public final String[] getEnginePaths() {
        Stack<String> savedFileNames = AndroidHelpers.getStringStackPref(this, "engineFileNames", new Stack<>());

        // The extra slot holds the built-in engine at index 0.
        String[] result = new String[savedFileNames.size() + ucimetaEngines.size() + providerEngines.size() + 1];
        ApplicationInfo appInfo = getApplicationInfo();
        String engineFileName = appInfo.nativeLibraryDir + File.separator + ChessEngineAdapter.engineFileName();
        result[0] = engineFileName;
        int index = 1;

        for(String s : savedFileNames) {
            result[index] = s;
            index++;
        }

        for(Pair p : (ArrayList<Pair>)ucimetaEngines) {
            result[index] = (String)p.second;
            index++;
        }

        for(UciEngineEntry uue : (ArrayList<UciEngineEntry>)providerEngines) {
            result[index] = uue.path;
            index++;
        }

        return result;
    }

    /**
     * Returns the checked row, or 0 (the built-in engine) when no row is checked, so callers get
     * an index that is valid for getEnginePaths.
     */
    public final int getSelectedPosition() {
        long selectedItemID = getListView().getCheckedItemPosition();
        if(selectedItemID==ListView.INVALID_POSITION) {
            selectedItemID=0;
        }
        Log.d("ManageUciEnginesActivity", "selectedItemID=" + selectedItemID);
        return Long.valueOf(selectedItemID).intValue();
    }

    /**
     * Rebuilds the rows from the same sources in the same order as getEnginePaths, then checks the
     * row whose path matches the engine saved under "uciEngineFile".
     */
    public final void refreshEngineList() {
        Stack<String> savedEngineNames = AndroidHelpers.getStringStackPref(this, "engineNames", new Stack<>());
        // Labels come from "engineNames", which holds one entry per path in "engineFileNames";
        // rows and paths line up only while both stacks have the same size.
        String[] fileNames = new String[savedEngineNames.size() + ucimetaEngines.size() + providerEngines.size() +1];
        fileNames[0] = "INTERNAL";
        int index = 1;

        for(String s : savedEngineNames) {
            fileNames[index] = s;
            index++;
        }

        for(Pair p : (ArrayList<Pair>)ucimetaEngines) {
            fileNames[index] = (String)p.first;
            index++;
        }

        for(UciEngineEntry uue : (ArrayList<UciEngineEntry>)providerEngines) {
            fileNames[index] = uue.name;
            index++;
        }

        setListAdapter(new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_single_choice, fileNames));

        String currentEngine = PreferenceManager.getDefaultSharedPreferences(this).getString("uciEngineFile","");
        String[] enginePaths = getEnginePaths();
        int currentEngineIndex = -1;
        if(currentEngine!=null && !currentEngine.isEmpty()) {
            // Scanning from the end means the last entry wins when several paths end with the
            // stored value.
            for (int i = enginePaths.length - 1; i >= 0; i--) {
                if (enginePaths[i].endsWith(currentEngine)) { // using endsWith because AbsolutePATH is stored
                    currentEngineIndex = i;
                    break;
                }
            }
        }
        Log.d("ManageUciEnginesActivity", "currentEngine=" + currentEngine);
        Log.d("ManageUciEnginesActivity", "currentEngineIndex=" + currentEngineIndex);
        // An empty preference or a path with no match falls back to the built-in engine row.
        if(currentEngineIndex<0) currentEngineIndex = 0;
        getListView().setItemChecked(currentEngineIndex, true);
    }

    /**
     * The button acts only below Android Q. If storage write permission is held, it opens
     * SelectFileActivity with action "*" (no extension filter) under request code 0. Otherwise it
     * asks for the permission under code 22, which onRequestPermissionsResult handles.
     */
    public void onAddClick(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent myIntent = new Intent(this, SelectFileActivity.class).setAction("*");
                startActivityForResult(myIntent, 0);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 22);
            }
        }
    }

    public void onCancelClick(View v) {
        finish();
    }


    /**
     * Handles the file picked in SelectFileActivity, whose path arrives as the result intent's
     * action. The file is copied into the app's files directory, made executable, and started once
     * as a UCI engine to learn its name. Only if that works and the name is new are the copy path
     * and the name pushed onto the two preference stacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // new engine file selected
        // GET NEW ENGINE FILENAME
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String engineSourceFileName = data.getAction();
            if(engineSourceFileName!=null) {


                new ChessEngineAdapter(this);
                Toast.makeText(this, getText(R.string.copying_engine), Toast.LENGTH_SHORT).show();

                // DUPLICATE FILE TO INTERNAL DIRECTORY
                try {
                    // Copy errors are only logged and shown; the steps below still run against the
                    // expected copy path.
                    AndroidHelpers.copyFile(engineSourceFileName, getFilesDir().getPath());
                } catch (FileNotFoundException e) {
                    Log.e("UCI", e.getLocalizedMessage(), e);
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Log.e("UCI", e.getLocalizedMessage(), e);
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                // The copy keeps the source file's name, e.g. /sdcard/Download/engine becomes
                // <files dir>/engine, so files of the same name from different folders map to the
                // same copy path.
                File engineCopyFile = new File(getFilesDir().getPath(), new File(engineSourceFileName).getName());
                String engineCopyFileName = engineCopyFile.getAbsolutePath();


                // SET EXECUTE PERMISSION
                try {
                    // A failure to set the execute bit is only logged; whether the file can run is
                    // decided by the test below.
                    ChessEngineAdapter.chmodExecutable(engineCopyFileName);
                } catch (IOException e) {
                    Log.w("ManageUciEnginesActivity", "Unable to set permissions for " + engineSourceFileName, e);
                }




                // TEST IF FILE IS AN ENGINE
                boolean engineNameFound = false;
                // The absolute copy path serves as the name when the engine reports none.
                String engineName = engineCopyFileName; // default name
                if(engineCopyFileName != null) {
                    EngineSession testEngine = new EngineSession(new ChessEngineAdapter(ManageUciEnginesActivity.this), engineCopyFileName, PreferenceManager.getDefaultSharedPreferences(this));
                    try {
                        Toast.makeText(ManageUciEnginesActivity.this, R.string.testing_engine, Toast.LENGTH_SHORT).show();
                        // A UciException from start() marks the file as not an engine: the user is
                        // told, and the copy is deleted so it does not stay in the files
                        // directory.
                        testEngine.start();
                        engineName = testEngine.engineName;
                        if (engineName.length() <= 0) {
                            engineName = engineCopyFileName;
                        }
                        testEngine.close();
                        engineNameFound = true;

                    } catch (UciException e) {
                        Toast.makeText(ManageUciEnginesActivity.this, R.string.bad_engine, Toast.LENGTH_LONG).show();
                        Log.e("ManageUciEnginesActivity", "Unable to start " + engineName + ". It's probably not an engine.", e);
                        engineNameFound = false;
                        if (!new File(engineCopyFileName).delete()) {
                            Log.e("ManageUciEnginesActivity", "Error removing file " + engineCopyFileName);
                        }
                    }
                }


                if(engineNameFound) {
                    // CHECK IF ENGINE NAME IS ALREADY DEFINED
                    Stack<String> savedEngineNames = AndroidHelpers.getStringStackPref(this, "engineNames", new Stack<>());
                    // A name already in "engineNames" returns here without saving anything,
                    // leaving the copied file in place.
                    for (String s : savedEngineNames) {
                        if (s.equals(engineName)) {
                            Toast.makeText(this, getString(R.string.engine_already_defined, engineName), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // SAVE ENGINE
                    Stack<String> savedFileNames = AndroidHelpers.getStringStackPref(this, "engineFileNames", new Stack<>());
                    savedFileNames.add(engineCopyFileName);
                    AndroidHelpers.saveStringStack(this, "engineFileNames", savedFileNames);
                    savedEngineNames = AndroidHelpers.getStringStackPref(this, "engineNames", new Stack<>());
                    savedEngineNames.add(engineName);
                    AndroidHelpers.saveStringStack(this, "engineNames", savedEngineNames);
                    refreshEngineList();
                }

            }
        }
    }

    /**
     * Maps the checked row back to an engine path and stores it under "uciEngineFile". Rows past
     * the user-added ones are resolved against the two scanned lists. Example with 2 added, 3
     * ucimeta and 1 provider engine: row 6 gives index 6-2-1=3, which is past the 3 ucimeta
     * entries, so provider 0. Row 4 gives index 1, ucimeta 1. Row 2 is not past 2, so it is read
     * from getEnginePaths()[2], the second added engine.
     */
    public void onOkClick(View v) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String engineFileName = null;

        if(getSelectedPosition() > AndroidHelpers.getStringStackPref(this, "engineFileNames", new Stack<>()).size()) {
            int index = getSelectedPosition() - AndroidHelpers.getStringStackPref(this, "engineFileNames", new Stack<>()).size() - 1;
            if( (index < providerEngines.size() + ucimetaEngines.size()) && (index >= ucimetaEngines.size()) ) {
                engineFileName = ((UciEngineEntry)providerEngines.get(index - ucimetaEngines.size())).path;
            } else if(index < ucimetaEngines.size()) {
                engineFileName = (String)((Pair)ucimetaEngines.get(index)).second;
            }
        } else {
            engineFileName = getEnginePaths()[getSelectedPosition()];
        }
        // A null path leaves the stored engine unchanged; the activity closes either way.
        if(engineFileName!=null) {
            editor.putString("uciEngineFile", engineFileName);
            editor.commit();
        } else {
            Log.e("ManageUciEnginesActivity", "Error getting external UCI engine file name.");
        }
        finish();
    }

    /**
     * Deletes a user-added engine from both preference stacks at the same index, and refuses row
     * 0, the built-in engine, with a message. Rows for ucimeta or provider engines have paths that
     * are not in "engineFileNames", so i stays -1 and nothing changes. The copied file is not
     * deleted here. The list is rebuilt in every case.
     */
    public void onRemoveClick(View v) {
        if(getSelectedPosition()!=0) {
            String fileName = "";
            if(getSelectedPosition() < getEnginePaths().length) {
                fileName = getEnginePaths()[getSelectedPosition()];
                int i = -1;
                Stack<String> savedFileNames = AndroidHelpers.getStringStackPref(this, "engineFileNames", new Stack<>());

                // indexOf returns the first equal entry, so when a path is stored twice, the first
                // one is removed.
                for (String s : savedFileNames) {
                    if (s.equals(fileName))
                        i = savedFileNames.indexOf(s);
                }
                if (i != -1) { //check if file name is found
                    savedFileNames.remove(i);

                    Stack<String> savedEngineNames = AndroidHelpers.getStringStackPref(this, "engineNames", new Stack<>());
                    // Removing by the same index keeps each name aligned with its path, as
                    // onActivityResult stored them.
                    savedEngineNames.remove(i);

                    AndroidHelpers.saveStringStack(this, "engineFileNames", savedFileNames);
                    AndroidHelpers.saveStringStack(this, "engineNames", savedEngineNames);
                }
            }
        } else { // cannot delete first
            Toast.makeText(this, R.string.error_remove_internal_engine, Toast.LENGTH_SHORT).show();
        }
        refreshEngineList();
    }

    /**
     * Collects engines from installed apps into providerEngines and ucimetaEngines before
     * refreshEngineList, because every list and path method reads both fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_uci_engines);
        setTitle(R.string.title_uci_engine);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);



        // PROVIDERS:
        EngineProviderScanner epscanner = new EngineProviderScanner();
        epscanner.packageActivities = new HashMap<>();
        epscanner.context = this;
        // Any ABI starting with "armeabi-v6", e.g. "armeabi-v6l", is handed to the scanner as
        // plain "armeabi".
        epscanner.abi = Build.CPU_ABI;
        if(epscanner.abi.startsWith("armeabi-v6")) {
            epscanner.abi = "armeabi";
        }
        ArrayList engines = new ArrayList();
        {

            // Records, per package, the name of its activity that answers the activation intent; a
            // package with several such activities keeps the last one returned, because
            // HashMap.put overwrites.
            Intent intentActivities = new Intent("intent.chess.provider.ACTIVATION");
            List<ResolveInfo> allActivitiesList = getPackageManager().queryIntentActivities(intentActivities, PackageManager.GET_META_DATA);
            for (ResolveInfo ri : allActivitiesList) {
                ActivityInfo ai = ri.activityInfo;
                if (ai.packageName != null) {
                    epscanner.packageActivities.put(ai.packageName, ai.name);
                }
            }
        }
        {
            // A provider must declare "chess.provider.engine.authority" meta-data and ship an XML
            // resource named "enginelist"; packages missing either are skipped. Each start tag of
            // that XML is passed to parseEngineEntry along with the engines list.
            Intent xmlIntent = new Intent("intent.chess.provider.ENGINE");
            List<ResolveInfo> allEngineProviders = getPackageManager().queryIntentActivities(xmlIntent, PackageManager.GET_META_DATA);
            for (ResolveInfo ac : allEngineProviders) {
                String packageName = ac.activityInfo.packageName;
                if (packageName != null) {
                    Log.d("s6", "found engine provider, packageName=" + packageName);
                    if (ac.activityInfo.metaData != null) {
                        String authority = ac.activityInfo.metaData.getString("chess.provider.engine.authority");
                        Log.d("s6", "authority=" + authority);
                        if (authority != null) {
                            try {
                                Resources res = getPackageManager().getResourcesForApplication(ac.activityInfo.applicationInfo);
                                String resourceid = "enginelist";
                                int iRes = res.getIdentifier(resourceid, "xml", packageName);
                                if (iRes == 0) {
                                    Log.e("s6", "no " + resourceid + " resource in " + packageName);
                                    continue;
                                }

                                XmlResourceParser xml = res.getXml(iRes);
                                // An XmlPullParserException ends parsing for that package only;
                                // engines already added from it stay.
                                try {
                                    int eventType = xml.getEventType();
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        try {
                                            if (eventType == XmlPullParser.START_TAG) {
                                                epscanner.parseEngineEntry(engines, xml, packageName);
                                            }
                                            eventType = xml.next();
                                        } catch (IOException e) {
                                            Log.e("s6", e.getLocalizedMessage(), e);
                                        }
                                    }
                                } catch (XmlPullParserException e) {
                                    Log.e("s6", e.getLocalizedMessage(), e);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.e("s6", e.getLocalizedMessage(), e);
                            }
                        }
                    }
                }
            }
        }
        providerEngines = engines;



        // UCIMETA
        ArrayList ucimetaList = new ArrayList();
        {
            Intent intent = new Intent("chessbase.ucimeta.intent.PROVIDE_UCIMETA");
            List<ResolveInfo> engineProviders = getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
            for (ResolveInfo info : engineProviders) {
                String packageName = info.activityInfo.packageName;
                if (packageName != null) {
                    Log.d("gk", "found engine provider, packageName=" + packageName);
                    if (info.activityInfo.metaData != null) {
                        // Bundle.getInt yields 0 when the key is absent; failed resource or
                        // package lookups are caught and the package is skipped.
                        Integer metafileID = info.activityInfo.metaData.getInt("chessbase.ucimeta.metafile");
                        try {
                            ArrayList<Pair<String, String>> uciEngines = AndroidHelpers.loadUciEngines(this, info, metafileID);
                            for (Pair p : uciEngines) {
                                // Pair.equals compares both members, so a (name, path) pair listed
                                // by two packages is kept once, while the same name with two
                                // different paths is kept twice.
                                if (!ucimetaList.contains(p)) {
                                    ucimetaList.add(p);
                                }
                            }
                        } catch (Resources.NotFoundException e) {
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }
            }
        }
        ucimetaEngines = ucimetaList;


        // CHECK DUPLICITY:
        Iterator<Pair> keys = ucimetaEngines.iterator();
        while(keys.hasNext()) {
            Pair key = keys.next();
            boolean hit = false;
            hit: {
                for(UciEngineEntry value : (ArrayList<UciEngineEntry>)providerEngines) {
                    if (((String)key.first).equals(value.name)) {
                        hit = true;
                        break hit;
                    }
                }
            }
            if(hit) {
                keys.remove();
            }
        }



        refreshEngineList();


        // apply window insets to the content view
        View mainView = findViewById(android.R.id.content);
        if (mainView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(mainView, new ArgumentChecker((byte) 15));
        }

    }


    /**
     * Completes the request made in onAddClick under code 22: on grant it opens the same file
     * picker with request code 0, and on denial it shows an alert. Other request codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (permissions.length > 0 && requestCode == 22) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent myIntent = new Intent(this, SelectFileActivity.class).setAction("*");
                startActivityForResult(myIntent, 0);

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(ManageUciEnginesActivity.this);
                builder.setTitle(getString(android.R.string.dialog_alert_title))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new CancelClickListener((byte) 5))
                        .setMessage(getString(R.string.error_no_permissions))
                        .create()
                        .show();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


}
