/*
 * Serves as the main screen of a PGN viewer. It hosts the game list, game viewer, annotation
 * editor and position editor fragments beside a navigation drawer, and routes menu, drawer, key
 * and button events to them. onCreate reads settings, handles any file, link or shared text in the
 * launching intent, converts old preference keys and wires up the drawer and insets. Files are
 * opened through loadUri, which stores the Uri and then either reuses the already parsed list or
 * restarts a loader. Pickers and sub-activities report back through onActivityResult by request
 * code, and the application object's modified flag, current Uri and game index are shared state
 * read and written throughout.
 */
package com.talviro.pgnviewer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.talviro.chess.GestureAction;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.dropbox.SelectDropboxFileActivity;
import com.talviro.util.Optional;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import unnamed.Action;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.ApplicationSetup;
import unnamed.CancelClickListener;
import unnamed.ChessUiHelper;
import unnamed.Constants;
import unnamed.ContentHolder;
import unnamed.DialogClickHandler;
import unnamed.DialogClickHandler2;
import unnamed.DownloadTask;
import unnamed.DrawerAdapter;
import unnamed.DrawerItemClickListener;
import unnamed.EboardController;
import unnamed.EngineCallbacks;
import unnamed.FragmentUtils;
import unnamed.GameFileUtils;
import unnamed.GameIndex;
import unnamed.GameListDialogListener;
import unnamed.GameRecord;
import unnamed.InsetsListener;
import unnamed.MultiChoiceListener;
import unnamed.NavDrawerController;
import unnamed.OnBackPressedHandler;
import unnamed.PgnDataFile;

/**
 * Main activity which shows the list of games of the loaded PGN file.
 * It hosts the {@link GameListFragment}, the {@link GameViewerFragment},
 * the {@link AnnotationEditorFragment} and the {@link PositionEditorFragment}
 * together with the navigation drawer.
 */
public class GameListActivity extends AppCompatActivity
implements SharedPreferences.OnSharedPreferenceChangeListener, Action
{
  public static final int NONE = 0;

  /** Reference to the application object */
  public PgnViewerApplication app;

  /**
   * Created at the start of onCreate, before super.onCreate, because the night mode it supplies
   * has to be set before the activity inflates its views; almost every other method reads it.
   */
  public AppPreferences settings;

  /**
   * Drawer controller built in onCreate. refreshUi rebuilds its items, and onConfigurationChanged
   * and onPostCreate forward to its toggle, so all of these depend on onCreate having run first.
   */
  public NavDrawerController drawer;

  /**
   * Adapter behind the drawer list. refreshUi reaches it through drawer.host, which onCreate
   * points back at this activity, and notifies it after the items are rebuilt.
   */
  public DrawerAdapter drawerAdapter;

  /**
   * Uri to open after a save finishes: post-action 29 in onActivityResult clears the modified flag
   * and hands this to loadUri, which returns at once when it is still null.
   */
  public Uri pendingUri = null;

  /**
   * Writes the given PGN text to a local import file and makes it
   * the current PGN file
   * @param pgnText PGN text data
   * @return Whether the text was imported
   */
  public final boolean importPgnText(String pgnText)
  {
    // Every import writes to this same name in the app's private files directory, so each import
    // replaces the text of the previous one.
    String filename = "import.pgn";
    File dstFile = new File(getFilesDir(), filename);
    String dstPath = dstFile.getAbsolutePath();
    boolean result = false;
    try
    {
      AndroidHelpers.writeTextFile(dstPath, pgnText);
      // Extras are removed before the file becomes current, so the intent no longer carries the
      // data that caused this import.
      clearIntentExtras();
      Uri dstUri = Uri.fromFile(dstFile);
      setCurrentUri(dstUri);
      // Saved variation choices for this Uri are reset, because the file behind it has just been
      // replaced with new text.
      settings.setVariationIndices(dstUri, new ArrayList<>());
      // Clears the current game so no game from the previous file remains selected.
      app.setGame(null);
      result = true;
      GameListFragment gamelist = FragmentUtils.getGameListFragment(this);
      // force the game list to be read again
      GameListFragment.lastLoadedUri = Uri.parse("");
      // An empty Uri together with -1 cannot pass loadUri's reuse test, which needs an equal Uri
      // and the same nonzero modification time, so the next load reads the file again.
      GameListFragment.lastFileModified = -1L;
      // Only the list fragment is hidden here; the imported file itself is read later, not inside
      // this method.
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.hide(gamelist);
      ft.commit();
    }
    catch (IOException e)
    {
      // When the write fails, result stays false and the current Uri is untouched, because
      // setCurrentUri runs only after writeTextFile returns normally.
      Log.e("GameListActivity", "error importing game", e);
      SpannableString ss = new SpannableString(getString(R.string.error_parsing));
      AndroidHelpers.linkifyAndShow(this, ss);
    }
    return result;
  }

  /**
   * Hide the annotation editor and optionally show the game list
   * @param detachEditor Whether to also show the game list
   */
  public final void switchToAnnotationEditor(boolean detachEditor)
  {
    GameListFragment gamelist = FragmentUtils.getGameListFragment(this);
    AnnotationEditorFragment annotationEditor =
      FragmentUtils.getAnnotationEditorFragment(this);
    // Nothing happens unless both fragments exist. With false only the annotation editor is
    // hidden; with true the game list is shown in the same transaction. onCreate passes false
    // after taking a file from the intent, and otherwise whether the large landscape layout is
    // active.
    if (gamelist != null && annotationEditor != null)
    {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.hide(annotationEditor);
      if (detachEditor)
        ft.show(gamelist);
      ft.commit();
    }
  }

  /**
   * Show the dialog to input a URL
   */
  public final void showUrlDialog()
  {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    final EditText input = new EditText(this);
    alert.setView(input);
    input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
    // The field starts with the scheme already typed, so the user only enters the rest of the
    // address.
    input.setText("http://");
    alert.setPositiveButton(getText(R.string.ok),
        new DialogClickHandler(this, input, (byte) 2));
    alert.setNegativeButton(getText(R.string.cancel),
        new GameListDialogListener(this, (byte) 11));
    Dialog d = alert.create();
    d.show();
    // The width is set after show(): the live window's attributes are copied and only the width is
    // changed to MATCH_PARENT, so a long address fits across the screen.
    if (d.getWindow() != null)
    {
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(d.getWindow().getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      d.getWindow().setAttributes(wlp);
    }
  }

  /**
   * Open the favorites file
   */
  public final void openFavorites()
  {
    // The modified flag is dropped first; callers get here either with no edits or after the user
    // has answered the save prompt.
    app.modified = false;
    // In single-pane layouts the list is brought forward; large landscape already shows both list
    // and viewer.
    if (!AndroidHelpers.isLandscapeLarge(this))
      FragmentUtils.showGameList(this);
    Uri favoritesUri = GameFileUtils.getFavoritesUri(app);
    loadUri(favoritesUri);
  }

  /**
   * Open a random game
   */
  public final void openRandomGame()
  {
    GameListFragment gamelistFragment = FragmentUtils.getGameListFragment(this);
    Adapter adapter = gamelistFragment.adapter;
    if (adapter != null)
    {
      int numGames = adapter.getCount();
      // With zero or one game there is no other game to pick, so nothing changes.
      if (numGames > 1)
      {
        // Draws from numGames - 1 values and shifts any value at or above the current selection up
        // by one, giving an even choice among all other games. Example: 5 games with game 2
        // selected; draws 0, 1, 2, 3 become games 0, 1, 3, 4.
        int rand = gamelistFragment.random.nextInt(numGames - 1);
        // The shift only happens when the selection is a valid index; otherwise the draw is used
        // unchanged and stays within 0 to numGames - 2.
        if (gamelistFragment.selectedIndex >= 0
          && gamelistFragment.selectedIndex < numGames
          && rand >= gamelistFragment.selectedIndex)
          ++rand;
        gamelistFragment.selectGameAt(rand);
        gamelistFragment
            .moveSelectionUp(AndroidHelpers.isLandscapeLarge(gamelistFragment.getActivity()));
      }
    }
  }

  /**
   * Load a game from the game list
   * @param gameNo Game index of the game to load
   * @param variationIndices Indices of the variations selected to be shown
   */
  public final void loadGame(int gameNo, List variationIndices)
  {
    GameViewerFragment gameViewer =
      FragmentUtils.getGameViewerFragment(this);
    Log.d("GameListActivity", "GameListActivity onGameNumberSelected: loading game...");
    // After the viewer's load call, the rest of the method reads the game from the application
    // object; when none is present it returns before saving the index or switching panes.
    gameViewer.loadGameWithConfirm(gameNo, variationIndices);
    // The game number is recorded even if no game ends up loaded.
    app.gameIndex = gameNo;

    Optional mGame = app.getCurrentGame();
    if (!mGame.isPresent())
      return;
    ChessGame game = (ChessGame) mGame.get();
    Log.d ("GameListActivity", "current position: ".concat(game.getBoardPosition().toFen()));

    // The game number is remembered per file Uri, so reopening that file returns to this game;
    // without a current file nothing is stored.
    if (Optional.ofNullable(app.currentUri).isPresent())
      settings.setSavedIndex((Uri) Optional.ofNullable(app.currentUri).get(), gameNo);
    // In single-pane layouts the viewer replaces the list on screen.
    if (!AndroidHelpers.isLandscapeLarge(this))
      FragmentUtils.showGameViewer(this);
    GameFileUtils.updateTitleForGame((PgnViewerApplication)getApplicationContext(),this);
    // refreshGame marks the game as changed; redrawing a game just loaded changes nothing, so the
    // flag stays as the load left it.
    boolean modified = app.modified;
    gameViewer.refreshGame();
    app.modified = modified;
  }

  /**
   * Take persistent permissions for a Uri selected through the system
   * file picker so that it can be opened again in the future
   * @param data The intent data returned from the file picker
   */
  public final void takeUriPermission(Intent data)
  {
    Uri dataUri = data.getData();
    if (dataUri != null)
    {
      // Only the read and write grant bits of the returned intent are kept, since
      // takePersistableUriPermission accepts just those two flags; with neither granted the mask
      // is 0.
      int takeFlags = data.getFlags()
          & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      try
      {
        // Persisting the grant lets the Uri be reopened after a restart. A provider that offers no
        // persistable grant throws SecurityException, which is only logged here.
        getContentResolver().takePersistableUriPermission(dataUri, takeFlags);
      }
      catch (SecurityException e)
      {
        Log.e("GameListActivity", "error persisting Uri " + dataUri.getPath(), e);
      }
    }
  }

  /**
   * Delete the game index
   */
  public final void deleteGameIndex()
  {
    GameListFragment gameListFragment = FragmentUtils.getGameListFragment(this);
    // Without the list fragment the method returns before re-reading anything and before
    // refreshUi.
    if (gameListFragment == null)
      return;
    PgnDataFile gameFile = app.pgnFile;
    if (gameFile != null)
    {
      Log.d("zy", "deleting index");
      // Removing the stored index file and then re-reading game information is how the reload-file
      // menu action refreshes the list from the file on disk.
      Optional indexFile = ((GameIndex) gameFile.index).indexFile();
      if (indexFile.isPresent())
      {
        boolean deleted = false;
        try
        {
          // A false return or a SecurityException is only logged; the re-read below runs in both
          // cases.
          deleted = ((File) indexFile.get()).delete();
        }
        catch (SecurityException e)
        {
          // reported below as a failed deletion
        }
        if (!deleted)
          Log.e("yr", "Error deleting index file <" + ((File) indexFile.get()).getName() + ">");
      }
      gameListFragment.readGameInformation(false, true);

      GameViewerFragment gameViewer = FragmentUtils.getGameViewerFragment(this);
      if (gameViewer != null)
      {
        // The viewer reloads its game so it matches the freshly read file.
        gameViewer.reloadGame();
      }
    }
    refreshUi();
  }

  /**
   * Set the current Uri of the PGN game file
   * @param uri The new Uri
   */
  public final void setCurrentUri(Uri uri)
  {
    // Both the stored preference and the in-memory copy are written so a restart and the running
    // session agree; a null uri throws on toString.
    settings.setString("currentUri", uri.toString());
    app.currentUri = uri;
  }

  /**
   * Load the PGN file pointed to by the given Uri
   * @param uri Uri pointing to the PGN file to load
   */
  public final void loadUri(Uri uri)
  {
    // A null Uri is ignored, which lets callers such as post-action 29 pass pendingUri without
    // checking it.
    if (uri == null)
      return;

    // The current game is cleared before switching to another file.
    app.setGame(null);

    clearIntentExtras();
    setCurrentUri(uri);
    // Clears the stored URL, as the other file-opening paths in this class do.
    settings.setCurrentUrl("");

    GameListFragment gamelist = FragmentUtils.getGameListFragment(this);
    if (gamelist != null)
    {
      // Set before reading; on the reuse path clearCrashFlag resets it right away. If reading ends
      // the process first, onCreate finds the flag at the next start and forgets the remembered
      // Uri instead of opening the same file again.
      settings.setBoolean("hasCrashed", true);

      Log.d("GameListFragment", "readGameInformationFromUri " + uri);
      gamelist.showGameList();
      // The title falls back to an empty string when the Uri has no last path segment.
      String fileName = uri.getLastPathSegment();
      if (gamelist.getActivity() != null)
        gamelist.getActivity().setTitle(fileName == null ? "" : fileName);
      // The modification time decides whether parsing can be skipped; a value of 0 never takes the
      // reuse path below.
      long docModified = AndroidHelpers.wrapUri(gamelist.getActivity(), uri).lastModified();
      // if file is the same, dates are the same
      // and game list is not empty, no need to read data again
      if (docModified != 0L && docModified == GameListFragment.lastFileModified
        && uri.equals(GameListFragment.lastLoadedUri)
        && gamelist.app.pgnFile != null
        && gamelist.app.pgnFile.getGameCount() > 0)
      {
        // Same Uri, same nonzero modification time and a parsed file with at least one game: the
        // games already read are shown again without restarting the loader.
        gamelist.loadGamesFromUri(uri);
        gamelist.clearCrashFlag();
      }
      else
      {
        // different files or date changed, read data again
        GameListFragment.lastFileModified = docModified;
        Log.d("GameListFragment", "reloadData from URI=" + uri);
        // lastLoadedUri is copied from the application's Uri, which setCurrentUri set to uri a few
        // lines earlier.
        if (Optional.ofNullable(gamelist.app.currentUri).isPresent())
          GameListFragment.lastLoadedUri = (Uri) Optional.ofNullable(gamelist.app.currentUri).get();
        // The adapter and its backing list are both emptied so old rows do not stay visible while
        // the loader runs.
        gamelist.adapter.clear();
        gamelist.games.clear();
        Bundle b = new Bundle();
        b.putParcelable("uri", uri);
        // Paths ending in si4 get loader id 1 and all others id 0, telling the list fragment,
        // which receives the loader callbacks, which kind of file it is reading. Example:
        // /games/base.si4 gives 1, /games/club.pgn gives 0.
        int loaderId =
            uri.getPath() != null && uri.getPath().endsWith("si4") ? 1 : 0;
        // restartLoader drops any running load with the same id and starts a new one with the Uri
        // from the bundle.
        LoaderManager.getInstance(gamelist).restartLoader(loaderId, b, gamelist);
      }
    }
  }

  /**
   * Handle a selected menu or drawer item
   * @param itemId Id of the selected item
   * @return Whether the item was handled
   */
  public final boolean handleMenuItem(int itemId)
  {
    switch (itemId)
    {
      case R.id.action_share_eboard_protocol:
        new ChessUiHelper(this).sendEboardLog();
        return true;
      case R.id.item_add_favorites:
        new ChessUiHelper(this).saveToFavorites();
        return true;
      case R.id.item_edit_annotation:
        new ChessUiHelper(this).openAnnotationEditor();
        return true;
      case R.id.item_edit_position:
      {
        GameViewerFragment gameViewer = FragmentUtils.getGameViewerFragment(this);
        // The position editor is told whether the board is flipped; without a viewer it opens
        // unflipped.
        boolean flipped = gameViewer != null ? gameViewer.prepareEboardSync() : false;
        new ChessUiHelper(this).openPositionEditor(flipped);
        return true;
      }
      case R.id.item_export_favorites:
      {
        // The system picker only chooses a destination document; the copy of favorites.pgn into it
        // happens in onActivityResult under request code 27.
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/x-chess-pgn");
        intent.putExtra("android.intent.extra.TITLE", "favorites_export.pgn");
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        try
        {
          startActivityForResult(intent, 27);
        }
        catch (ActivityNotFoundException e)
        {
          // On a device without a document picker a message is shown instead of letting the
          // exception escape.
          AndroidHelpers.linkifyAndShow(this, new SpannableString("Storage access framework not available."));
        }
        return true;
      }
      case R.id.item_new_game:
      {
        // When the game has unsaved edits and a viewer exists, a save prompt replaces the action,
        // and the chosen dialog button continues it. Each menu action hands its own pair of byte
        // codes to the two listeners.
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          // savedGameIndex names the game a save from this prompt would overwrite; save-as-new
          // below sets -1 instead.
          app.savedGameIndex = app.gameIndex;
          AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(this);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 5));
          builder.setNegativeButton(getString(R.string.no), new GameListDialogListener(this, (byte) 6));
          builder.show();
          return true;
        }
        createNewGame();
        return true;
      }
      case R.id.item_preferences:
        new ChessUiHelper(this).openPreferences();
        return true;
      case R.id.item_show_gamelist:
      {
        // In large landscape only the list pane is toggled: shown if hidden, hidden if shown, or,
        // when not yet added, shown while the annotation editor is hidden.
        if (AndroidHelpers.isLandscapeLarge(this))
        {
          GameListFragment gameList = FragmentUtils.getGameListFragment(this);
          if (gameList != null)
          {
            if (gameList.isAdded())
            {
              FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
              if (gameList.isHidden())
                ft.show(gameList);
              else
                ft.hide(gameList);
              ft.commit();
            }
            else
            {
              FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
              ft.show(gameList);
              AnnotationEditorFragment annotationEditor = FragmentUtils.getAnnotationEditorFragment(this);
              if (annotationEditor != null && annotationEditor.isAdded())
                ft.hide(annotationEditor);
              ft.commit();
            }
          }
        }
        else
        {
          // In single-pane layouts list and viewer swap places; commitAllowingStateLoss lets the
          // swap go through even after the activity's state has been saved.
          FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
          GameListFragment gameList = FragmentUtils.getGameListFragment(this);
          GameViewerFragment gameViewer = FragmentUtils.getGameViewerFragment(this);
          if (gameList.isVisible())
          {
            ft.hide(gameList);
            ft.show(gameViewer);
          }
          else
          {
            ft.hide(gameViewer);
            ft.show(gameList);
          }
          AnnotationEditorFragment annotationEditor = FragmentUtils.getAnnotationEditorFragment(this);
          if (annotationEditor != null && annotationEditor.isAdded())
            ft.hide(annotationEditor);
          ft.commitAllowingStateLoss();
          Optional currentUri = Optional.ofNullable(app.currentUri);
          // When a file is set but no game is loaded, the saved game and its variation choices are
          // restored. Otherwise, without a game, the viewer shows an empty game (a loaded game is
          // shown again by the viewer itself when it resumes).
          if (currentUri.isPresent() && !app.getCurrentGame().isPresent())
          {
            ArrayList variationIndices = settings.getVariationIndices((Uri) currentUri.get());
            loadGame(settings.getSavedIndex((Uri) currentUri.get()), variationIndices);
          }
          else if (!app.getCurrentGame().isPresent())
            FragmentUtils.getGameViewerFragment(this).loadGameIntoView(new ChessGame());
        }
        // Menu and drawer are refreshed to match the pane now on screen.
        refreshUi();
        return true;
      }
      case R.id.item_strip_game:
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] choices = {getString(R.string.strip_comments),
            getString(R.string.strip_variations)};
        // Both choices start unchecked; the same selected list is given to the multi-choice
        // listener and to the OK handler, so the handler sees what was ticked.
        ArrayList selected = new ArrayList<>(2);
        boolean[] checked = new boolean[2];
        Arrays.fill(checked, false);
        builder.setTitle(R.string.menu_strip_game)
            .setMultiChoiceItems(choices, checked, new MultiChoiceListener(selected, (byte) 0))
            .setPositiveButton(R.string.ok, new DialogClickHandler(this, selected, (byte) 3))
            .setNegativeButton(R.string.cancel, new CancelClickListener((byte) 1));
        builder.create().show();
        return true;
      }
      case R.id.item_copy_game_clipboard:
        new ChessUiHelper(this).copyGameToClipboard();
        return true;
      case R.id.item_copy_position_clipboard:
        new ChessUiHelper(this).copyPositionToClipboard();
        return true;
      case R.id.item_create_example_file:
      {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/x-chess-pgn");
        intent.putExtra("android.intent.extra.TITLE", "ChessFundamentals.pgn");
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        try
        {
          startActivityForResult(intent, 24);
        }
        catch (ActivityNotFoundException e)
        {
          AndroidHelpers.linkifyAndShow(this, new SpannableString("Storage access framework not available."));
        }
        return true;
      }
      case R.id.item_create_file:
      {
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          app.savedGameIndex = app.gameIndex;
          AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(this);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 3));
          builder.setNegativeButton(getString(R.string.no), new GameListDialogListener(this, (byte) 4));
          builder.show();
          return true;
        }
        // The new document comes back under request code 26, where the viewer is reset to an empty
        // game and the document opened through loadUri.
        AndroidHelpers.createDocument(this, 26);
        return true;
      }
      case R.id.item_delete_current_variation:
        FragmentUtils.getGameViewerFragment(this).confirmDeleteVariation();
        return true;
      case R.id.item_delete_game:
      {
        GameListFragment gameList = FragmentUtils.getGameListFragment(this);
        // The confirmation is built in the list fragment's context and its OK handler acts on the
        // list fragment; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(gameList.getActivity())
            .setTitle(R.string.delete_game_question_title)
            .setMessage(R.string.delete_game_question)
            .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(gameList.getString(android.R.string.ok), new DialogClickHandler2(gameList, (byte) 2));
        builder.setNegativeButton(gameList.getString(android.R.string.cancel), null);
        builder.show();
        return true;
      }
      case R.id.item_delete_moves_until_end:
        FragmentUtils.getGameViewerFragment(this).confirmDeleteMovesAfter();
        return true;
      case R.id.item_delete_previous_moves:
        FragmentUtils.getGameViewerFragment(this).confirmDeleteMovesBefore();
        return true;
      case R.id.item_file_add_game:
        new ChessUiHelper(this);
        // The picked document returns under code 16, where the current game is passed in PGN form
        // to GameFileUtils.reloadGame with the game-added message.
        AndroidHelpers.openDocument(this, 16);
        return true;
      case R.id.item_file_add_game_to_new_file:
      {
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        try
        {
          // A newly created document also returns under code 16, so adding to a new file and to an
          // existing one share one result path.
          startActivityForResult(intent, 16);
        }
        catch (ActivityNotFoundException e)
        {
          AndroidHelpers.linkifyAndShow(this, new SpannableString("Storage access framework not available."));
        }
        return true;
      }
      case R.id.item_file_add_position:
        new ChessUiHelper(this);
        // Returns under code 17, where a record holding the current game's tags and board FEN is
        // passed on with the position-added message.
        AndroidHelpers.openDocument(this, 17);
        return true;
      case R.id.item_help:
        new ChessUiHelper(this);
        startActivity(new Intent(this, HelpActivity.class));
        return true;
      case R.id.item_information:
        new ChessUiHelper(this);
        startActivity(new Intent(this, InformationActivity.class));
        return true;
      case R.id.item_insert_null_move:
        FragmentUtils.getGameViewerFragment(this).insertNullMove();
        return true;
      case R.id.item_open_dropbox:
      {
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          app.savedGameIndex = app.gameIndex;
          AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(this);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 7));
          builder.setNegativeButton(getString(R.string.no), new GameListDialogListener(this, (byte) 8));
          builder.show();
          return true;
        }
        openDropboxFile();
        return true;
      }
      case R.id.item_open_favorites:
      {
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          app.savedGameIndex = app.gameIndex;
          AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(this);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 15));
          builder.setNegativeButton(getString(R.string.no), new GameListDialogListener(this, (byte) 0));
          builder.show();
          return true;
        }
        openFavorites();
        return true;
      }
      case R.id.item_open_file:
      {
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          app.savedGameIndex = app.gameIndex;
          AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(this);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 1));
          builder.setNegativeButton(getString(R.string.no), new GameListDialogListener(this, (byte) 2));
          builder.show();
          return true;
        }
        openFileChooser();
        return true;
      }
      case R.id.item_open_url:
      {
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          app.savedGameIndex = app.gameIndex;
          AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(this);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 9));
          builder.setNegativeButton(getString(R.string.no), new GameListDialogListener(this, (byte) 10));
          builder.show();
          return true;
        }
        showUrlDialog();
        return true;
      }
      case R.id.item_paste_from_clipboard:
      {
        GameRecord record = new ChessUiHelper(this).pasteFromClipboard();
        if (record != null)
        {
          ChessGame game = record.game;
          if (game != null)
          {
            FragmentUtils.getGameViewerFragment(this).loadGameIntoView(game);
            // A pasted game is shown and flagged as modified, since it has not been stored in any
            // file yet.
            app.modified = true;
          }
        }
        return true;
      }
      case R.id.item_promote_variation:
        FragmentUtils.getGameViewerFragment(this).promoteVariation();
        return true;
      case R.id.item_reload_file:
      {
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          app.savedGameIndex = app.gameIndex;
          // Reload asks its own question instead of the save prompt; yes continues through the
          // listener, no just cancels.
          AlertDialog.Builder builder = new AlertDialog.Builder(this)
              .setTitle(R.string.reload_file_question_title)
              .setMessage(R.string.reload_file_question)
              .setIcon(android.R.drawable.ic_dialog_alert);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 12));
          builder.setNegativeButton(getString(R.string.no), new CancelClickListener((byte) 2));
          builder.show();
          return true;
        }
        // Without unsaved edits the index is deleted and the file re-read right away.
        deleteGameIndex();
        return true;
      }
      case R.id.item_retrieve_position:
        new ChessUiHelper(this).importPositionFromOcr();
        return true;
      case R.id.item_save_as_new_game:
        // -1 marks the save as a new game, whereas the next case passes the current game index so
        // that game is overwritten.
        app.savedGameIndex = -1;
        new ChessUiHelper(this).saveGame(0);
        return true;
      case R.id.item_save_game:
        app.savedGameIndex = app.gameIndex;
        new ChessUiHelper(this).saveGame(0);
        return true;
      case R.id.item_search_master_games:
      {
        try
        {
          // A package lookup first checks that the companion search app is installed; if it is
          // missing, a message is shown and nothing else happens, not even the save prompt.
          getPackageManager().getPackageInfo("com.talviro.mastergames", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
          AndroidHelpers.linkifyAndShow(this,
              new SpannableString(getString(R.string.error_no_mastergames)));
          return true;
        }
        if (app.isGameModified() && FragmentUtils.getGameViewerFragment(this) != null)
        {
          app.savedGameIndex = app.gameIndex;
          AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(this);
          builder.setPositiveButton(getString(R.string.yes), new GameListDialogListener(this, (byte) 13));
          builder.setNegativeButton(getString(R.string.no), new GameListDialogListener(this, (byte) 14));
          builder.show();
          return true;
        }
        searchMasterGames();
        return true;
      }
      case R.id.item_send_game:
        new ChessUiHelper(this).sendGame();
        return true;
      case R.id.item_share_game:
        new ChessUiHelper(this).shareGame();
        return true;
      case R.id.item_share_position:
        new ChessUiHelper(this).sharePosition(null);
        return true;
      case R.id.item_share_position_image:
        new ChessUiHelper(this).sharePositionImage();
        return true;
      default:
        return false;
    }
  }

  /**
   * Let the user create the file into which live games are downloaded
   */
  public final void onCreateLiveGamesFile()
  {
    // Asks for a destination document named LiveGames.pgn; under code 25 onActivityResult
    // downloads the stored URL into it, and a cancelled pick clears that URL.
    Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
    intent.addCategory("android.intent.category.OPENABLE");
    intent.setType("*/*");
    intent.putExtra("android.intent.extra.TITLE", "LiveGames.pgn");
    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
    try
    {
      startActivityForResult(intent, 25);
    }
    catch (ActivityNotFoundException e)
    {
      AndroidHelpers.linkifyAndShow(this, new SpannableString("Storage access framework not available."));
    }
  }

  /**
   * Launch the search games activity
   */
  public final void searchMasterGames()
  {
    // Starts from a new empty position when no game is loaded, otherwise the current board
    // position; its FEN and the flipped preference go to the search activity, which answers under
    // code 21.
    ChessPosition boardPosition = new ChessPosition();
    if (app.getCurrentGame().isPresent())
      boardPosition = ((ChessGame) app.getCurrentGame().get()).getBoardPosition();
    Intent searchIntent = new Intent(this, SearchMasterGamesActivity_.class);
    Bundle searchBundle = new Bundle();
    searchBundle.putString("com.talviro.pgnviewer.fen", boardPosition.toFen());
    searchBundle.putBoolean("com.talviro.pgnviewer.flipped", settings.preferences.getBoolean("flipped", false));
    searchIntent.putExtras(searchBundle);
    startActivityForResult(searchIntent, 21);
  }

  /**
   * Refresh the UI
   */
  public final void refreshUi() {
    // The menu is invalidated first so it is refreshed even before onCreate has set drawer.
    invalidateOptionsMenu();
    NavDrawerController drawer = this.drawer;
    if (drawer != null) {
      // Items are cleared before being added again so repeated calls do not duplicate entries; the
      // op mode and the viewer's mode UI are then refreshed through drawer.host.
      drawer.drawerItems.clear();
      drawer.addDrawerItems();
      drawer.drawerAdapter.opMode = drawer.preferences.getOpMode();
      drawer.activity.invalidateOptionsMenu();
      GameListActivity host = drawer.host;
      if (host != null) {
        host.drawerAdapter.notifyDataSetChanged();
        GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(host);
        if (fragment != null) {
          fragment.updateModeUi();
        }
      }
    }
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    int action = event.getAction();
    int keyCode = event.getKeyCode();
    GestureAction disabledGestureAction = GestureAction.NO_ACTION;
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP: {
        // The preference stores a GestureAction ordinal as a string, read with values()[n]; for
        // example the value "1" written by the migration in onCreate selects values()[1]. Key-up
        // events and the NO_ACTION mapping go to normal handling; a key-down with a mapping runs
        // the action and is consumed even when the viewer is not ready.
        GestureAction guiAction = GestureAction.values()[Integer.parseInt(settings.preferences.getString("volumeUp", "0"))];
        if (action != KeyEvent.ACTION_DOWN || guiAction == disabledGestureAction)
          return super.dispatchKeyEvent(event);
        GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
        if (fragment != null && fragment.isReady())
          fragment.onGestureAction(guiAction);
        return true;
      }
      case KeyEvent.KEYCODE_VOLUME_DOWN: {
        GestureAction guiAction = GestureAction.values()[Integer.parseInt(settings.preferences.getString("volumeDown", "0"))];
        if (action != KeyEvent.ACTION_DOWN || guiAction == disabledGestureAction)
          return super.dispatchKeyEvent(event);
        GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
        if (fragment != null && fragment.isReady())
          fragment.onGestureAction(guiAction);
        return true;
      }
      default:
        // An IndexOutOfBoundsException thrown during normal dispatch is caught and the event
        // reported as not handled.
        try {
          return super.dispatchKeyEvent(event);
        } catch (IndexOutOfBoundsException ex) {
          return false;
        }
    }
  }

  /**
   * Marks the current game as modified and notifies the game viewer
   */
  @Override
  public final void invoke() {
    app.modified = true;
    GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
    // The flag is set before the viewer is notified, so the viewer's invoke already sees the game
    // as modified.
    if (fragment != null)
      fragment.invoke();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    GameViewerFragment fragment;
    // Request codes started in this class: 13 from openDropboxFile, 23 from openFileChooser, 16
    // and 17 from the add-game and add-position items, 21 from searchMasterGames, 24 example file,
    // 25 live games file, 26 new document, 27 favorites export.
    switch (requestCode)
    {
      case 13:
      case 23:
      {
        // Both pickers end the same way: the grant is persisted and the chosen file opened through
        // loadUri.
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
          Uri uri = data.getData();
          takeUriPermission(data);
          loadUri(uri);
        }
        break;
      }
      case 30:
      {
        fragment = FragmentUtils.getGameViewerFragment(this);
        if (fragment != null)
        {
          EboardController eboard = fragment.eboardController;
          if (eboard != null)
          {
            // The suspended flag is cleared before resume; if the viewer or its board controller
            // is missing nothing happens.
            eboard.suspended = false;
            eboard.resume();
          }
        }
        break;
      }
      case 9999:
      {
        if (data != null)
        {
          // A cancelled result may carry an error message in its extras, which is shown only when
          // it is not empty.
          if (resultCode == RESULT_CANCELED && data.getExtras() != null)
          {
            String errorMessage = data.getExtras().getString("com.talviro.pgnviewer.errorMessage");
            if (errorMessage != null && !errorMessage.isEmpty())
              AndroidHelpers.linkifyAndShow(this, new SpannableString(errorMessage));
          }
          else if (resultCode == RESULT_OK)
          {
            BaseBundle extras = data.getExtras();
            if (extras != null)
            {
              // Bundle.getInt returns 0 for a missing key, so a result without a post action runs
              // post-action 0.
              int postActionIndex = extras.getInt("com.talviro.pgnviewer.postAction");
              int savedIndex = extras.getInt("com.talviro.pgnviewer.gameNo");
              // Each post action resumes a follow-up step after the result: for example 5 reopens
              // the file chooser, 6 the remote file picker, 8 the favorites, 11 creates a new game
              // and 12 starts the search.
              switch (postActionIndex)
              {
                case 0:
                {
                  // A negative game number, as a save-as-new produces, sets hasCrashed and
                  // re-reads through the list fragment; a non-negative one re-reads only when a
                  // PGN file is open.
                  if (savedIndex < 0)
                  {
                    GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
                    if (listFragment != null)
                    {
                      settings.setBoolean("hasCrashed", true);
                      listFragment.readGameInformation(true, false);
                    }
                  }
                  else if (app.pgnFile != null)
                  {
                    Log.d("GameListActivity","Save game post action (GameListActivity): reading game index");
                    FragmentUtils.getGameListFragment(this).readGameInformation(true, false);
                  }
                  break;
                }
                case 1:
                {
                  GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
                  // Post actions 1 and 2 move the selection one game forward or back from the
                  // current index.
                  listFragment.selectGameAt(listFragment.selectedIndex + 1);
                  listFragment
                  .moveSelectionUp(AndroidHelpers.isLandscapeLarge(listFragment.getActivity()));
                  break;
                }
                case 2:
                {
                  GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
                  listFragment.selectGameAt(listFragment.selectedIndex - 1);
                  listFragment
                  .moveSelectionUp(AndroidHelpers.isLandscapeLarge(listFragment.getActivity()));
                  break;
                }
                case 3:
                {
                  openRandomGame();
                  break;
                }
                case 4:
                {
                  if (savedIndex >= 0)
                  {
                    // With a valid game number the current game is dropped and the list reselects
                    // app.gameIndex with no variation choices; otherwise the list is re-read as in
                    // post-action 0.
                    app.setGame(null);
                    GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
                    listFragment.selectGame(app.gameIndex, new ArrayList<>());
                  }
                  else
                  {
                    GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
                    if (listFragment != null)
                    {
                      settings.setBoolean("hasCrashed", true);
                      listFragment.readGameInformation(true, false);
                    }
                  }
                  break;
                }
                case 5:
                {
                  openFileChooser();
                  break;
                }
                case 6:
                {
                  openDropboxFile();
                  break;
                }
                case 7:
                {
                  app.modified = false;
                  FragmentUtils.getGameListFragment(this).readGameInformation(true, false);
                  // Post action 7 clears the modified flag and re-reads the list before running
                  // back navigation.
                  getOnBackPressedDispatcher().onBackPressed();
                  break;
                }
                case 8:
                {
                  openFavorites();
                  break;
                }
                case 9:
                {
                  showUrlDialog();
                  break;
                }
                case 11:
                {
                  createNewGame();
                  break;
                }
                case 12:
                {
                  searchMasterGames();
                  break;
                }
                case 27:
                {
                  // Post action 27 continues into the new-document picker, whose result comes back
                  // under code 26.
                  AndroidHelpers.createDocument(this, 26);
                  break;
                }
                case 29:
                {
                  app.modified = false;
                  // Post action 29 opens pendingUri; when it is null loadUri does nothing.
                  loadUri(pendingUri);
                  break;
                }
                default:
                  break;
              }
            }
          }
          // Menu and drawer are refreshed whenever the result carried data, whatever its result
          // code.
          refreshUi();
        }
        break;
      }
      case 15:
      {
        // On success game information is re-read; otherwise, when a file is current, the list
        // reloads its games from that Uri.
        if (resultCode == RESULT_OK)
        {
          FragmentUtils.getGameListFragment(this).readGameInformation(true, false);
        }
        else if (Optional.ofNullable(app.currentUri).isPresent())
        {
          Log.d("GameListActivity", "returning from game viewer, calling updateListValues()");
          FragmentUtils.getGameListFragment(this).loadGamesFromUri((Uri) Optional.ofNullable(app.currentUri).get());
        }
        break;
      }
      case 16:
      {
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
          app.modified = false;
          Uri uri = data.getData();
          PgnViewerApplication application = app;
          String encoding = settings.getEncoding();
          // The chosen document receives the current game in PGN form when one exists;
          // loadGameFromIntent runs in either case.
          if (application.getCurrentGame().isPresent())
          {
            application.modified = false;
            ChessGame game = (ChessGame) application.getCurrentGame().get();
            GameFileUtils.reloadGame(application, this, uri, encoding,
                new GameRecord(game).toPgnHeaders(), R.string.game_added_message);
          }
          GameFileUtils.loadGameFromIntent(app, this);
        }
        break;
      }
      case 17:
      {
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
          Uri uri = data.getData();
          PgnViewerApplication application = app;
          String encoding = settings.getEncoding();
          // Only the game's tags and its current board FEN go into the record, so the entry added
          // to the file starts from the position shown.
          if (application.getCurrentGame().isPresent() && application.getCurrentGame().isPresent())
          {
            ChessGame game = (ChessGame) application.getCurrentGame().get();
            GameRecord record = new GameRecord();
            record.setRosterTag(TagRoster.White, game.getWhite());
            record.setRosterTag(TagRoster.Black, game.getBlack());
            record.setRosterTag(TagRoster.Date, game.getDate());
            record.setRosterTag(TagRoster.Event, game.getEvent());
            record.setRosterTag(TagRoster.Round, game.getRound());
            record.setRosterTag(TagRoster.Site, game.getSite());
            record.setRosterTag(TagRoster.Result, game.getResult());
            record.setRosterTag(TagRoster.FEN,
                ((ChessGame) application.getCurrentGame().get()).getBoardPosition().toFen());
            record.setRosterTag(TagRoster.WhiteElo, game.getWhiteElo());
            record.setRosterTag(TagRoster.BlackElo, game.getBlackElo());
            GameFileUtils.reloadGame(application, this, uri, encoding,
                record.toPgnHeaders(), R.string.position_added_message);
          }
          GameFileUtils.loadGameFromIntent(app, this);
        }
        break;
      }
      case 18:
      {
        if (resultCode == RESULT_OK)
        {
          // The returned intent carries the FEN string in its action field; a non-empty one
          // becomes the game's FEN tag and invoke marks the game modified.
          final String pgn = data.getAction();
          if (pgn != null && pgn.length() != 0)
          {
            Optional mGame = app.getCurrentGame();

            if (mGame.isPresent())
            {
              ChessGame game = (ChessGame) mGame.get();
              game.setTag(TagRoster.FEN, pgn);
              this.invoke();
            }
          }
        }
        // The board controller resumes whatever the result code was.
        fragment = FragmentUtils.getGameViewerFragment(this);
        if (fragment != null)
        {
          EboardController eboard = fragment.eboardController;
          if (eboard != null)
          {
            eboard.suspended = false;
            eboard.resume();
          }
        }
        break;
      }
      case 19:
      {
        if (resultCode == RESULT_OK)
          this.invoke();
        break;
      }
      case 20:
      {
        if (data != null && resultCode == RESULT_OK)
        {
          // A FEN from EXTRA_TEXT becomes a new game starting at that position and is flagged
          // modified; an invalid FEN throws IllegalArgumentException and a formatted error is
          // shown instead.
          String fen = data.getStringExtra(Intent.EXTRA_TEXT);
          if (fen != null)
          {
            try
            {
              ChessGame game = new ChessGame(fen);
              game.setTag(TagRoster.FEN, fen);
              FragmentUtils.getGameViewerFragment(this).loadGameIntoView(game);
              app.modified = true;
              FragmentUtils.showGameViewer(this);
            }
            catch (IllegalArgumentException e)
            {
              String msg = getString(R.string.error_invalid_fen, e.getLocalizedMessage());
              AndroidHelpers.linkifyAndShow(this, new SpannableString(msg));
            }
          }
        }
        break;
      }
      case 21:
      {
        if (resultCode == RESULT_OK)
        {
          clearIntentExtras();
          // Search results are listed under a fixed Uri, which becomes current, and the list is
          // brought forward in single-pane layouts.
          Uri searchUri = Constants.MASTER_GAMES_URI;
          setCurrentUri(searchUri);
          if (!AndroidHelpers.isLandscapeLarge(this))
            FragmentUtils.showGameList(this);
          app.modified = false;
          GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
          if (listFragment != null && data != null)
          {
            String fen = data.getStringExtra("com.talviro.pgnviewer.fen");
            if (fen != null)
            {
              PgnViewerApplication listApp = listFragment.app;
              listApp.currentUri = searchUri;
              // A position search uses a three-element parameter array with the FEN in the middle.
              listApp.masterSearchParameters = new String[]{"0", fen, "0"};
            }
            else
            {
              String white = data.getStringExtra("com.talviro.pgnviewer.search.white");
              if (white == null)
                white = "";
              String black = data.getStringExtra("com.talviro.pgnviewer.search.black");
              if (black == null)
                black = "";
              boolean ignoreColors = data.getBooleanExtra("com.talviro.pgnviewer.search.ignoreColors", true);
              String event = data.getStringExtra("com.talviro.pgnviewer.search.event");
              if (event == null)
                event = "";
              String site = data.getStringExtra("com.talviro.pgnviewer.search.site");
              if (site == null)
                site = "";
              String round = data.getStringExtra("com.talviro.pgnviewer.search.round");
              if (round == null)
                round = "";
              boolean whiteWins = data.getBooleanExtra("com.talviro.pgnviewer.search.resultWhiteWins", true);
              boolean blackWins = data.getBooleanExtra("com.talviro.pgnviewer.search.resultBlackWins", true);
              boolean draw = data.getBooleanExtra("com.talviro.pgnviewer.search.resultDraw", true);
              boolean noResult = data.getBooleanExtra("com.talviro.pgnviewer.search.resultNone", true);
              String dateFrom = data.getStringExtra("com.talviro.pgnviewer.search.dateFrom");
              if (dateFrom == null)
                dateFrom = "";
              String dateTo = data.getStringExtra("com.talviro.pgnviewer.search.dateTo");
              if (dateTo == null)
                dateTo = "";
              String ecoFrom = data.getStringExtra("com.talviro.pgnviewer.search.ecoFrom");
              if (ecoFrom == null)
                ecoFrom = "";
              String ecoTo = data.getStringExtra("com.talviro.pgnviewer.search.ecoTo");
              if (ecoTo == null)
                ecoTo = "";
              listFragment.app.currentUri = searchUri;
              // A form search becomes fifteen strings in fixed order; missing text fields become
              // empty strings and missing result checkboxes default to true.
              String[] params = new String[15];
              params[0] = "0";
              params[1] = white;
              params[2] = black;
              params[3] = String.valueOf(ignoreColors);
              params[4] = String.valueOf(whiteWins);
              params[5] = String.valueOf(draw);
              params[6] = String.valueOf(blackWins);
              params[7] = String.valueOf(noResult);
              params[8] = event;
              params[9] = site;
              params[10] = round;
              // Dates shorter than four characters open the range: 0000 for the start and 9999 for
              // the end. Example: an empty dateFrom and dateTo give 0000 to 9999.
              params[11] = dateFrom.length() < 4 ? "0000" : dateFrom;
              params[12] = dateTo.length() < 4 ? "9999" : dateTo;
              params[13] = ecoFrom;
              params[14] = ecoTo;
              listFragment.app.masterSearchParameters = params;
            }
            // When the new parameters differ from the stored ones, saved variation choices for the
            // search Uri are reset, since they belonged to the previous result list.
            if (!Arrays.equals(listFragment.prefs.getMasterSearchParameters(),
                listFragment.app.masterSearchParameters))
              listFragment.prefs.setVariationIndices(searchUri, new ArrayList<>());
            listFragment.prefs.setMasterSearchParameters(listFragment.app.masterSearchParameters);
            listFragment.readGameInformation(true, false);
          }
        }
        break;
      }
      case 26:
      {
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
          app.modified = false;
          GameViewerFragment gameViewer = FragmentUtils.getGameViewerFragment(this);
          // The viewer is reset to an empty game before the new document is opened.
          if (gameViewer != null && gameViewer.isReady())
          {
            ChessGame game = new ChessGame();
            gameViewer.applyGameState(game);
            gameViewer.displayGame(game);
          }
          Uri uri = data.getData();
          takeUriPermission(data);
          loadUri(uri);
        }
        break;
      }
      case 24:
      {
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
          Uri uri = data.getData();

          try
          {
            // The bundled example file is read line by line and rejoined with newline endings,
            // then written to the chosen document through writeCp1252Text.
            InputStream in = getAssets().open("ChessFundamentals.pgn");

            BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8));

            //Read file line by line
            String currentLine = null;
            StringBuilder sb = new StringBuilder();
            while ((currentLine = reader.readLine()) != null)
            {
              sb.append(currentLine).append("\n");
            }
            reader.close();
            in.close();

            AndroidHelpers.writeCp1252Text(getContentResolver(),
                AndroidHelpers.wrapUri(this, uri), sb.toString());
          }
          catch (IOException | SecurityException e)
          {
            // On failure a toast is shown and the method returns before the copied flag, the
            // permission and the load.
            Toast.makeText(this, "2131886224\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
          }
          // exampleFileCopied is set only after the write has succeeded.
          settings.setBoolean("exampleFileCopied", true);
          takeUriPermission(data);
          loadUri(uri);
        }
        break;
      }
      case 27:
      {
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
          Uri dstUri = data.getData();
          try
          {
            // Copies favorites.pgn from private storage in 8 KB chunks; mode rwt truncates the
            // target so no older content remains past the copied bytes.
            File filesdir = getFilesDir();
            String favoritesFilename = "favorites.pgn";
            File file = new File(filesdir, favoritesFilename);
            try (FileInputStream in = new FileInputStream(file);
                ParcelFileDescriptor pfd = getContentResolver()
                .openFileDescriptor(AndroidHelpers.wrapUri(this, dstUri).getUri(), "rwt"))
            {
              // A null descriptor ends the copy without any message.
              if (pfd != null)
              {
                try (OutputStream fos = new FileOutputStream(pfd.getFileDescriptor()))
                {
                  byte[] buffer = new byte[8192];
                  int bytes;
                  while ((bytes = in.read(buffer)) != -1)
                    fos.write(buffer, 0, bytes);
                }
              }
            }
          }
          catch (IOException | SecurityException e)
          {
            Toast.makeText(this, "2131886224\n" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
          }
        }
        break;
      }
      case 25:
      {
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
          Uri uri = data.getData();
          takeUriPermission(data);
          clearIntentExtras();
          // The URL stored when an http link started the app is downloaded into the chosen file by
          // a background task; a cancelled pick clears that URL instead.
          String url = settings.preferences.getString("currentUrl", "");
          DownloadTask dlt = new DownloadTask((byte) 0);
          dlt.activity = this;
          dlt.url = url;
          dlt.execute(new Uri[]{uri});
          Toast.makeText(getApplicationContext(),
              getString(R.string.download_started), Toast.LENGTH_LONG)
          .show();
        }
        else
          settings.setCurrentUrl("");
        break;
      }
      case 28:
      {
        if (resultCode == RESULT_OK)
        {
          Uri uri = data.getData();
          takeUriPermission(data);
          EboardController eboard = FragmentUtils.getGameViewerFragment(this).eboardController;
          if (eboard != null && eboard.boardConnection.isPresent())
          {
            // The chosen Uri becomes the board controller's log file and its connection is
            // flushed, only when a connection is present.
            eboard.logFileUri = new Optional<Uri>(uri);
            ((EngineCallbacks) eboard.boardConnection.get()).flush();
          }
        }
        break;
      }
      default:
      {
        // Codes not listed here go to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
        break;
      }
    }
  }

  /**
   * Add a new variation to the evaluation engine game tree
   * @param view The button clicked
   */
  public void onAddEngineVariation(View view) {
    GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
    if (fragment != null && fragment.isReady())
      fragment.addEngineVariation();
  }

  /**
   * Cancel editing annotation and go back to the game list
   * @param view The button clicked
   */
  public void onCancelAnnotationClick(View view)
  {
    // Hides the annotation editor and shows the game list in one transaction.
    switchToAnnotationEditor(true);
  }

  /**
   * Cancel editing the position in the board
   * @param view The button clicked
   */
  public void onCancelPositionEditorClick(View view)
  {
    FragmentManager fm = getSupportFragmentManager();
    PositionEditorFragment positionEditor = ((PositionEditorFragment) fm.findFragmentById(R.id.position_editor));
    if (positionEditor != null)
    {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.hide(positionEditor);
      ft.commit();
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Keeps the drawer toggle in step with the new configuration; this relies on drawer having
    // been set in onCreate.
    drawer.drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // app and settings are set before super.onCreate so the night mode applies when the first
    // views are inflated.
    app = (PgnViewerApplication) getApplicationContext();
    settings = new AppPreferences(this);
    AppCompatDelegate.setDefaultNightMode(settings.getNightMode());
    super.onCreate(savedInstanceState);

    AndroidHelpers.setLocale(this, settings.getLanguage());

    // hasCrashed left set by an interrupted load makes this start forget the remembered URL and
    // Uri.
    if (settings.preferences.getBoolean("hasCrashed", false))
    {
      Log.e("GameListActivity", "App has previously crashed, clearing last opened file");
      settings.setCurrentUrl("");
      settings.setString("currentUri", Uri.parse("").toString());
    }

    // The opening table is loaded from assets only when opening identification is enabled; the
    // time taken is logged, and a failure is only logged.
    if (settings.preferences.getBoolean("identifyOpening", true))
    {
      try
      {
        long now = System.currentTimeMillis();
        ContentHolder.loadInstance(getAssets().open("eco.bin"));
        Log.d("GameListActivity", "Loading ECO table took " + (System.currentTimeMillis() - now));
      }
      catch (IOException e)
      {
        Log.e("GameListActivity", "Unable to load ECO ", e);
      }
    }
    setContentView(R.layout.main);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setElevation(0f);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    // The drawer parts are wired by hand: the adapter uses the controller's item list, and the
    // click listener gets the controller, layout and list.
    NavDrawerController mNavDrawer = new NavDrawerController(this, drawerLayout);
    ArrayList drawerItems = mNavDrawer.drawerItems;
    DrawerAdapter mDrawerAdapter = new DrawerAdapter(this,
        R.layout.custom_drawer_item, drawerItems, (byte) 0);
    mDrawerAdapter.context = this;
    mDrawerAdapter.items = drawerItems;
    mDrawerAdapter.layoutId = R.layout.custom_drawer_item;

    // Set the adapter for the list view
    ListView mDrawerList = (ListView) findViewById(R.id.drawer_list);
    mDrawerList.setAdapter(mDrawerAdapter);
    DrawerItemClickListener itemClickListener = new DrawerItemClickListener();
    itemClickListener.controller = mNavDrawer;
    itemClickListener.drawerLayout = drawerLayout;
    itemClickListener.listView = mDrawerList;
    mDrawerList.setOnItemClickListener(itemClickListener);

    // Enable ActionBar app icon to behave as action to toggle nav drawer
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    drawer = mNavDrawer;

    this.drawerAdapter = mDrawerAdapter;
    //connect events from drawer back to activity:
    drawer.host = this;

    // Defaults come from a different preference file on large screens; setDefaultValues only fills
    // keys that have no value yet, so user choices stay.
    if (AndroidHelpers.isLargeScreen(this))
      PreferenceManager.setDefaultValues(this, R.xml.preferences_largescreen, true);
    else
      PreferenceManager.setDefaultValues(this, R.xml.preferences, true);

    settings.preferences.registerOnSharedPreferenceChangeListener(this);

    // The proversion flag is recomputed on each start from whether another package is signed with
    // the same key as this one.
    if (getPackageManager().checkSignatures(getPackageName(),
        "com.talviro.pgnviewerpro") != PackageManager.SIGNATURE_MATCH)
    {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putBoolean("proversion", false);
      editor.commit();
    }
    else
    {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putBoolean("proversion", true);
      editor.commit();
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // On first run the flag is cleared and the help screen opens.
    if (prefs.getBoolean("firstTime", true))
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("firstTime", false);
      editor.commit();
      Intent help = new Intent(this, HelpActivity.class);
      startActivity(help);
    }

    boolean fileLoaded = false;
    Uri data = getIntent().getData();

    // Intent data comes in three forms: content Uris are tested by opening a stream and then made
    // current, http links are stored as the URL while a destination file is requested, and any
    // other Uri is made current directly.
    if (data != null)
    {
      Log.i("GameListActivity","Intent data=" + data);
      Intent intent = getIntent();

      if (intent.getScheme() != null && intent.getScheme().compareTo("content") == 0) {
        try {
          Uri uri = intent.getData();
          if (uri != null) {
            try {
              // The stream is opened only to test access and closed at once; when it is null the
              // failure is logged but the Uri is still made current below.
              InputStream mmStream = getContentResolver().openInputStream(uri);
              if (mmStream == null) {
                Log.e("GameListActivity", "cannot access mail attachment");
              } else {
                mmStream.close();
                app.currentUri = uri;
                app.setGame(null);
                settings.setCurrentUrl("");
              }
              takeUriPermission(getIntent());
              setCurrentUri(uri);
            } catch (SecurityException | IllegalArgumentException
                | IllegalStateException ex) {
              Log.e("GameListActivity", "error opening attachment", ex);
              SpannableString msg = new SpannableString("Error opening uri. "
                  + ex.getLocalizedMessage());
              AndroidHelpers.linkifyAndShow(this, msg);
            }
          }
        } catch (IOException e) {
          Log.e("GameListActivity", "error getting mail attachment", e);
        }
      }
      else if (data.getScheme() != null && data.getScheme().startsWith("http"))
      {
        String url = data.toString();
        settings.setCurrentUrl(url);
        // The download itself starts after the user picks a file, in the code 25 result.
        onCreateLiveGamesFile();
      }
      else
      {
        takeUriPermission(getIntent());
        setCurrentUri(data);
        settings.setCurrentUrl("");
      }
      getIntent().setData(null);
      fileLoaded = true;
    }
    else
    {
      String type = getIntent().getType();

      if (getIntent().getExtras() != null)
      {
        if (getIntent().getExtras() != null)
        {
          // A shared stream with a content Uri is read completely into memory, one byte at a time,
          // and imported as PGN text.
          Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
          if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content"))
          {
            // save a temporary file with the received contents and make
            // it the current PGN file
            try
            {
              InputStream is = getContentResolver().openInputStream(uri);
              if (is == null)
              {
                fileLoaded = false;
              }
              else
              {
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                for (int result = bis.read(); result != -1; result = bis.read())
                {
                  buf.write((byte) result);
                }
                // ByteArrayOutputStream.toString decodes the bytes with the platform's default
                // charset.
                fileLoaded = importPgnText(buf.toString());
              }
            }
            catch (IOException | SecurityException e)
            {
              Log.e("GameListActivity", "handleChessbaseFileUri: error opening input stream", e);
              SpannableString msg = new SpannableString("Error opening uri. "
                  + e.getLocalizedMessage());
              AndroidHelpers.linkifyAndShow(this, msg);
              fileLoaded = false;
            }
            clearIntentExtras();

          }
        }
        // If no stream was imported, shared text is tried: PGN or plain text is imported as is,
        // and a FEN is wrapped in a header-only game after its position is validated.
        if (!fileLoaded)
        {
          String dataText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
          if (Intent.ACTION_SEND.equals(getIntent().getAction()) && dataText != null
              && type != null)
          {
            if (type.equals("application/x-chess-pgn") || type.equals("text/plain"))
            {
              // save a temporary file with the game contents and make
              // it the current PGN file
              fileLoaded = importPgnText(dataText);
            }
            else
            {
              if (type.equals("application/x-chess-fen"))
              {
                try
                {
                  ChessPosition pos = new ChessPosition(dataText);
                  if (pos.isValidPosition())
                  {
                    GameRecord gr = new GameRecord(dataText);
                    gr.setRosterTag(TagRoster.FEN, dataText);
                    importPgnText(gr.toPgnHeaders());
                    fileLoaded = true;
                  }
                  else
                    fileLoaded = false;
                }
                catch (IllegalArgumentException iae)
                {
                  fileLoaded = false;
                }
              }
            }
          }
        }
      }
      if (fileLoaded)
      {
        settings.setCurrentUrl("");
      }
    }

    if (fileLoaded)
    {
      // With a file taken from the intent only the annotation editor is hidden; the panes are
      // otherwise left as they are.
      switchToAnnotationEditor(false);
    }

    if (!fileLoaded)
    {
      // in large landscape mode both game list
      // and game viewer are already visible
      if (!AndroidHelpers.isLandscapeLarge(this))
      {
        // After recreation the viewer is shown, on a fresh start the list.
        if (savedInstanceState != null)
          FragmentUtils.showGameViewer(this);
        else
          FragmentUtils.showGameList(this);
      }

      // Without an intent file the last Uri and search parameters are restored from preferences.
      app.currentUri = settings.getCurrentUri();
      app.masterSearchParameters = settings.getMasterSearchParameters();

      switchToAnnotationEditor(AndroidHelpers.isLandscapeLarge(this));
      // A missing Uri or one with an empty path, including the empty Uri written after a crash,
      // opens the drawer so a file can be chosen.
      if (!Optional.ofNullable(app.currentUri).isPresent()
          || ((Uri) Optional.ofNullable(app.currentUri).get()).getPath() == null
          || ((Uri) Optional.ofNullable(app.currentUri).get()).getPath().length() == 0)
      {
        // no file selected yet
        drawer.drawerLayout.openDrawer(GravityCompat.START);
      }
    }

    // The changelog appears for pro users with a current file whose recorded changelog version is
    // below 213; storing 372 afterwards keeps it from appearing again.
    if (settings.isProVersion()
        && settings.preferences.getString("currentFile", "").length() > 0
        && settings.preferences.getInt("changeLogShownForVersion", 0) < 213)
    {
      settings.setInt("changeLogShownForVersion", 372);
      AndroidHelpers.showAlertDialog(this, R.string.changelog);
    }

    // convert old Portuguese language setting
    if (settings.preferences.getString("language", "").equals("pt"))
      settings.setString("language", "pt-BR");

    // convert useVolumeKeysForNavigation checkbox preference to volume keys preference
    if (settings.preferences.getBoolean("useVolumeKeysForNavigation", false))
    {
      // The old checkbox becomes the gesture values 1 and 2, and the checkbox is switched off so
      // this runs only once.
      settings.setString("volumeUp", "1");
      settings.setString("volumeDown", "2");
      settings.setBoolean("useVolumeKeysForNavigation", false);
    }

    // convert navigation key checkbox preferences to navigation key gesture preferences
    if (settings.preferences.getBoolean("swapLeftRightNavigation", false))
    {
      // Each conversion writes the new gesture strings and resets the old key to its neutral
      // value, so later starts skip it; long taps also turn off buttonsLongTapEnabled.
      settings.setString("shortTapLeft", "1");
      settings.setString("shortTapRight", "2");
      settings.setString("longTapLeft", "6");
      settings.setString("longTapRight", "5");
      settings.setBoolean("swapLeftRightNavigation", false);
    }
    if (!settings.preferences.getBoolean("shortTapEnabled", true))
    {
      settings.setString("shortTapLeft", "0");
      settings.setString("shortTapRight", "0");
      settings.setBoolean("shortTapEnabled", true);
    }
    if (!settings.preferences.getBoolean("longTapEnabled", true))
    {
      settings.setString("longTapLeft", "0");
      settings.setString("longTapRight", "0");
      settings.setBoolean("buttonsLongTapEnabled", false);
      settings.setBoolean("longTapEnabled", true);
    }
    if (!settings.preferences.getBoolean("swipeLeftRightEnabled", true))
    {
      settings.setString("swipeLeft", "0");
      settings.setString("swipeRight", "0");
      settings.setBoolean("swipeLeftRightEnabled", true);
    }

    // From Android 10 on, the stored lists of hand-added engines are emptied: their names appear
    // in a dialog, and the configured engine file is cleared if it was one of them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
      Stack oldEngineNames = AndroidHelpers
          .getStringStackPref(this, "engineNames", new Stack<>());
      if (!oldEngineNames.empty())
      {
        StringBuilder builder = new StringBuilder();
        // Popping empties this copy of the stack while the message is built.
        while (!oldEngineNames.empty())
        {
          builder.append((String) oldEngineNames.pop());
          builder.append("\n");
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(android.R.string.ok, null);
        alert.setTitle(getString(android.R.string.dialog_alert_title));
        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.setMessage(new SpannableString(getString(R.string.manuallyAddedEnginesRemoved, "\n" + builder)));
        alert.create().show();

        oldEngineNames = AndroidHelpers
            .getStringStackPref(this, "engineFileNames", new Stack<>());
        if (oldEngineNames.contains(settings.getUciEngineFile()))
        {
          SharedPreferences.Editor editor = settings.preferences.edit();
          editor.putString("uciEngineFile", "");
          editor.commit();
        }
        AndroidHelpers.saveStringStack(this, "engineFileNames", new Stack<String>());
        AndroidHelpers.saveStringStack(this, "engineNames", new Stack<String>());
      }
    }

    // The old showVariationList flag becomes a threshold of 1, only when no threshold has been
    // stored yet.
    if (!settings.preferences.contains("showVariationListThreshold") && settings.preferences.contains("showVariationList") && settings.preferences.getBoolean("showVariationList", false)) {
      settings.setInt("showVariationListThreshold", 1);
    }

    // Likewise the old variations flag becomes a guess-the-move setting of 1 when none is stored.
    if (!settings.preferences.contains("guessTheMoveModeVariations") && settings.preferences.getBoolean("includeVariationsInGuessTheMoveMode", false)) {
      settings.setInt("guessTheMoveModeVariations", 1);
    }

    ApplicationSetup.init(this);
    // On a fresh start a cached game.ser is deleted; after recreation it is kept.
    if (savedInstanceState == null)
    {
      File f = new File(getCacheDir(), "game.ser");
      if (f.exists())
        f.delete();
    }

    // Handle the back button
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedHandler(this));

    // Separate insets listeners are set on the drawer list and on the fragment container.
    GameFileUtils.setupInsets(this);
    ListView listView = (ListView) findViewById(R.id.drawer_list);
    if (listView != null) {
      InsetsListener insetsListener = new InsetsListener((byte) 25);
      ViewCompat.setOnApplyWindowInsetsListener(listView, insetsListener);
    }
    View p = findViewById(R.id.fragment_container);
    if (p != null) {
      InsetsListener insetsListener = new InsetsListener((byte) 26);
      ViewCompat.setOnApplyWindowInsetsListener(p, insetsListener);
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  /**
   * Display the hint in the evaluation engine
   * @param view The button clicked
   */
  public void onHintClick(View view)
  {
    GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
    if (fragment != null && fragment.isReady())
      fragment.showHint();
  }

  /**
   * Handle key pressing events
   */
  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean boardFocus = false;
    // Shortcuts apply only when enabled, the viewer is added, the variation list is not visible
    // and the annotation editor does not hold focus.
    if (settings.preferences.getBoolean("useKeyboardShortcuts", false))
    {
      GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
      if (fragment != null && fragment.isAdded())
      {
        boardFocus = true;
        AnnotationEditorFragment annotationEditor = FragmentUtils.getAnnotationEditorFragment(this);
        if (fragment.variationList.getVisibility() == View.VISIBLE || (annotationEditor != null && annotationEditor.isAdded() && annotationEditor.getView().hasFocus()))
        {
          boardFocus = false;
        }
      }
    }
    if (boardFocus)
    {
      switch (keyCode)
      {
        case KeyEvent.KEYCODE_S:
        {
          // Ctrl+S saves over the current game; S without Ctrl goes to the default handling.
          if (event.isCtrlPressed())
          {
            app.savedGameIndex = app.gameIndex;
            new ChessUiHelper(this).saveGame(0);
          }
          else
          {
            return super.onKeyUp(keyCode, event);
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        {
          // Alt+Right goes to the next game; Right alone sets the auto-advance delay to 0 and
          // calls board.stepBack.
          if (event.isAltPressed())
          {
            GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
            if (fragment != null && fragment.isReady())
              fragment.goToNextGame();
          }
          else
          {
            GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
            if (fragment != null && fragment.isReady())
            {
              fragment.autoAdvanceController.setDelay(0);
              fragment.board.stepBack();
            }
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_LEFT:
        {
          // Alt+Left goes to the previous game; Left alone calls resetBoardAfterDelay.
          if (event.isAltPressed())
          {
            GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
            if (fragment != null && fragment.isReady())
              fragment.goToPreviousGame();
          }
          else
          {
            GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
            if (fragment != null && fragment.isReady())
              fragment.resetBoardAfterDelay();
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_UP:
        {
          GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
          if (fragment != null && fragment.isReady())
          {
            // Up and Down move through the game ten moves at a time.
            fragment.board.stepBackMoves(10);
          }
          break;
        }
        case KeyEvent.KEYCODE_DPAD_DOWN:
        {
          GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
          if (fragment != null && fragment.isReady())
          {
            fragment.board.advanceMoves(10);
          }
          break;
        }
        default:
          return super.onKeyUp(keyCode, event);
      }
      // Handled keys return true; other keys reach super through the default case.
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Handle menu item selection
   * @param item The menu item selected
   * @return Whether this method handled the menu item selection
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    if (item != null && item.getItemId() == android.R.id.home)
    {
      // The action bar home/up action opens or closes the drawer
      DrawerLayout drawerLayout = drawer.drawerLayout;
      // 8388611 is Gravity.START. A visible drawer closes unless locked open (mode 2); otherwise
      // it opens unless locked closed (mode 1).
      int lockMode = drawerLayout.getDrawerLockMode(8388611);
      if (drawerLayout.isDrawerVisible(8388611) && lockMode != 2)
      {
        drawerLayout.closeDrawer(8388611);
      }
      else if (lockMode != 1)
      {
        drawerLayout.openDrawer(8388611);
      }
    }
    else if (!handleMenuItem(item.getItemId()))
    {
      return false;
    }
    return true;
  }

  /**
   * Start autoplay for the viewer display of the game
   * @param view The button clicked
   */
  public void onPlayClick(View view)
  {
    GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
    if (fragment != null && fragment.isReady())
      fragment.toggleAutoplay();
  }

  /**
   * Toggle start/stop evaluation engine
   * @param view The button clicked
   */
  public void onPlayPauseEngine(View view)
  {
    GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
    if (fragment != null && fragment.isReady())
      fragment.toggleEnginePlayPause();
  }

  @Override
  public final void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    // Syncs the toggle's indicator with the drawer state once the activity's state has been
    // restored.
    drawer.drawerToggle.syncState();
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu)
  {
    // Reload is offered only for a real file while the list fragment is added, never for search
    // results or when no Uri is set.
    MenuItem item = menu.findItem(R.id.item_reload_file);
    GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
    if (listFragment != null && Optional.ofNullable(app.currentUri).isPresent())
    {
      Uri uri = (Uri) Optional.ofNullable(app.currentUri).get();
      if (!GameFileUtils.isMasterGamesUri(uri))
        item.setVisible(listFragment.isAdded());
      else
          item.setVisible(false);
    }
    else
      item.setVisible(false);
    return super.onPrepareOptionsMenu(menu);
  }

  public void onSetAnnotationClick(View view)
  {
    AnnotationEditorFragment annotationEditor =
        FragmentUtils.getAnnotationEditorFragment(this);
    annotationEditor.saveAnnotation();
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreference, String key)
  {
    if (app == null)
    {
      return;
    }
    // Keys listed in PREFERENCE_KEYS are recorded in app.changedPreference.
    if (Arrays.asList(Constants.PREFERENCE_KEYS).contains(key))
      app.changedPreference = key;

    if ("encoding".equals(key))
    {
      PgnDataFile gamefile = app.pgnFile;
      if (gamefile != null)
      {
        // A new encoding is stored on the open file and its index invalidated, then the list is
        // re-read; an IOException is shown but the re-read still happens.
        gamefile.state = settings.getEncoding();
        try
        {
          gamefile.invalidateIndex();
        }
        catch (IOException e1)
        {
          SpannableString msg = new SpannableString("error setting encoding, "
              + e1.getMessage());
          AndroidHelpers.linkifyAndShow(this, msg);
        }
        GameListFragment listFragment = FragmentUtils.getGameListFragment(this);
        if (listFragment != null)
          listFragment.readGameInformation(true, false);
      }
    }
    else if ("language".equals(key))
    {
      AndroidHelpers.setLocale(this, settings.getLanguage());
    }
    else if ("modeNight".equals(key))
    {
      AppCompatDelegate.setDefaultNightMode(settings.getNightMode());
    }
  }

  /**
   * Toggle the threat display of the evaluation engine
   * @param view The button clicked
   */
  public void onThreatClick(View view)
  {
    GameViewerFragment fragment = FragmentUtils.getGameViewerFragment(this);
    // Works only while the engine runs: threat mode flips and the analysis is refreshed.
    if (fragment != null && fragment.isReady() && fragment.engineStarted)
    {
      fragment.threatMode = !fragment.threatMode;
      fragment.notifyGameListChanged();
      fragment.updateEngineAnalysis();
    }
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // Immersive full screen is set again each time the window gains focus while the preference is
    // on; switching it off does not bring the bars back here.
    if (hasFocus && settings.preferences.getBoolean("hideNotificationBar", false))
    {
      int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      getWindow().getDecorView().setSystemUiVisibility(flags);
    }
  }

  /**
   * Create a new game
   */
  public final void createNewGame()
  {
    if (FragmentUtils.getGameListFragment(this) != null) {
      GameListFragment gameList = FragmentUtils.getGameListFragment(this);
      PgnViewerApplication listApp = gameList.app;
      listApp.modified = false;
      PgnDataFile gameFile = listApp.pgnFile;
      // Without an open file nothing is created.
      if (gameFile != null) {
        try {
          String white = gameList.getString(R.string.white);
          String black = gameList.getString(R.string.black);
          GameRecord record = new GameRecord();
          record.setRosterTag(TagRoster.White, white);
          record.setRosterTag(TagRoster.Black, black);
          // A game with only White and Black tags set to the localized words is appended; its
          // number is taken as lineOffsets.size() - 1. Example: 12 offsets after appending give
          // game 11.
          gameFile.appendGame(record.toPgnHeaders());
          int gameNo = ((GameIndex) gameFile.index).lineOffsets.size() - 1;
          PgnViewerApplication currentApp = gameList.app;
          currentApp.gameIndex = gameNo;
          // The current game is cleared and the new number saved as this file's index before the
          // list is read again.
          currentApp.setGame(null);
          if (Optional.ofNullable(gameList.app.currentUri).isPresent())
            gameList.prefs.setSavedIndex((Uri) Optional.ofNullable(gameList.app.currentUri).get(), gameNo);
          gameList.readGameInformation(true, false);
        } catch (Exception e) {
          Log.e("GameListFragment", "Error creating new game.", e);
          if (gameList.getActivity() != null)
            AndroidHelpers.linkifyAndShow(gameList.getActivity(),
                new SpannableString(gameList.getString(R.string.error_creating_game) + " " + e.getMessage()));
        }
      }
    }
  }

  /**
   * Clear the extras from an intent
   */
  public final void clearIntentExtras()
  {
    if (getIntent().getExtras() != null)
    {
      // Each extra key is removed one at a time; with no extras nothing happens.
      for (String key : getIntent().getExtras().keySet())
      {
        getIntent().removeExtra(key);
      }
    }
  }

  /**
   * Open a PGN file in Dropbox
   */
  public final void openDropboxFile()
  {
    app.modified = false;
    Intent selectFile = new Intent(this, SelectDropboxFileActivity.class);
    // The result comes back under code 13, handled the same way as the local file picker.
    startActivityForResult(selectFile, 13);
  }

  /**
   * Open a PGN file in local storage
   */
  public final void openFileChooser()
  {
    app.modified = false;
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");
    // From Android 8 on, and only while no file is current, the picker is asked to start in a
    // fixed folder given as the initial Uri.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && settings.getCurrentUri().equals(Uri.parse("")))
    {
      intent.putExtra("android.provider.extra.INITIAL_URI",
        Uri.parse("content://com.android.externalstorage.documents/document/primary%3Apgn"));
    }
    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
    try
    {
      // The picked file comes back under request code 23, where its grant is persisted and it is
      // opened through loadUri.
      startActivityForResult(intent, 23);
    }
    catch (ActivityNotFoundException e)
    {
      SpannableString ss = new SpannableString("Storage access framework not available.");
      AndroidHelpers.linkifyAndShow(this, ss);
    }
  }
}
