/*
 * Holds one untyped target and casts it, per method, to the type that method needs: a chess game
 * for move navigation, a nested scroll view for flings, a swipe-dismiss behaviour, a profile
 * install receiver, a listener set or an engine session. A method only works when the adapter was
 * built with a target of its matching type, and a wrong type fails with ClassCastException. The
 * Activity constructor also prepares the engine's network file in the cache directory. Static
 * helpers choose the engine binary for the CPU and make a file executable.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.uci.UciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ChessEngineAdapter implements ResultListener {
    /**
     * Untyped on purpose: each method casts it to its own expected type.
     */
    public Object target;

    /**
     * Scans the list in order, comparing wrapped moves with isSameMove, and returns the first
     * match with its zero-based index, or (null, -1) when none matches. For example, a move equal
     * to the third entry gives (that entry, 2).
     */
    private static Pair<ChessMove, Integer> findVariationMove(ArrayList<ChessMove> sibilingVariations, ChessMove move) {
        int position = 0;
        for (Iterator iterator = sibilingVariations.iterator(); iterator.hasNext(); ++position) {
            ChessMove variationMove = (ChessMove) iterator.next();
            if(move.getWrappedMove().isSameMove(variationMove.getWrappedMove())) {
                return new Pair<>(variationMove, position);
            }
        }
        return new Pair<>(null, -1);
    }

    public ChessEngineAdapter(Object target) {
        this.target = target;
    }

    public ChessEngineAdapter(ViewGroup target) {
        this.target = target.getOverlay();
    }

    /**
     * Leaves target null, so methods that call into it throw NullPointerException until it is
     * assigned.
     */
    public ChessEngineAdapter() {
    }

    public void onMove(ChessMove move) {
        applyMove(move);
    }

    public void onProgress(int first, int i, int[] integers) {
    }

    public void onPositionChanged(int first, int currentplayed, int side2move) {

    }

    public void onUndo() {
        ((ChessGame)target).goToParent();
    }

    public void onReset() {
        ((ChessGame)target).rewindBack();
    }

    public void onNewGame() {
        ((ChessGame)target).moveToNextMove();
    }

    /**
     * Zero velocity returns false and leaves the view alone. Otherwise any running fling is
     * stopped first, then a new one starts with the velocity truncated to int, so 1234.9f becomes
     * 1234.
     */
    public boolean onFling(float velocity) {
        if(velocity==0f) return false;
        stopScroll();
        ((NestedScrollView) target).fling((int)velocity);
        return true;
    }

    /**
     * docIndex is ignored, so this behaves exactly like onMove.
     */
    public void onMoveSelected(ChessMove move, Integer docIndex) {
        applyMove(move);
    }

    @Override
    public void onFinished() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public float getScrollFactor() {
        // the view's private factor is the platform's scaled vertical scroll factor
        View view = (NestedScrollView) target;
        // Negated, so a positive platform factor yields a negative result.
        return -ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(view.getContext()), view.getContext());
    }

    public void stopScroll() {
        // a zero-velocity fling replaces the running one, ending it
        ((NestedScrollView)target).fling(0);
    }

    /**
     * Returns true only when the behaviour allows dismissing this child and the accessibility
     * dismiss action reports success; otherwise false.
     */
    public boolean onSwipeStart(View child) {
        SwipeDismissBehavior sdb = (SwipeDismissBehavior) target;
        boolean swipe = sdb.canSwipeDismissView(child);
        if (swipe) {
            // the behaviour's own dismiss action moves the view out by its width in the swipe
            // direction and makes it transparent (that direction is not public)
            return ViewCompat.performAccessibilityAction(child, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_DISMISS.getId(), null);
        }
        return false;
    }

    public ChessEngineAdapter(Activity activity) {
        target = activity;
        // Copy the nnue file to internal storage to make the engine able to read it
        File cacheDir = activity.getCacheDir();
        // The name is fixed, so copying happens only when this exact file is missing from the
        // cache directory, and an existing copy is reused as is.
        File file = new File(cacheDir, "nn-8366015ec235.nnue");
        if (!file.exists()) {
            Log.d("xz", "Removing any old nnue files from internal storage...");
            // Every .nnue file in both the cache and files directories is removed first, so copies
            // under other names do not pile up beside the new one.
            deleteOldNnueFiles(cacheDir);
            deleteOldNnueFiles(activity.getFilesDir());
            Log.d("xz", "Copying nnue to internal storage...");
            try {
                AndroidHelpers.copyStreamToDir(activity.getAssets().open(file.getName()), file.getName(), cacheDir.getPath());
                Log.d("xz", file.getName() + " copied to " + cacheDir.getPath());
                // The copied path is saved under internalNnueFile in default preferences, and
                // commit writes it synchronously.
                SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putString("internalNnueFile", file.getPath());
                editor.commit();
            } catch (IOException e) {
                // On failure only the message is logged, no preference is written, and
                // construction still completes normally.
                Log.e("xz", "" + e.getMessage());
            }
        }
    }

    /**
     * Deletes only regular files ending in .nnue directly inside the directory; subdirectories are
     * neither removed nor searched. listFiles gives null for a path that is not a readable
     * directory, which makes this a no-op. Delete failures are ignored.
     */
    public static void deleteOldNnueFiles(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File fileToDel : files) {
                if (!fileToDel.isDirectory() && fileToDel.getName().endsWith(".nnue")) {
                    fileToDel.delete();
                }
            }
        }
    }

    // chooses the compiled engine binary that the CPU flags support
    public static String engineFileName() {
        // A 64-bit ABI string returns the standard binary at once, without reading cpuinfo.
        if (Build.CPU_ABI.contains("64")) {
            return "libstockfish.so";
        }
        StringBuilder text = new StringBuilder();
        // Lines are joined with no separator, which is enough because the text is only searched
        // for substrings.
        try (BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")))) {
            String line = br.readLine();
            while (line != null) {
                text.append(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            // whatever was read so far is used
        }
        String cpuInfo = text.toString();
        Log.d("xz", "CPU info: " + cpuInfo);

        // The reduced binary is picked only when neither sse4_1 nor neon appears; a failed or
        // partial read, even empty text, can lead here.
        if (!cpuInfo.contains("sse4_1") && !cpuInfo.contains("neon")) {
            Log.d("xz", "internal engine file name: libstockfish.so");
            return "libstockfish_nosimd.so";
        }

        Log.d("xz", "internal engine file name: libstockfish.so");

        return "libstockfish.so";
    }

    /**
     * Starts chmod 744 as its own process, giving the owner read, write and execute and everyone
     * else read only. The exit status is not checked, an interrupted wait is logged and the method
     * returns normally, and exec throws IOException if the process cannot start.
     */
    public static void chmodExecutable(String filePath) throws IOException {
        String[] command = {"chmod", "744", filePath};

        Process process = Runtime.getRuntime().exec(command);
        try {
            process.waitFor();
            Log.d("xz", "chmod 744 " + new File(filePath).getAbsolutePath());
        } catch (InterruptedException e) {
            Log.e("xz", e.getMessage(), e);
        }
    }

    @Override
    public void onResult(int resultCode, Object response) {
        String resultMessage;
        // Codes 1 to 8, 10 and 11 map to their result names; any other code, 9 included, gives an
        // empty message.
        switch(resultCode) {
            case 2:
                resultMessage = "RESULT_ALREADY_INSTALLED";
                break;
            case 6:
                resultMessage = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 11:
                resultMessage = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            case 1:
                resultMessage = "RESULT_INSTALL_SUCCESS";
                break;
            case 5:
                resultMessage = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 10:
                resultMessage = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 7:
                resultMessage = "RESULT_IO_EXCEPTION";
                break;
            case 4:
                resultMessage = "RESULT_NOT_WRITABLE";
                break;
            case 8:
                resultMessage = "RESULT_PARSE_EXCEPTION";
                break;
            case 3:
                resultMessage = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            default:
                resultMessage = "";
        }
        // For codes 6, 7 and 8 response is cast to Throwable, so it must be a Throwable or null
        // there; every other code is logged at debug level and response is ignored.
        switch (resultCode) {
            case 6:
            case 7:
            case 8:
                Log.e("ProfileInstaller", resultMessage, (Throwable) response);
                break;
            default:
                Log.d("ProfileInstaller", resultMessage);
        }
        ((ProfileInstallReceiver)target).setResultCode(resultCode);
    }

    /**
     * Synchronized on this adapter, not on the set, so it only orders this call against other
     * synchronized calls on the same adapter.
     */
    public synchronized void removeListener(Object engineListener) {
        ((LinkedHashSet)target).remove(engineListener);
    }

    /**
     * Returns at once when the command is sent. Otherwise the pending task is cancelled without
     * interrupting and cleared, the helper process is stopped, and UciException is thrown.
     */
    public void writeLine(String command) throws UciException {
        EngineSession proc = (EngineSession) target;
        if (proc.helper.sendCommand(command)) {
            return;
        }
        if (proc.task != null) {
            proc.task.cancel(false);
            proc.task = null;
        }

        if (proc.helper != null) {
            proc.helper.stopProcess();
        }
        // No space is added, so the message reads like "failed to write line:isready".
        throw new UciException("failed to write line:".concat(command));
    }

    /**
     * When the game already has a following move, a matching entry in the main-line list is
     * selected by its index rather than adding a duplicate. Otherwise, or when nothing matches,
     * tryAddMove adds the move.
     */
    public void applyMove(ChessMove move) {
        ChessGame game = (ChessGame) target;
        if (game.hasNext()) {
            Pair<ChessMove, Integer> mv = findVariationMove(game.getMainLine(), move);
            if (mv.first != null) {
                game.selectVariationAt(mv.second);
                return;
            }
        }
        game.tryAddMove(move.getWrappedMove());
    }
}
