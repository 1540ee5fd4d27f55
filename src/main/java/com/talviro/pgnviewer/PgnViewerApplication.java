/*
 * Holds the state shared by the screens in the Application object, which lives as long as the
 * process. That state is the open PGN file and its Uri, the game indices, the loaded ChessGame and
 * several flags. Readers get the game through getCurrentGame, which wraps a null game as
 * Optional.EMPTY. getPgn renders the game through GameRecord. Theme and pro status are read from
 * AppPreferences on every call rather than cached.
 */
package com.talviro.pgnviewer;

import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.documentfile.provider.DocumentFile;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.util.Optional;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.GameRecord;
import unnamed.MoveTextBuilder;
import unnamed.PgnDataFile;

/**
 * State shared by the screens: the current PGN file, the selected and loaded game and whether it
 * has unsaved changes.
 */
public class PgnViewerApplication extends Application {

    /** Uri of the current PGN file */
    public Uri currentUri;

    /** The current PGN file with its game index */
    public PgnDataFile pgnFile;

    /** Index of the selected game in the current file */
    public int gameIndex;

    /** Index the current game is saved to; -1 saves it as a new game */
    public int savedGameIndex;

    /** Index of the game that is loaded in the viewer */
    public int loadedGameNumber = -1;

    /** Whether the current game has unsaved changes */
    public boolean modified;

    /** Parameters of the last master games search */
    public String[] masterSearchParameters;

    /** Key of the last changed preference that the viewer has not handled yet */
    public String changedPreference = "";

    /** Move text of the current game, kept across viewer instances */
    public MoveTextBuilder moveTextBuilder;

    public boolean cacheValid;

    public int mode;

    public boolean eboardEventReceived;

    public boolean positionEdited;

    private ChessGame currentGame;

    public Optional<ChessGame> getCurrentGame() {
        return Optional.ofNullable(currentGame);
    }

    public void setGame(ChessGame game) {
        // Passing null makes getCurrentGame and getPgn report empty.
        currentGame = game;
    }

    /**
     * @return PGN text of the current game
     */
    public Optional<String> getPgn() {
        if (currentGame == null)
            return Optional.EMPTY;
        // A new GameRecord is built on every call; no PGN text is cached.
        return Optional.of(new GameRecord(currentGame).toPgn());
    }

    public boolean isGameModified() {
        return modified;
    }

    public boolean isProVersion() {
        return new AppPreferences(this).isProVersion();
    }

    /**
     * Night mode preference: yes, no, or (follow system) the current configuration.
     */
    public boolean isDarkTheme() {
        int nightMode = new AppPreferences(this).getNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)
            return true;
        if (nightMode == AppCompatDelegate.MODE_NIGHT_NO)
            return false;
        // Follow-system, and any other mode, falls through to the night bits of the configuration.
        // For example, MODE_NIGHT_FOLLOW_SYSTEM with a dark system theme gives true.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * @return The document of the current PGN file
     */
    public DocumentFile getDocument() {
        // currentUri must be set before this is called; a null Uri throws at getScheme.
        Uri uri = currentUri;
        // A file Uri with a path is wrapped as a plain File. Content Uris, and file Uris without a
        // path, go through fromSingleUri.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null)
            return DocumentFile.fromFile(new File(uri.getPath()));
        return DocumentFile.fromSingleUri(this, uri);
    }
}
