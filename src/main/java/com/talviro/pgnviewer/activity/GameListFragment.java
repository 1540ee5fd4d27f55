/*
 * Lists the games of the currently chosen file or game database and opens the one the user picks.
 * readGameInformation, run from onActivityCreated, either starts one of three loaders (picked by
 * the kind of URI and its file extension) or reuses the index already held in app.pgnFile.
 * onLoadFinished stores the result, as a PgnDataFile in app.pgnFile or as a Cursor in cursor, and
 * calls loadGamesFromUri to fill the adapter and the games list together. It then calls
 * selectGame, which restores the saved game through findCurrentGame and opens it through openGame.
 * The static lastLoadedUri and lastFileModified, along with app.currentUri, app.pgnFile and
 * app.loadedGameNumber, carry state across fragment instances.
 */
package com.talviro.pgnviewer.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talviro.chess.pgn.TagRoster;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.util.Optional;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import unnamed.FragmentUtils;
import unnamed.GameRecord;
import unnamed.PgnLoader;
import unnamed.FilterEditorActionListener;
import unnamed.FilterTextWatcher;
import unnamed.GameListItem;
import unnamed.AndroidHelpers;
import unnamed.BomInputStream;
import unnamed.GameListAdapter;
import unnamed.GameFileUtils;
import unnamed.AppPreferences;
import unnamed.Constants;
import unnamed.GameIndex;
import unnamed.PgnDataFile;

/**
 * Uses the raw LoaderCallbacks type so one set of callbacks can serve both the PgnLoader and the
 * two CursorLoaders; the loader ID tells their results apart.
 */
public class GameListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "GameListFragment";
    /**
     * These IDs are the keys of the switches in onCreateLoader and onLoadFinished. startLoader
     * chooses among them, and onLoadFinished destroys the loader once its result has been
     * consumed.
     */
    private static final int LOADER_ID_PGN = 0;
    private static final int LOADER_ID_SCID = 1;
    private static final int LOADER_ID_MASTER = 2;

    public GameListActivity activity;
    /**
     * Static so the value outlives fragment recreation; with lastLoadedUri it lets
     * readGameInformation skip reloading a file whose URI and modification time have not changed.
     */
    public static long lastFileModified = -1L;
    /**
     * Written by startLoader when a load begins, not when it finishes. Starting as an empty URI
     * means the first comparison in readGameInformation always differs.
     */
    public static Uri lastLoadedUri = Uri.parse("");

    /**
     * field holds the current selected index.
     */
    public int selectedIndex = 0;
    /**
     * Always filled together with games. Adapter positions can change under an active filter,
     * while games keeps every item in load order.
     */
    public ArrayAdapter adapter;
    /**
     * findCurrentGame searches this list, not the adapter, so a filter does not hide the saved
     * game from it.
     */
    public final ArrayList<GameListItem> games = new ArrayList<>();
    /**
     * The last Cursor delivered by the SCID or master loader; loadGamesFromUri copies its rows
     * into list items.
     */
    public Cursor cursor = null;
    // game no currently loaded
    public int currentGameNumber = 0;
    public AppPreferences prefs;
    public PgnViewerApplication app;
    /**
     * Not assigned anywhere in this class. onPause checks it, and loadGamesFromUri passes it to
     * the adapter filter after every refill.
     */
    public CharSequence filterText = null;
    public final FilterTextWatcher filterWatcher = new FilterTextWatcher(this);

    public final Random random = new Random();

    /**
     * restart=true makes LoaderManager drop any existing loader with that ID and start a new one.
     * With false, an existing loader is reused and its cached result is delivered again, for
     * example after recreation.
     */
    public final void startLoader(boolean restart) {
        // Without a current URI, nothing is cleared and no loader starts.
        if (Optional.ofNullable(app.currentUri).isPresent()) {
            String fileName = ((Uri) Optional.ofNullable(app.currentUri).get()).getLastPathSegment();
            lastLoadedUri = (Uri) Optional.ofNullable(app.currentUri).get();

            // The list is emptied before the loader choice, so it stays empty on the branches
            // below that start no loader.
            adapter.clear();
            games.clear();

            Bundle args = new Bundle();
            args.putParcelable("uri", (Parcelable) Optional.ofNullable(app.currentUri).get());
            if (GameFileUtils.isMasterGamesUri((Uri) Optional.ofNullable(app.currentUri).get())) {
                // The master loader starts only when the parameter array has one of these two
                // lengths. With any other length, for example 0, the list stays empty and no
                // loader runs.
                if (app.masterSearchParameters.length == 3 || app.masterSearchParameters.length == 15) {
                    if (restart) {
                        LoaderManager.getInstance(this).restartLoader(LOADER_ID_MASTER, args, this);
                    } else {
                        LoaderManager.getInstance(this).initLoader(LOADER_ID_MASTER, args, this);
                    }
                }
            } else {
                // A URI with no last path segment gets an empty list and no loader.
                if (fileName != null) {
                    // The check ignores case, so "Games.SI4" goes to the SCID loader, while
                    // "games.pgn" or any other name goes to the PGN loader.
                    if (fileName.toLowerCase(Locale.getDefault()).endsWith(".si4")) {
                        if (restart) {
                            LoaderManager.getInstance(this).restartLoader(LOADER_ID_SCID, args, this);
                        } else {
                            LoaderManager.getInstance(this).initLoader(LOADER_ID_SCID, args, this);
                        }
                    } else {
                        if (restart) {
                            LoaderManager.getInstance(this).restartLoader(LOADER_ID_PGN, args, this);
                        } else {
                            LoaderManager.getInstance(this).initLoader(LOADER_ID_PGN, args, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * isOrientationChange forces a reload. restart is passed on to startLoader each time a loader
     * is started.
     */
    public final void readGameInformation(boolean restart, boolean isOrientationChange) {
        if (Optional.ofNullable(app.currentUri).isPresent()) {

            Uri uri = (Uri) Optional.ofNullable(app.currentUri).get();
            Log.d(TAG, "readGameInformationForFile " + uri);

            // URIs without a last path segment are ignored entirely, and the list is left as it
            // was.
            if (GameFileUtils.hasLastPathSegment(uri)) {
                DocumentFile document = AndroidHelpers.wrapUri(app, uri);

                // Master-games URIs skip the canRead check; other documents must be readable, or
                // they fall into the error branch below.
                if (GameFileUtils.isMasterGamesUri(document.getUri()) || document.canRead()) {

                    Log.d(TAG, "lastPathSegment=" + uri.getLastPathSegment());
                    // this moves to the list of games
                    showGameList();
                    if (GameFileUtils.isMasterGamesUri(document.getUri())) {
                        if (Optional.ofNullable(app.currentUri).isPresent()) {
                            // -1 can never equal currentGameNumber, which is clamped to 0 or more,
                            // so openGame is forced to call loadGame instead of reusing a
                            // previously loaded game.
                            if (((Uri) Optional.ofNullable(app.currentUri).get()).equals(Constants.MASTER_GAMES_URI)) {
                                app.loadedGameNumber = -1;
                            }
                        }
                        startLoader(restart);
                        return;
                    }

                    // 0 stands for an unknown time. DocumentFile.lastModified and
                    // File.lastModified both return 0 when the time is unavailable, and schemes
                    // other than content and file leave it at 0, which always forces a reload
                    // below.
                    long newLastModified = 0;
                    if ("content".equals(uri.getScheme())) {
                        newLastModified = document.lastModified();
                    } else if (uri.getPath() != null && uri.getScheme() != null && uri.getScheme().equals("file")) {
                        File f = new File(uri.getPath());
                        newLastModified = f.lastModified();
                    }

                    // check if we need to reload
                    if (isOrientationChange || newLastModified == 0 || newLastModified != lastFileModified || !uri.equals(lastLoadedUri)) {
                        lastFileModified = newLastModified;
                        startLoader(restart);
                    } else {
                        // The reuse path is taken only when app.pgnFile still indexes at least one
                        // game. loadGamesFromUri then rereads the headers from the file using that
                        // index, without running the loader again.
                        if (app.pgnFile != null && app.pgnFile.getGameCount() > 0) {
                            // No need to reload, game offsets still here.
                            loadGamesFromUri(uri);
                            clearCrashFlag();
                        } else {
                            startLoader(restart);
                        }
                    }
                } else {
                    // An unreadable document shows the error only when its length is above 0, so
                    // empty files fail silently. In both cases the current URI is overwritten with
                    // an empty one, in memory and under the "currentUri" preference.
                    if (getActivity() != null) {
                        ContentResolver resolver = getActivity().getContentResolver();
                        long size = FragmentUtils.getFileLength(resolver, document);
                        if (size > 0) {
                            SpannableString spannable = new SpannableString("Error reading file. Please make sure to use the standard Android file picker. Authority=<" + document.getUri().getAuthority() + ">.");
                            AndroidHelpers.linkifyAndShow(getActivity(), spannable);
                        }
                    }
                    prefs.setString("currentUri", Uri.parse("").toString());
                    app.currentUri = Uri.parse("");
                }
            }
        }
    }

    @Override
    public final void onAttach(Context owner) {
        super.onAttach(owner);
        this.app = (PgnViewerApplication) requireActivity().getApplicationContext();
        this.prefs = new AppPreferences(getActivity());
        try {
            this.activity = (GameListActivity) owner;
        } catch (ClassCastException e) {
            throw new ClassCastException(owner + " must implement ListItemSelectedListener in Activity");
        }
    }

    // create the view
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The filter field starts hidden; loadGamesFromUri shows it only after it finds games.
        // Both listeners receive this fragment so that they can reach its state.
        View view = inflater.inflate(R.layout.pgnlist, parent, false);

        // setup view
        EditText filterText = (EditText) view.findViewById(R.id.filter_text);
        filterText.setVisibility(View.GONE);
        filterText.addTextChangedListener(this.filterWatcher);
        // handle editor actions
        filterText.setOnEditorActionListener(new FilterEditorActionListener(this));

        return view;
    }

    // now that the activity is created, we can update with the setup
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // When the list view already has an adapter, it is reused and games is rebuilt from it.
        // ArrayAdapter's getCount and getItem reflect any active filter, so games then holds only
        // the items currently shown.
        super.onActivityCreated(savedInstanceState);
        // Throws IllegalStateException if onCreateView produced no view, before any list access
        // below.
        requireView();

        if (getListView().getAdapter() == null) {
            Activity owner = getActivity();
            GameListAdapter listItems = new GameListAdapter(owner, R.id.item_title);
            listItems.activity = owner;
            this.adapter = listItems;
            setListAdapter(this.adapter);
            games.clear();
            // No adapter found, let's create a new fresh list
        } else {
            // We need to fill the game list into the adapter
            this.adapter = (ArrayAdapter) getListView().getAdapter();
            games.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                games.add((GameListItem) adapter.getItem(i));
            }
        }

        // Single-choice mode, which draws the checked row, is turned on only when a visible board
        // view sits in the same activity.
        getListView().setFastScrollEnabled(true);
        if (getActivity() != null) {
            View board = getActivity().findViewById(R.id.board);
            if (board != null && board.getVisibility() == View.VISIBLE) {
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        }

        if (savedInstanceState != null) {
            this.selectedIndex = savedInstanceState.getInt("index", 0);
            // The game number is clamped to 0 or more, like every other write to
            // currentGameNumber.
            this.currentGameNumber = Math.max(0, savedInstanceState.getInt("currentGameNumber", 0));
        }

        // restart=false lets a loader that survived recreation hand back its cached result instead
        // of parsing again.
        this.readGameInformation(false, false);

        getListView().setOnCreateContextMenuListener(this);
    }

    /**
     * Handle item selection.
     */
    @Override
    public final void onListItemClick(ListView l, View v, int gameIndex, long id) {
        // gameIndex is a position in the possibly filtered list, not a game number; selectGameAt
        // takes the game number from the item at that position.
        this.selectGameAt(gameIndex);
    }

    @Override
    public final void onResume() {
        // Re-selects the game saved in preferences each time the fragment resumes; the returned
        // variation list is discarded here.
        Log.d(TAG, "onResume called");
        super.onResume();
        if (getActivity() != null) {
            View text = getActivity().findViewById(R.id.filter_text);
            ((EditText) text).clearFocus();
        }

        findCurrentGame(new ArrayList<>());
    }

    /**
     * Called after a list has been shown successfully; the "hasCrashed" preference is reset only
     * when AndroidHelpers.isLandscapeLarge returns false.
     */
    public final void clearCrashFlag() {
        if (!AndroidHelpers.isLandscapeLarge(getActivity())) {
            new AppPreferences(getActivity()).setBoolean("hasCrashed", false);
        }
    }

    /**
     * Scrolls the list to the item before the selected one.
     */
    public final void moveSelectionUp(boolean isLandscapeLarge) {
        int previousIndex = selectedIndex - 1;

        if (isLandscapeLarge) {
            if (previousIndex >= 0) {
                getListView().setSelectionFromTop(selectedIndex - 1, 0);
            }
        } else {
            if (previousIndex >= 0) {
                getListView().setSelection(selectedIndex - 1);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // The keys match the ones read back in onActivityCreated.
        bundle.putInt("index", selectedIndex);
        bundle.putInt("currentGameNumber", currentGameNumber);
    }

    @Override
    public final void onPause() {
        // Clearing the text goes through the attached TextWatcher, so the filter watcher sees an
        // empty query before the fragment pauses.
        if (this.filterText != null && getActivity() != null) {
            View filterTextView = getActivity().findViewById(R.id.filter_text);
            ((EditText) filterTextView).setText("");
            if (getActivity() != null) {
                filterTextView = getActivity().findViewById(R.id.filter_text);
                ((EditText) filterTextView).clearFocus();
            }
        }
        super.onPause();
    }

    /**
     * Loads the game at the given list position.
     *
     * @param gameIndex position of the item in the list
     */
    public final void selectGameAt(int gameIndex) {
        try {
            Adapter adapter = getListAdapter();
            if (adapter != null) {
                GameListItem clickedGame = (GameListItem) adapter.getItem(gameIndex);
                if (clickedGame != null) {
                    getListView().setItemChecked(gameIndex, true);
                    selectedIndex = gameIndex;
                    currentGameNumber = Math.max(0, clickedGame.gameNumber);
                    // A click always opens the game with an empty variation list, unlike the
                    // restore path, which passes the saved variation indices.
                    openGame(new ArrayList<>());
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // no item clicked
        }
    }

    /**
     * Finds the current game and sets the selected index.
     *
     * @param toLevels returned, or replaced by an empty list when the first game is taken
     */
    public final List findCurrentGame(ArrayList toLevels) {
        int selectGame = Optional.ofNullable(app.currentUri).isPresent() ? prefs.getSavedIndex((Uri) Optional.ofNullable(app.currentUri).get()) : 0;

        // Reset first so that a stale position from an earlier list is never checked.
        this.selectedIndex = 0;
        boolean found = false;
        for (GameListItem game : games) {
            // Both sides are clamped, so a negative gameNumber is treated as game 0.
            if (Math.max(0, game.gameNumber) == selectGame) {
                selectedIndex = Math.max(0, game.listIndex);
                currentGameNumber = Math.max(0, game.gameNumber);
                found = true;
                break;
            }
        }
        // no match? Take the first game..
        if (!found) {
            if (games.size() > 0) {
                selectedIndex = 0;
                toLevels = new ArrayList();
                currentGameNumber = Math.max(0, games.get(0).gameNumber);

            } else {
                currentGameNumber = selectGame;
            }
        }
        int selectedPos = selectedIndex;
        // Marks the row through the list view, which draws the check only in single-choice mode.
        getListView().setItemChecked(selectedPos, true);
        moveSelectionUp(AndroidHelpers.isLandscapeLarge(getActivity()));

        return toLevels;
    }

    /**
     * Clears the filter and hides the first-use layout, so the plain list is what shows after a
     * file is chosen.
     */
    public final void showGameList() {
        if (getActivity() != null) {
            View filterTextView = getActivity().findViewById(R.id.filter_text);
            ((EditText) filterTextView).setText("");
            if (getActivity() != null) {
                filterTextView = getActivity().findViewById(R.id.filter_text);
                ((EditText) filterTextView).clearFocus();
            }
        }

        if (getActivity() != null) {
            View firstUseLayout = getActivity().findViewById(R.id.first_use_layout);
            firstUseLayout.setVisibility(View.GONE);
        }

        getListView().setVisibility(View.VISIBLE);
    }

    @Override
    public final Loader onCreateLoader(int i, Bundle bundle) {
        if (i == LOADER_ID_PGN) {
            Uri uri = (Uri) bundle.getParcelable("uri");
            Log.d(TAG, "Document is documentUri " + DocumentsContract.isDocumentUri(app, uri));
            return new PgnLoader(getActivity(), uri, prefs.getEncoding());
        }
        if (i == LOADER_ID_MASTER) {
            Log.d(TAG, "Creating loader for master games search, current search parameters: " + Arrays.toString(app.masterSearchParameters));
            return new CursorLoader(getActivity(), Constants.MASTER_GAMES_URI, null, "master2500", app.masterSearchParameters, "1000");
        } else {
            String filePath = "";
            if (Optional.ofNullable(app.currentUri).isPresent()) {
                filePath = GameFileUtils.getExternalPath((Uri) Optional.ofNullable(app.currentUri).get());
            }
            // The selection is the external path without its extension; for example,
            // "/sdcard/db/games.si4" becomes "/sdcard/db/games". A dot at position 0, or no dot at
            // all, leaves the path unchanged, and a null path becomes an empty string. The path
            // comes from app.currentUri, not from the bundle.
            return new CursorLoader(getActivity(), Uri.parse("content://org.scid.database.scidprovider/games"), null, filePath == null ? "" : (filePath.lastIndexOf(".") > 0 ? filePath.substring(0, filePath.lastIndexOf(".")) : filePath), null, null);
        }
    }

    /**
     * Loads the current game unless it is already loaded.
     */
    public final void openGame(List toLevels) {

        // check if currentGameNumber is still loaded
        if (app.loadedGameNumber == currentGameNumber && app.getCurrentGame().isPresent()) {
            // hide list, show board
            if (getActivity() != null && !AndroidHelpers.isLandscapeLarge(getActivity())) {
                FragmentUtils.showGameViewer(getActivity());
            }
            return;
        }

        activity.loadGame(currentGameNumber, toLevels);
    }

    /**
     * The adapter and games are cleared up front, so every failure path below leaves an empty
     * list, with the filter field hidden when noGames stays 0.
     */
    public final void loadGamesFromUri(Uri uri) {

        int noGames = 0;

        Log.d(TAG, "updateListValues for URI " + uri);

        adapter.clear();
        games.clear();

        // Both a path and a last segment are required; otherwise no rows are added.
        if (uri.getPath() != null && uri.getLastPathSegment() != null) {
            // Holds the whole last path segment, which is tested for the ".si4" ending.
            String fileExtension = uri.getLastPathSegment();
            if (GameFileUtils.isMasterGamesUri(uri) || fileExtension.toLowerCase(Locale.getDefault()).endsWith(".si4")) {
                // scid file
                Log.i(TAG, "loading scid file " + fileExtension);
                // With no cursor the list stays empty. A closed cursor restarts its loader, whose
                // onLoadFinished calls this method again with a fresh cursor.
                if (cursor != null) {
                    if (!cursor.isClosed()) {

                        // disable providing games
                        Bundle query = new Bundle();
                        query.putBoolean("loadPGN", false);
                        cursor.respond(query);

                        noGames = cursor.getCount();
                        Log.i(TAG, "noGames found: " + noGames);
                        // limit to 9999 games
                        noGames = Math.min(9999, noGames);
                        int cnt = 0;

                        // For example, with 3 rows the first row is added at 0, then rows 1 and 2
                        // are added at ++cnt, and the third moveToNext fails and ends the loop.
                        // Each item's game index comes from the "_id" column and its list index
                        // from cnt.
                        if (cursor.moveToFirst()) {
                            cnt = 0;
                            addGameFromCursor(cursor, 0, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                            do {
                                if (cnt < noGames && cursor.moveToNext()) {
                                    addGameFromCursor(cursor, ++cnt, cursor
                                            .getInt(cursor.getColumnIndexOrThrow("_id")));
                                } else {
                                    break;
                                }
                            } while (true);
                            // Set up like the PGN branch, which takes the index built by the
                            // loader from app.pgnFile; if that is null, no rows are added.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // reload cursor
                        startLoader(true);
                    }
                }
                Log.d(TAG, "finished loading scid file " + fileExtension);
            } else /* regular PGN file? */ {
                PgnDataFile pgnIndexer = app.pgnFile;

                if (pgnIndexer != null) {
                    int gameCounter = 0;
                    noGames = pgnIndexer.getGameCount();
                    Log.d(TAG, "number of games to show in list: " + noGames);

                    // The file is opened twice, because encoding detection reads from the first
                    // stream and the second pass needs to start from the beginning again.
                    if (noGames > 0) {

                        // read file to detect encoding
                        ContentResolver resolver = app.getContentResolver();
                        String enc = prefs.getEncoding();

                        // 1st pass: detect encoding
                        String detectedEncoding = null;
                        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r")) {
                            if (pfd != null) {
                                try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                                    BomInputStream bomIs = new BomInputStream(fis);

                                    // Use helper from AndroidHelpers to detect encoding
                                    Pair detectedData = AndroidHelpers.detectEncodingAndRead(bomIs, enc);
                                    bomIs.close();
                                    // When an exception is caught, detectedEncoding stays null,
                                    // the error is shown, and the second pass is skipped.
                                    detectedEncoding = (String) detectedData.first;
                                }
                            }
                        } catch (IOException | SecurityException | IllegalArgumentException e) {
                            showLoadError(e, uri);
                        }

                        // 2nd pass: load data into the game list
                        if (detectedEncoding != null) {
                            BufferedReader reader = null;
                            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r")) {
                            if (pfd != null) {
                                try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                                    // An encoding name that the platform does not know raises
                                    // UnsupportedEncodingException, an IOException, which is
                                    // reported through showLoadError.
                                    reader = new BufferedReader(
                                             new InputStreamReader(fis, detectedEncoding));

                                    // The loop runs once per game in the index; each readTags call
                                    // continues from wherever the previous one left the reader, so
                                    // games are read in file order.
                                    while (gameCounter < pgnIndexer.getGameCount()) {
                                        if (gameCounter == 0) {
                                            GameIndex index = (GameIndex) pgnIndexer.index;
                                            try {
                                                // reset to start
                                                if (index.lineOffsets.size() > 0) {
                                                    // The offset is used as a line count. For example,
                                                    // an offset of 3 makes three readLine calls to skip
                                                    // the text before the first game, stopping early at
                                                    // the end of the file.
                                                    int toSkip = index.getLineOffset(0);
                                                    for (int i = 0; i < toSkip; i++) {
                                                        if (reader.readLine() == null) break;
                                                    }
                                                }
                                            } catch (IOException e) {
                                                Log.e("zy", "Error setting position to first game", e);
                                            }
                                        }

                                        Optional maybeGame;
                                        try {
                                            // The record is never null, so a game is added
                                            // whenever readTags does not throw. A failed header is
                                            // skipped, but gameCounter still advances.
                                            GameRecord game = new GameRecord();
                                            PgnDataFile.readTags(reader, game, false);
                                            maybeGame = Optional.ofNullable(game);
                                        } catch (IOException e) {
                                            Log.e("zy", "Error reading next header", e);
                                            maybeGame = Optional.EMPTY;
                                        }

                                        if (maybeGame.isPresent()) {
                                            // The list index and the game number are both
                                            // gameCounter, so a header that fails to read leaves a
                                            // gap instead of shifting the later games onto wrong
                                            // numbers.
                                            GameListItem gameItem = new GameListItem(
                                                    gameCounter,
                                                    ((GameRecord) maybeGame.get()).getPlayersWithElo(true),
                                                    ((GameRecord) maybeGame.get()).toSummaryHtml(),
                                                    gameCounter,
                                                    ((GameRecord) maybeGame.get()).toString());

                                            adapter.add(gameItem);
                                            games.add(gameItem);
                                        }
                                        ++gameCounter;
                                    }
                                }
                            }
                            } catch (IOException | SecurityException | IllegalArgumentException e) {
                                showLoadError(e, uri);
                            } finally {
                                // The reader was created inside the inner block, so it is closed
                                // here, and any error while closing is ignored.
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        // ignore errors on close
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (getActivity() != null) {
            EditText filterText = (EditText) getActivity().findViewById(R.id.filter_text);
            // noGames is the cursor's row count or the index's game count, not the number of items
            // actually added.
            if (noGames > 0) {
                filterText.setVisibility(View.VISIBLE);
            } else {
                filterText.setVisibility(View.GONE);
            }
        }
        // apply existing filters
        adapter.getFilter().filter(filterText);
        adapter.notifyDataSetChanged();
    }

    public final void showLoadError(Exception e, Uri uri) {
        Log.e(TAG, "Error creating reader", e);
        // The message is the formatted error_loading_file resource for this URI, followed by the
        // exception's own message.
        String errorPrefix = getResources().getString(R.string.error_loading_file, uri);
        String errorMessage = errorPrefix + " " + e.getMessage();
        SpannableString spannable = new SpannableString(errorMessage);
        AndroidHelpers.linkifyAndShow(getActivity(), spannable);
    }

    /**
     * The seven required columns use getColumnIndexOrThrow, which raises IllegalArgumentException
     * if one is absent. The two Elo columns are optional; getColumnIndex returns -1 when they are
     * missing, and their tags are then left unset.
     */
    public final void addGameFromCursor(Cursor cursor, int listIndex, int gameIndex) {
        GameRecord game = new GameRecord();
        game.setRosterTag(TagRoster.White, cursor.getString(cursor
                .getColumnIndexOrThrow("white")));
        game.setRosterTag(TagRoster.Black, cursor.getString(cursor
                .getColumnIndexOrThrow("black")));
        game.setRosterTag(TagRoster.Site, cursor.getString(cursor
                .getColumnIndexOrThrow("site")));
        game.setRosterTag(TagRoster.Result, cursor.getString(cursor
                .getColumnIndexOrThrow("result")));
        game.setRosterTag(TagRoster.Round, cursor.getString(cursor
                .getColumnIndexOrThrow("round")));
        game.setRosterTag(TagRoster.Date, cursor.getString(cursor
                .getColumnIndexOrThrow("date")));
        game.setRosterTag(TagRoster.Event, cursor.getString(cursor
                .getColumnIndexOrThrow("event")));
        int whiteElo = cursor.getColumnIndex("white_elo");
        if (whiteElo != -1) {
            game.setRosterTag(TagRoster.WhiteElo, cursor.getString(whiteElo));
        }
        int blackElo = cursor.getColumnIndex("black_elo");
        if (blackElo != -1) {
            game.setRosterTag(TagRoster.BlackElo, cursor.getString(blackElo));
        }
        GameListItem gameItem = new GameListItem(
                listIndex,
                game.getPlayersWithElo(true),
                game.toSummaryHtml(), gameIndex,
                game.toString());
        adapter.add(gameItem);
        games.add(gameItem);
    }

    /**
     * Finds the current game in the list and opens it.
     *
     * @param gameIndex  game number, only logged
     * @param toLevels    passed on to the game loading
     */
    public final void selectGame(int gameIndex, ArrayList toLevels) {
        Log.d(TAG, "selectGame gameNo=" + gameIndex);
        if (getActivity() != null) {
            if (!AndroidHelpers.isLandscapeLarge(getActivity())) {
                FragmentUtils.showGameViewer(getActivity());
            }
            this.openGame(findCurrentGame(toLevels));
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        switch (loader.getId()) {
            case LOADER_ID_PGN:
                app.pgnFile = ((PgnLoader) loader).reader;
                if (Optional.ofNullable(app.currentUri).isPresent()) {
                    Log.d(TAG, "onLoadFinished " + Optional.ofNullable(app.currentUri).get());
                    loadGamesFromUri((Uri) Optional.ofNullable(app.currentUri).get());
                }

                // Destroyed once its result is used, so each later startLoader call builds a new
                // loader.
                LoaderManager.getInstance(this).destroyLoader(LOADER_ID_PGN);
                break;
            case LOADER_ID_SCID:
            case LOADER_ID_MASTER:
                if (result instanceof Cursor) {
                    cursor = (Cursor) result;
                    if (Optional.ofNullable(app.currentUri).isPresent()) {
                        Log.d(TAG, "onLoadFinished " + Optional.ofNullable(app.currentUri).get());
                        loadGamesFromUri((Uri) Optional.ofNullable(app.currentUri).get());
                    }

                    // Destroying a CursorLoader closes the cursor it delivered. The rows have
                    // already been copied into list items, and the closed cursor makes a later
                    // loadGamesFromUri restart the loader.
                    LoaderManager.getInstance(this).destroyLoader(loader.getId());
                }
                break;
            default:
                Log.e(TAG, "invalid loader id");
        }

        // Runs for every loader ID, including the unknown-ID case, so a game is selected even when
        // no list was filled.
        Log.d(TAG, "selectLastLoadedGame");
        // Restores the saved game index and variation choices for the current URI. Without one,
        // selects index 0 of an empty list.
        if (Optional.ofNullable(app.currentUri).isPresent()) {
            selectGame(prefs.getSavedIndex((Uri) Optional.ofNullable(app.currentUri).get()), prefs.getVariationIndices((Uri) Optional.ofNullable(app.currentUri).get()));
        } else {
            selectGame(0, new ArrayList());
        }

        // Reached after every loader result, including the unknown-ID case.
        clearCrashFlag();
    }

    /**
     * The cursor is kept: once closed, loadGamesFromUri restarts its loader.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
