/*
 * Wraps the app's default SharedPreferences with typed getters that fall back to defaults and
 * setters that each write one key. Per-file reading state is keyed by the URI. The saved index is
 * stored under the full path and the variation indices under the file name plus "_vi".
 * setSavedIndex keeps the two in step by clearing the indices whenever the index changes. Most
 * setters commit synchronously, while setVariationIndices applies in the background. A few values
 * are stored as strings or JSON and parsed on read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talviro.chess.eboard.EBoardType;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public final class AppPreferences {
    public final Context context;
    public final SharedPreferences preferences;

    static {
        Arrays.asList(new String[]{"arrowsForVariations", "autoPlayNextGame", "boardColors", "boardSize", "boardSizePortrait", "buttonsLongTapEnabled", "chessnutEvoLedIntensity", "colorDarkSquares", "colorLastMove", "colorLightSquares", "colorMainMoveArrow", "colorVariationMoveArrow", "coordinates", "correctMoveIncludeVariations", "displayArrows", "eBoard", "eBoardMoveDelay", "figurineNotation", "guessTheMoveModeVariations", "hideNotificationBar", "identifyOpening", "includeVariationsInAutoPlay", "includeVariationsInGuessTheMoveMode", "initialOrientation", "inlineComments", "isBoardOnRightSide", "keepScreenOn", "liveGameJumpToCurrentPosition", "longTapLeft", "longTapRight", "modeNight", "moveIndicator", "opMode", "pieceStyle", "playerNames", "shortTapLeft", "shortTapRight", "showButtonbar", "showEngineOutput", "showGraphicalEngineEvaluation", "showMaterial", "showMoves", "showOpeningExplorer", "showVariationListThreshold", "sideToMoveIndicator", "soundEffects", "swapNavigationButtons", "swipeDown", "swipeLeft", "swipeRight", "swipeUp", "useKeyboardShortcuts", "volumeDown", "volumeUp"});
    }

    public AppPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Falls back to ChessEngineAdapter.engineFileName() when the stored name is missing or empty,
     * so a non-empty stored value always wins.
     */
    public final String getUciEngineFile() {
        String uciEngineFile = this.preferences.getString("uciEngineFile", "");
        if (uciEngineFile.length() <= 0) {
            return ChessEngineAdapter.engineFileName();
        }
        return uciEngineFile;
    }

    /**
     * A missing key gives 0, and a negative stored value is clamped up to 0.
     */
    public final int getSavedIndex(Uri uri) {
        String path = uri.getPath();
        return Math.max(0, this.preferences.getInt(path, 0));
    }

    /**
     * Returns an empty list for a null path. Otherwise each part of the stored string is parsed as
     * an int, and a non-numeric part throws NumberFormatException. The key uses only the file
     * name, while getSavedIndex keys on the full path.
     */
    public final ArrayList getVariationIndices(Uri uri) {
        ArrayList variationIndices = new ArrayList<>();
        String path = uri.getPath();
        if (path == null) {
            return variationIndices;
        }
        String key = new File(path).getName() + "_vi";
        // TextUtils.split returns an empty array for an empty string, so a missing key yields an
        // empty list instead of a parse error.
        String[] parts = TextUtils.split(this.preferences.getString(key, ""), "\u201a\u2017\u201a");
        ArrayList partList = new ArrayList(Arrays.asList(parts));
        ArrayList indices = new ArrayList();
        Iterator it = partList.iterator();
        while (it.hasNext()) {
            indices.add(Integer.valueOf(Integer.parseInt((String) it.next())));
        }
        return indices;
    }

    public final Uri getCurrentUri() {
        return Uri.parse(this.preferences.getString("currentUri", ""));
    }

    public final String getEncoding() {
        return this.preferences.getString("encoding", "CP1252");
    }

    public final int getFontSize() {
        return this.preferences.getInt("fontSize", 16);
    }

    public final String getLanguage() {
        return this.preferences.getString("language", "");
    }

    /**
     * Reads the JSON array written by setMasterSearchParameters. A missing value gives an empty
     * array, and a JSONException ends parsing and returns the strings collected up to that point.
     */
    public final String[] getMasterSearchParameters() {
        ArrayList parameters = new ArrayList();
        String string = this.preferences.getString("masterSearchParameters", "");
        if (!string.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(string);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        parameters.add(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
            }
        }
        return (String[]) parameters.toArray(new String[0]);
    }

    public final int getNightMode() {
        // The value is stored as a string and parsed to an int. The default is "-1" on API 29 and
        // above and "1" below, and a non-numeric stored value throws NumberFormatException.
        return Build.VERSION.SDK_INT >= 29 ? Integer.parseInt(this.preferences.getString("modeNight", "-1")) : Integer.parseInt(this.preferences.getString("modeNight", "1"));
    }

    public final int getOpMode() {
        return this.preferences.getInt("opMode", 0);
    }

    /**
     * The eBoard setting is stored as a string. A non-numeric value is treated as EBoardType.NONE,
     * so the method returns false instead of throwing.
     */
    public final boolean isChessnutEvo() {
        EBoardType eBoardType;
        try {
            eBoardType = EBoardType.fromValue(Integer.parseInt(this.preferences.getString("eBoard", "0")));
        } catch (NumberFormatException e) {
            eBoardType = EBoardType.NONE;
        }
        EBoardType chessnutEvo = EBoardType.CHESSNUT_EVO;
        return eBoardType == chessnutEvo;
    }

    public final boolean isOpModeOne() {
        return this.preferences.getInt("opMode", 0) == 1;
    }

    public final boolean hasCurrentUrl() {
        return this.preferences.getString("currentUrl", "").length() > 0;
    }

    /** Pref autoSave (off by default): a game saved to the favourites counts as saved. */
    public final boolean isAutoSave() {
        return this.preferences.getBoolean("autoSave", false);
    }

    public final boolean isProVersion() {
        return this.preferences.getBoolean("proversion", false);
    }

    public final boolean isShowButtonbar() {
        // When the key is unset, the default follows AndroidHelpers.isLandscapeLarge for this
        // context, so it can differ between devices and orientations.
        return this.preferences.getBoolean("showButtonbar", AndroidHelpers.isLandscapeLarge(this.context));
    }

    public final void setBoolean(String key, boolean value) {
        Editor edit = this.preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Writes only when the index changes. A change also stores an empty variation list, which
     * resets that file's variation indices.
     */
    public final void setSavedIndex(Uri uri, int index) {
        if (getSavedIndex(uri) != index) {
            setInt(uri.getPath(), index);
            setVariationIndices(uri, new ArrayList());
        }
    }

    public final void setVariationIndices(Uri uri, AbstractList indices) {
        String path = uri.getPath();
        if (path != null) {
            String key = new File(path).getName() + "_vi";
            // Joins with the same separator that getVariationIndices splits on. apply() writes in
            // the background, unlike the commit() calls in the other setters. Elements must be
            // Integers, or toArray throws ArrayStoreException.
            this.preferences.edit().putString(key, TextUtils.join("\u201a\u2017\u201a", (Integer[]) indices.toArray(new Integer[indices.size()]))).apply();
        }
    }

    public final void setCurrentUrl(String url) {
        setString("currentUrl", url);
    }

    public final void setInt(String key, int value) {
        Editor edit = this.preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Stores the parameters in order as one JSON string, so getMasterSearchParameters restores the
     * same sequence. An empty input array stores "[]".
     */
    public final void setMasterSearchParameters(String[] parameters) {
        Editor edit = this.preferences.edit();
        JSONArray jsonArray = new JSONArray();
        for (String parameter : parameters) {
            jsonArray.put(parameter);
        }
        edit.putString("masterSearchParameters", jsonArray.toString());
        edit.commit();
    }

    public final void setString(String key, String value) {
        Editor edit = this.preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public final boolean isShowEngineOutput() {
        return this.preferences.getBoolean("showEngineOutput", true);
    }

    public final boolean isFigurineNotation() {
        return this.preferences.getBoolean("figurineNotation", true);
    }
}
