/*
 * Static helpers for the viewer's activities. They build the action-bar title and subtitle from
 * the current game and the currentUri held on PgnViewerApplication, and classify that Uri as a
 * .si4 database, master-games search, import file or remote PGN. They also open or rewrite PGN
 * files and convert between move text, square indices and ChessMove objects. currentUri and
 * pgnFile on the application are shared state: loadGameFromIntent stores pgnFile through
 * openGameIndex before the list fragment loads and the title is refreshed, and reloadGame
 * invalidates that same index after rewriting the open file. The remaining helpers copy streams to
 * cache files, resolve colour and string attributes from XML, map tint ids to PorterDuff modes,
 * convert dp and locate a content root, while the static flag kl0Available remembers across calls
 * that layout suppression is missing on an older device.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.appbar.AppBarLayout;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessAttackTables;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameListFragment;
import com.talviro.util.Optional;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/** Static helpers for game files, titles, dialogs, resources and view compatibility. */
public abstract class GameFileUtils {

    /**
     * Default resource id handed to getResourceId in getComplexColor, so an attribute that is not
     * a reference yields 0.
     */
    public static final int DEFAULT_ZERO = 0;
    /**
     * Starts true and is set false the first time setSuppressLayout hits NoSuchMethodError below
     * Android Q; once false, that call is skipped for the rest of the process.
     */
    public static boolean kl0Available = true;

    /**
     * Leaves the action bar untouched when there is no current game or no support action bar. A
     * held Uri with a non-empty last path segment gives a result-plus-players title and a short
     * file name with the one-based game number as subtitle; otherwise both are cleared.
     */
    public static void updateTitleForGame(PgnViewerApplication application, Activity activity) {
        if (application.getCurrentGame().isPresent()) {
            ChessGame game = (ChessGame) application.getCurrentGame().get();
            GameRecord gameRecord = new GameRecord(game);
            AppCompatActivity baseActivity = (AppCompatActivity) activity;
            ActionBar actionBar = baseActivity.getSupportActionBar();
            if (actionBar != null) {
                // landscape holds whether currentUri is set and hasLastPathSegment accepts it; it
                // chooses between the full title and blank ones.
                boolean landscape = Optional.ofNullable(application.currentUri).isPresent() && hasLastPathSegment(
                        (Uri) Optional.ofNullable(application.currentUri).get());
                if (landscape) {
                    boolean landscapeLarge = AndroidHelpers.isLandscapeLarge(application);
                    StringBuilder title = new StringBuilder();
                    // An unfinished game ("*") gets no prefix, both draw spellings become "½-½ ",
                    // and any other result is copied with a trailing space, e.g. "1-0 " before the
                    // players.
                    if (!game.getGameResult().equals("*")) {
                        if (game.getGameResult().equals("1/2-1/2") || game.getGameResult().equals("1/2")) {
                            title.append("½-½ ");
                        } else {
                            title.append(game.getGameResult()).append(" ");
                        }
                    }
                    // Large landscape screens, as reported by AndroidHelpers.isLandscapeLarge, get
                    // getPlayersWithElo(false); others get the plain player names.
                    if (landscapeLarge) {
                        title.append(gameRecord.getPlayersWithElo(false));
                    } else {
                        title.append(gameRecord.getPlayers());
                    }
                    actionBar.setTitle(title.toString());
                    StringBuilder subtitle = new StringBuilder();
                    String fileName = "";
                    if (Optional.ofNullable(application.currentUri).isPresent()) {
                        // The master games Uri gets a fixed label; other Uris use the DocumentFile
                        // display name, then the last path segment, and stay empty if both are
                        // null.
                        if (isMasterGamesUri((Uri) Optional.ofNullable(application.currentUri).get())) {
                            fileName = "Master Games";
                        } else {
                            DocumentFile documentDirectory = AndroidHelpers.wrapUri(application, (Uri) Optional.ofNullable(application.currentUri).get());

                            String name = documentDirectory.getName();
                            if (name == null) {
                                String pathSegment = ((Uri) Optional.ofNullable(application.currentUri).get()).getLastPathSegment();
                                if (pathSegment != null) {
                                    fileName = pathSegment;
                                }
                            } else {
                                fileName = name;
                            }
                        }

                        // Keeps what follows the last slash when that slash is past position 0 and
                        // something follows it, then cuts at the first dot when the last dot is
                        // past position 0. E.g. "Chess/club.part1.pgn" becomes "club.part1.pgn"
                        // and then "club", while ".pgn" stays as is.
                        if (fileName.lastIndexOf("/") > 0 && fileName.length() > fileName.lastIndexOf("/")+1) {
                            fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                        }
                        if (fileName.lastIndexOf(".") > 0) {
                            fileName = fileName.substring(0, fileName.indexOf("."));
                        }
                    }
                    // gameIndex is zero-based, so gameIndex 2 in "club" shows as "club (3)".
                    actionBar.setSubtitle(subtitle.append(fileName).append(" (").append(application.gameIndex+1
                    ).append(")").toString());
                } else {
                    actionBar.setTitle("");
                    actionBar.setSubtitle("");
                }
            }
        }
    }

    /**
     * Numbers moves on a copy of position: a number goes before the first move and again after
     * each move that returns getToPlay() to 0, and a first move made at getToPlay() 1 gets the
     * "N..." form used for a Black move. E.g. moveNumber 12, Black to move, moves Nf6 and Nc3 give
     * "12...Nf6 13.Nc3", or "<b>12...Nf6 </b>13.Nc3" with boldFirstMove. An empty list gives "".
     */
    public static String formatMoveList(ChessPosition position, int
            moveNumber, List<ChessMove> moveList, boolean boldFirstMove) {
        StringBuilder notationBuilder = new StringBuilder();
        // avoid modifying the position
        final ChessPosition pos = new ChessPosition(position);
        boolean insertMoveNumber = true;
        boolean firstMove = true;
        for (ChessMove nextMove : moveList) {
            if (firstMove && boldFirstMove) {
                notationBuilder.append("<b>");
            }
            if (insertMoveNumber) {
                notationBuilder.append(moveNumber);
                notationBuilder.append(".");
                if (pos.getToPlay() == 1) {
                    notationBuilder.append("..");
                }
            }
            // A move the copied position rejects ends the output early, returning the text built
            // so far, trimmed.
            try {
                pos.makeMove(nextMove.getWrappedMove());
            } catch (IllegalStateException e) {
                return notationBuilder.toString().trim();
            }
            notationBuilder.append(nextMove.getMoveString()).append(" ");
            insertMoveNumber = false;
            if (firstMove && boldFirstMove) {
                notationBuilder.append("</b>");
                firstMove = false;
            }
            if (pos.getToPlay() == 0) {
                ++moveNumber;
                insertMoveNumber = true;
            }
        }
        return notationBuilder.toString().trim();
    }

    /**
     * Only for a held Uri that is not a database. pgnFile is opened before the list fragment
     * loads the games, and the title is refreshed afterwards.
     */
    public static void loadGameFromIntent(PgnViewerApplication application, GameListActivity
            activity) {
        if (Optional.ofNullable(application.currentUri).isPresent() && !isDatabaseUri(application)) {
            application.pgnFile = GameFileUtils.openGameIndex(application, activity,
                    (Uri) Optional.ofNullable(application.currentUri).get());
            // Without a list fragment the games are not loaded, but the index is still opened and
            // the title still refreshed.
            GameListFragment gameListFragment = FragmentUtils.getGameListFragment(activity);
            if (gameListFragment != null) {
                gameListFragment.loadGamesFromUri((Uri) Optional.ofNullable(application.currentUri).get());
            }
            updateTitleForGame(application, activity);
        }
    }

    public static void showBuyProDialog(Context context, SpannableString spannableString) {
        // All link kinds that Linkify.ALL recognises in the text become clickable spans before the
        // dialog is built.
        Linkify.addLinks(spannableString, Linkify.ALL);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle(context.getString(R.string.buy_pro_version_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(spannableString)
                .create();
        dialog.show();
        // The message TextView is looked up after show(), when the dialog's views exist;
        // LinkMovementMethod is what lets the link spans react to taps.
        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * From Android Q on the call is made directly; below Q it is tried until it throws
     * NoSuchMethodError once, after which kl0Available stays false and the layout is no longer
     * suppressed on that device.
     */
    public static void setSuppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (kl0Available) {
                try {
                    ViewGroupHelper.setSuppressLayout(viewGroup, suppress);
                } catch (NoSuchMethodError noSuchMethodError) {
                    kl0Available = false;
                }
            }
        } else {
            ViewGroupHelper.setSuppressLayout(viewGroup, suppress);
        }
    }

    /**
     * The file length is measured before writing and passed to replaceLinesInUri together with -1;
     * an existing non-empty file gets "\n\n" in front of string2, while an empty or missing one
     * gets no prefix. Success shows messageId as a short toast.
     */
    public static void reloadGame(PgnViewerApplication application, Context context, Uri uri, String
            string, String string2, int messageId) {
        try {
            DocumentFile sourceFile = AndroidHelpers.wrapUri(context, uri);
            String prefix = "";
            if (sourceFile.isFile() && FragmentUtils.getFileLength(context.getContentResolver(),
                    sourceFile) > 0) {
                prefix = "\n\n";
            }
            AndroidHelpers.replaceLinesInUri(context.getContentResolver(), sourceFile, application.getCacheDir(),
                    (int) FragmentUtils.getFileLength(context.getContentResolver(), sourceFile),
                    -1, prefix + string2, string);
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
            // The index is invalidated only when the written Uri is the one currently open and
            // pgnFile exists; writes to other Uris leave pgnFile alone.
            if (Optional.ofNullable(application.currentUri).isPresent() &&
                    ((Uri)Optional.ofNullable(application.currentUri).get()).equals(uri) && application.pgnFile != null) {
                application.pgnFile.invalidateIndex();
            }
        } catch (IOException | SecurityException e) {
            // Write or permission failures show the localized error text plus the exception
            // message in a long toast, and pgnFile is not touched.
            Toast.makeText(context, context.getString(R.string.error_writing_pgn_file) + "\n" + e
                    .getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Owns and closes the stream it opens whether or not the copy worked, ignoring errors from
     * close; the result is copyStreamToFile's.
     */
    public static boolean copyRawResource(File file, Resources resources, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resourceId);
            return copyStreamToFile(inputStream, file);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /**
     * Overwrites file from the start in 1 KB chunks and returns true only if the whole stream was
     * copied; an IOException is logged and gives false, possibly after a partial write.
     * inputStream stays open for the caller to close.
     */
    public static boolean copyStreamToFile(InputStream inputStream, File file) {
        // Disk writes are allowed under StrictMode just for this copy; the previous policy is
        // restored in finally, on failure too.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        boolean success = false;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            success = true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return success;
    }

    /**
     * Maps a square name to rank * 8 + file, so a1 = 0, h1 = 7 and h8 = 63. E.g. "e4": fileIndex =
     * 7 - 4 = 3, rankIndex = ('4' - '8') * -8 = 32, result 63 - 35 = 28. Only the first two
     * characters are read and nothing is validated, so a shorter string throws and an off-board
     * name gives an index outside 0..63.
     */
    public static int algebraicToIndex(String algebraicPosition) {
        final int fileIndex = 7 - (algebraicPosition.charAt(0) - 'a');
        final int rankIndex = (algebraicPosition.charAt(1) - '8') * -8;
        return 63 - (fileIndex + rankIndex);
    }

    /** Creates an application-private file for font caching.
     *
     * <p>
     * Produces a unique, zero-length file under the application cache directory.
     *</p>
     * @param context the Activity, Context or Application
     * @return created file or null
     */
    public static File createFontCacheFile(Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // The process and thread ids in the prefix keep names from different processes and threads
        // apart, and concatStringInt joins the counter to it.
        final String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        // Try 100 times before giving up.
        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, SerializationUtils.concatStringInt(prefix, i));
            try {
                // A taken name (false) and a swallowed IOException both move on to the next
                // counter value; null comes back once all 100 values are used.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static String toFigurineNotation(String moveString, boolean useFigurineNotation) {
        // Every uppercase B, K, N, Q and R becomes its white piece symbol, promotion letters
        // included, so "exd8=Q+" becomes "exd8=♕+"; pawn moves, castling "O-O" and lowercase files
        // are untouched. The patterns are single letters, so replaceAll's regex matching works as
        // plain replacement.
        return useFigurineNotation
                ? moveString
                .replaceAll("B", "♗")
                .replaceAll("K", "♔")
                .replaceAll("N", "♘")
                .replaceAll("Q", "♕")
                .replaceAll("R", "♖")
                : moveString;
    }


    /** Applies window insets listeners to the content view and the app bar of the activity.
     *
     * @param activity requesting activity
     */
    public static void setupInsets(final Activity activity) {

        // Each view gets its own ArgumentChecker, built with a different kind byte, as its insets
        // listener; a view missing from the activity's layout is skipped without error.
        final View element = activity.findViewById(android.R.id.content);
        if (element != null) {
            final ArgumentChecker insetsListener = new ArgumentChecker(
                    (byte) 21);
            ViewCompat.setOnApplyWindowInsetsListener(element, insetsListener);
        }

        final AppBarLayout appBarLayout = activity.findViewById(R.id.app_bar);
        if (appBarLayout != null) {
            final ArgumentChecker insetsListener = new ArgumentChecker(
                    (byte) 22);
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout,
                    insetsListener);
        }
    }

    /**
     * No android: attribute in the XML falls through to getNamedComplexColor with default 0. An
     * inline colour value is passed on with its colour int as the default. Anything else is
     * treated as a resource reference and inflated with ComplexColorCompat, and a failed or null
     * inflation also ends in the 0-default fallback.
     */
    public static ComplexColorCompat getComplexColor(
            TypedArray typedArray, XmlPullParser xmlPullParser,
            Resources.Theme theme, String attr, int resId) {
        if (hasAndroidAttribute(xmlPullParser, attr)) {
            final TypedValue value = new TypedValue();
            typedArray.getValue(resId, value);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return TypedArrayUtils.getNamedComplexColor(typedArray, xmlPullParser, theme, attr, resId, value.data);
            } else {
                final Resources resources = typedArray.getResources();
                final int id = typedArray.getResourceId(resId,
                        DEFAULT_ZERO);
                ComplexColorCompat result;
                try {
                    result = ComplexColorCompat.inflate(resources, id,
                            theme);
                } catch (Exception e) {
                    Log.e("ComplexColorCompat",
                            "Failed to inflate ComplexColor.", e);
                    result = null;
                }
                if (result != null) {
                    return result;
                }
            }
        }
        return TypedArrayUtils.getNamedComplexColor(typedArray, xmlPullParser, theme, attr, resId,
                0);
    }

    public static String getStringAttribute(
            TypedArray typedArray, XmlPullParser xmlPullParser, String name, int resId) {
        // Returns null whenever the android: attribute is absent from the XML, even if the typed
        // array holds a value from a style or theme.
        if (!hasAndroidAttribute(xmlPullParser, name)) {
            return null;
        } else {
            return typedArray.getString(resId);
        }
    }

    public static AlertDialog.Builder createSaveGameDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.save_game_question_title)
                .setMessage(R.string.save_game_question)
                .setIcon(android.R.drawable.ic_dialog_alert);
    }

    public static boolean hasAndroidAttribute(XmlPullParser parser, String attribute) {
        // Looks only in the android namespace, so an app-namespace attribute with the same name
        // does not count.
        return parser.getAttributeValue(
                "http://schemas.android.com/apk/res/android", attribute) != null;
    }

    public static boolean isFileImport(PgnViewerApplication application) {
        // True only for a file: scheme Uri whose path ends in "import.pgn"; content Uris do not
        // match.
        return Optional.ofNullable(application.currentUri).isPresent()
                && "file".equals(((Uri) Optional.ofNullable(application.currentUri).get()).getScheme())
                && ((Uri) Optional.ofNullable(application.currentUri).get()).getPath() != null
                && ((Uri) Optional.ofNullable(application.currentUri).get()).getPath().endsWith("import.pgn");
    }

    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isMasterGamesUri(Uri uri) {
        // Needs full equality with MASTER_GAMES_URI, whereas isDatabaseUri accepts any Uri that
        // shares its authority.
        return (uri != null && uri.equals(Constants.MASTER_GAMES_URI));
    }

    public static boolean isDatabaseUri(PgnViewerApplication application) {
        Optional uri = Optional.ofNullable(application.currentUri);
        // False when no Uri is held; true for a path ending in ".si4" or an authority equal to the
        // master games Uri's.
        return uri.isPresent() &&
                ((((Uri) uri.get()).getPath() != null && ((Uri) uri.get()).getPath().endsWith(".si4")) ||
                (((Uri) uri.get()).getAuthority() != null && ((Uri) uri.get()).getAuthority().equals(Constants.MASTER_GAMES_URI.getAuthority())));
    }

    /**
     * True for a PGN file the live download writes to: a Uri with a last path segment that is
     * neither a master games search nor a Scid database.
     */
    public static boolean isRemoteUri(Uri uri) {
        // hasLastPathSegment runs first, so getPath() is known non-null by the time endsWith is
        // called.
        return hasLastPathSegment(uri) && !isMasterGamesUri(uri) && !uri.getPath().endsWith(".si4");
    }

    public static boolean hasLastPathSegment(Uri uri) {
        // A null Uri, a null path and a missing or empty last segment all give false.
        return uri != null && uri.getPath() != null && uri.getLastPathSegment() != null
                && uri.getLastPathSegment().length() > 0;
    }

    /**
     * A failed loadIndex is reported through linkifyAndShow, but the PgnDataFile is still
     * returned; in both cases the encoding preference is copied into its state field after the
     * load attempt.
     */
    public static PgnDataFile openGameIndex(PgnViewerApplication application, Activity activity, Uri uri) {
        AppPreferences preferences = new AppPreferences(application);
        PgnDataFile gameIndex = new PgnDataFile(application.getContentResolver(),
                AndroidHelpers.wrapUri(application,
                        uri), application.getCacheDir());
        try {
            gameIndex.loadIndex();
        } catch (IOException e) {
            SpannableString linkifiedText = new SpannableString("error reloading game index, " + e
                    .getMessage());
            AndroidHelpers.linkifyAndShow(activity, linkifiedText);
        }
        gameIndex.state = preferences.getEncoding();
        return gameIndex;
    }

    /**
     * Maps the whole file read-only; the mapping stays usable after try-with-resources closes the
     * stream, channel and descriptor, since a FileChannel mapping outlives its channel. A null
     * descriptor or any IOException, a missing file included, gives null.
     */
    public static MappedByteBuffer mapFileToBuffer(Context context, Uri uri) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel fileChannel = inputStream.getChannel();
                long fileSize = fileChannel.size();
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * Converts a SAN move such as "Nf3" into a move of position; text that is not a move gives the
     * placeholder of parseUciMove.
     */
    public static ChessMove parseMove(ChessPosition position, String san) {
        // Unparseable text goes to parseUciMove with "", whose length check fails at once and
        // returns the placeholder. For a valid move, separate copies give the result its own
        // before and after positions and leave position unchanged.
        com.talviro.util.Optional parsed = position.parseMove(san);
        if (!parsed.isPresent()) {
            return parseUciMove(position, "");
        }
        ChessPosition nextPos = new ChessPosition(position);
        nextPos.makeMove((com.talviro.chess.pgn.wrapper.ChessMove) parsed.get());
        return new ChessMove((com.talviro.chess.pgn.wrapper.ChessMove) parsed.get(), new char[0], 0,
                new ChessPosition(position), nextPos);
    }

    public static ChessMove parseUciMove(ChessPosition position, String moveString) {
        // Placeholder move whose before and after positions are equal copies of position; it is
        // returned for strings shorter than four characters, for moves findMove cannot find, and
        // after a logged parse error.
        ChessMove move = new ChessMove(new com.talviro.chess.pgn.wrapper.ChessMove(
                1024, ChessData.Piece.NONE,
                0, 0), new char[0], 0,
                new ChessPosition(position), new ChessPosition(position));
        try {
            if (moveString.length() > 3) {
                int from = GameFileUtils.algebraicToIndex(moveString.substring(0, 2));
                int to = GameFileUtils.algebraicToIndex(moveString.substring(2, 4));
                // A fifth character is the promotion piece, upper-cased for the symbolToNag
                // lookup, and 'X' is looked up without one. E.g. "e7e8q" gives from 52, to 60 and
                // promotion 'Q'.
                char promotion = (moveString.length() > 4)
                        ? Character.toUpperCase(moveString.charAt(4)) : 'X';
                com.talviro.chess.pgn.wrapper.ChessMove wrappedMove = position.findMove(from, to,
                        (ChessData.Piece) ChessAttackTables.symbolToNag.get(promotion));
                if (wrappedMove != null) {
                    ChessPosition nextPos = new ChessPosition(position);
                    nextPos.makeMove(wrappedMove);
                    move = new ChessMove(wrappedMove, new char[0], 0,
                            new ChessPosition(position), new ChessPosition(nextPos));
                }
            }
        } catch (ArrayIndexOutOfBoundsException |IllegalStateException e) {
            Log.e("pi0", "Error parsing UCI move " + moveString + " in position: "
                    + position.toFen(), e);
        }
        return move;
    }


    public static TypedArray obtainStyledAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet,
                                             int[] attrs) {
        // Without a theme, only resources resolve the attributes, so theme references in the XML
        // stay unresolved; with a theme, no default style attribute or resource is applied (both
        // 0).
        if (theme == null) {
            return resources.obtainAttributes(attributeSet, attrs);
        }
        return theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    public static PorterDuff.Mode toPorterDuffMode(int id, PorterDuff.Mode defaultMode) {
        // Ids 3, 5, 9, 14, 15 and 16 map to the modes below; any other id, 0 included, returns
        // defaultMode.
        switch (id) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    public void onShown(boolean value) {}

    public void onHidden(boolean value) {}

    /** Retrieves the favorites PGN file Uri.
     *
     * <p>
     * Returns the file Uri pointing at the app's internal favorites.pgn file.
     *</p>
     * @param context the Activity, Context or Application
     * @return the favorites Uri
     */
    public static Uri getFavoritesUri(Context context) {
        // Only builds the Uri; the file is not created here and may not exist yet.
        return Uri.fromFile(new File(context.getFilesDir(), "favorites.pgn"));
    }


    public static float dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        // Returns an unrounded float; e.g. 16 dp at display density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics());
    }


    public static String getExternalPath(Uri treeUri) {
        // Make sure the URI is from the external storage provider
        if ("com.android.externalstorage.documents".equals(treeUri.getAuthority())) {
            // Extract the document ID from the URI
            String documentId = DocumentsContract.getDocumentId(treeUri);
            // Split the document ID into its components
            String[] split = documentId.split(":");
            // E.g. document id "primary:Chess/Games" gives the external storage directory plus
            // "/Chess/Games". An id with no colon, more than one colon, or nothing after the colon
            // gives "", because split drops trailing empty strings and "primary:" yields one part;
            // volumes other than primary give "" too.
            if (split.length == 2) {
                // Extract the storage type (e.g., "primary") and path
                String storageType = split[0];
                String path = split[1];
                if ("primary".equalsIgnoreCase(storageType)) {
                    // Construct the absolute path on the external storage
                    return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
                }
            }
        }
        // If the URI is not from the expected provider or does not have the expected format,
        // return an empty string
        return "";
    }

    public static ViewGroup findContentRoot(View anchorView) {
        // Prefers the content view under the anchor's root, then the root itself if it is a
        // ViewGroup other than the anchor; a detached anchor is its own root and gives null.
        final View root = anchorView.getRootView();
        ViewGroup content = root.findViewById(android.R.id.content);
        if (content != null) {
            return content;
        }
        if ((root != anchorView) && (root instanceof ViewGroup)) {
            return (ViewGroup) root;
        }
        return null;
    }

}
