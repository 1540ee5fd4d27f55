/*
 * Runs the blunder check as an AsyncTask around a UCI engine session. On the UI thread,
 * onPreExecute records the main line's positions and moves, then restores the user's place in the
 * game. doInBackground starts the engine, searches each position, and collects the marked plies
 * with their NAGs and engine lines; the engine is stopped however the loop ends. Engine output
 * reaches lastLines through onEngineInfo, and search reads it after waiting. onPostExecute applies
 * the marks to the game, and report delivers the outcome. A null background result means the
 * engine could not start.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciException;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.activity.blunder.TaskFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Blunder check of the game's main line. Every position of the main line is searched for
 * "analysisTime1" seconds; where the mover's score drops by "analysisThreshold1" or more, both
 * positions are searched again for "analysisTime2" seconds. A confirmed drop marks the move as a
 * mistake ($2), or as a blunder ($4) from "analysisThreshold2" on, and the engine's line is added
 * before it as a variation. "analysisSide" picks the movers looked at: 0 White, 1 Black, 2 both.
 * The result goes to the dialog's target fragment as request analysisCode: RESULT_OK with no
 * intent when nothing was found, RESULT_OK with an intent when moves were marked, RESULT_CANCELED
 * on cancel or engine failure.
 */
public final class AnalysisTask extends AsyncTask<Void, Integer, Boolean> implements EngineInfoListener {
    public final Activity activity;
    public final ChessGame game;
    /**
     * When this is null, onProgressUpdate and report do nothing.
     */
    public TaskFragment taskFragment;
    public final EngineSession engine;
    public final float threshold1;
    public final float threshold2;
    public final int time1;
    public final int time2;
    public final int side;
    // positions.get(k) is the position after k plies of the main line
    public final ArrayList<ChessPosition> positions = new ArrayList<>();
    /**
     * moves.get(k - 1) is the move leading to positions.get(k), so moves always holds one element
     * fewer than positions.
     */
    public final ArrayList<com.talviro.chess.pgn.ChessMove> moves = new ArrayList<>();
    // per ply k (1-based): the NAG to add, and the engine line to add before the move
    public final ArrayList<Integer> markedPlies = new ArrayList<>();
    public final ArrayList<Character> marks = new ArrayList<>();
    public final ArrayList<EvaluationScore> lines = new ArrayList<>();
    /**
     * Written by the engine callback with its latest lines and read by search once the wait ends.
     */
    private List lastLines;

    public AnalysisTask(Activity activity, ChessGame game) {
        this.activity = activity;
        this.game = game;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The defaults are thresholds of 0.9 and 2.0 in the units of toNumericScore, times of 1
        // and 3 seconds, and side 2, which checks both movers.
        threshold1 = preferences.getFloat("analysisThreshold1", 0.9f);
        threshold2 = preferences.getFloat("analysisThreshold2", 2.0f);
        time1 = preferences.getInt("analysisTime1", 1);
        time2 = preferences.getInt("analysisTime2", 3);
        side = preferences.getInt("analysisSide", 2);
        engine = new EngineSession(new ChessEngineAdapter(activity), new AppPreferences(activity).getUciEngineFile(), preferences);
        // Registering the listener routes the session's info lines to onEngineInfo and so into
        // lastLines.
        engine.setListener(this);
    }

    @Override
    protected void onPreExecute() {
        // The path is saved so that walking to the end of the main line does not lose the user's
        // place; gotoPath at the end restores it.
        Vector path = game.getPath();
        game.goToRoot();
        // positions.get(0) is the root; each loop pass then appends one move and the position
        // after it.
        positions.add(new ChessPosition(game.getCurrentPosition()));
        while (game.hasNextMove()) {
            game.moveToNextMove();
            moves.add(game.getCurrentMove());
            positions.add(new ChessPosition(game.getCurrentPosition()));
        }
        game.gotoPath(path);
    }

    @Override
    public void onEngineInfo(List lines) {
        lastLines = lines;
    }

    /**
     * The first engine line for pos after a timed search, or null.
     */
    private EvaluationScore search(ChessPosition pos, int seconds) {
        // lastLines is cleared first, so a search the engine never reports on returns null rather
        // than an earlier position's line.
        lastLines = null;
        engine.analyze(pos, seconds * 1000);
        // The wait allows the search time plus 10 seconds of slack. For example, time1 = 1 gives a
        // deadline 11,000 ms away. The wait ends early on cancel or when the engine's searching
        // flag clears.
        long end = System.currentTimeMillis() + seconds * 1000L + 10000L;
        while (System.currentTimeMillis() < end && !isCancelled()) {
            synchronized (EngineSession.LOCK) {
                if (!engine.searching) {
                    break;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and search returns whatever lines have already
                // arrived.
                break;
            }
        }
        List result = lastLines;
        return result == null || result.isEmpty() ? null : (EvaluationScore) result.get(0);
    }

    /**
     * White's view of the score of pos: mate and stalemate are scored directly, otherwise the
     * engine's score, or null.
     */
    private Double score(ChessPosition pos, EvaluationScore line) {
        if (pos.isCheckmate()) {
            // A checkmate with White to move (toPlay 0) is a loss for White, scored -1000; a
            // checkmate with Black to move is scored +1000.
            return pos.getToPlay() == 0 ? -1000.0 : 1000.0;
        }
        if (pos.isStalemate()) {
            return 0.0;
        }
        return line == null ? null : line.toNumericScore();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            engine.start();
        } catch (UciException e) {
            Log.e("AnalysisTask", "engine start failed", e);
            // Returning null rather than false marks an engine failure, which onPostExecute
            // reports as RESULT_CANCELED.
            return null;
        }
        try {
            int count = positions.size();
            EvaluationScore[] best = new EvaluationScore[count];
            Double[] scores = new Double[count];
            for (int k = 0; k < count && !isCancelled(); k++) {
                ChessPosition pos = positions.get(k);
                // Mate and stalemate positions skip the engine: best[k] stays null, and score
                // rates the position by itself.
                if (!pos.isCheckmate() && !pos.isStalemate()) {
                    best[k] = search(pos, time1);
                }
                scores[k] = score(pos, best[k]);
                // Progress counts positions. For example, 41 positions report 1/41 up to 41/41.
                publishProgress(k + 1, count);
                if (k == 0) {
                    // The root has no move before it to judge.
                    continue;
                }
                // The side to move before ply k is the side that played move k.
                int mover = positions.get(k - 1).getToPlay();
                // side 0 or 1 skips the other colour's moves, and 2 checks both.
                if (side != 2 && side != mover) {
                    continue;
                }
                // Taken from White's view, the quick drop is tested against threshold1. For
                // example, for White a score of 0.5 followed by -0.6 is a drop of 1.1, which
                // passes the default threshold of 0.9.
                Float drop = drop(scores[k - 1], scores[k], mover);
                // A missing score on either side, such as when the engine returns no line, skips
                // the ply.
                if (drop == null || drop < threshold1) {
                    continue;
                }
                // re-check both positions with the longer time
                EvaluationScore before = search(positions.get(k - 1), time2);
                // A mate or stalemate after the move is not searched again; score rates it
                // directly.
                EvaluationScore after = pos.isCheckmate() || pos.isStalemate() ? null : search(pos, time2);
                Double scoreBefore = score(positions.get(k - 1), before);
                Double scoreAfter = score(pos, after);
                // The recheck replaces the quick results only when both of its scores are known;
                // otherwise the first drop stands.
                if (scoreBefore != null && scoreAfter != null) {
                    best[k - 1] = before;
                    scores[k - 1] = scoreBefore;
                    // Writing scores[k] and best[k] also changes what the next ply compares
                    // against and which line it records.
                    scores[k] = scoreAfter;
                    if (after != null) {
                        best[k] = after;
                    }
                    drop = drop(scoreBefore, scoreAfter, mover);
                }
                // The final decision uses the rechecked drop, so a move whose drop falls below
                // threshold1 on recheck is not marked. With the defaults, a drop of 2.3 gets NAG 4
                // and a drop of 1.2 gets NAG 2.
                if (drop >= threshold1 && !isCancelled()) {
                    markedPlies.add(k);
                    marks.add(drop >= threshold2 ? '\004' : '\002');
                    // The stored line is the engine's line from the position before the move. It
                    // can be null when that search returned nothing.
                    lines.add(best[k - 1]);
                }
            }
        } finally {
            // The engine is stopped even when a search throws or the task is cancelled.
            engine.stop();
        }
        // The result is true only if at least one ply was marked.
        return !markedPlies.isEmpty();
    }

    /**
     * How much the score got worse for the mover (0 White, 1 Black).
     */
    private static Float drop(Double before, Double after, int mover) {
        if (before == null || after == null) {
            return null;
        }
        double d = mover == 0 ? before - after : after - before;
        return (float) d;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        TaskFragment fragment = taskFragment;
        // Progress is dropped while no fragment or progress bar is attached.
        if (fragment != null && fragment.progressBar != null) {
            fragment.progressBar.setMax(values[1]);
            fragment.progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean found) {
        if (found == null) {
            report(Activity.RESULT_CANCELED, null);
            return;
        }
        if (found) {
            // The user's place is saved and restored around the edits, as in onPreExecute.
            Vector path = game.getPath();
            for (int i = 0; i < markedPlies.size(); i++) {
                int ply = markedPlies.get(i);
                goToPly(ply);
                game.addSymbol(marks.get(i));
                EvaluationScore line = lines.get(i);
                // A variation is added only when the engine's first move differs from the move
                // played. Otherwise it would just repeat the main line.
                if (line != null && !line.moves.isEmpty()
                        && !((com.talviro.chess.pgn.ChessMove) line.moves.get(0)).getWrappedMove().isSameMove(moves.get(ply - 1).getWrappedMove())) {
                    // Stepping back to ply - 1 adds the engine line at the marked move's position,
                    // before that move.
                    goToPly(ply - 1);
                    // The variation comment reads "<comment> (depth <moveNumber>) <scoreText>".
                    game.addVariation(new ArrayList(line.moves), line.comment + " (depth " + line.moveNumber + ") " + line.scoreText, false);
                }
            }
            game.gotoPath(path);
            ((PgnViewerApplication) activity.getApplicationContext()).modified = true;
        }
        // An Intent is sent only when moves were marked, so a null intent with RESULT_OK tells the
        // target that nothing was found.
        report(Activity.RESULT_OK, found ? new Intent() : null);
    }

    private void goToPly(int ply) {
        // The walk follows the main line from the root, so ply 0 leaves the game at the root.
        game.goToRoot();
        for (int i = 0; i < ply; i++) {
            game.moveToNextMove();
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        // A cancel reports RESULT_CANCELED, the same code as an engine failure.
        report(Activity.RESULT_CANCELED, null);
    }

    /**
     * Sends the result to the dialog's target fragment and closes the dialog; the task is cleared
     * first so that the dialog's dismissal reports nothing more.
     */
    private void report(int resultCode, Intent data) {
        TaskFragment fragment = taskFragment;
        if (fragment == null) {
            return;
        }
        // The request code is read before the task link is cleared.
        int requestCode = fragment.analysisCode;
        fragment.task = null;
        Fragment target = fragment.getTargetFragment();
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
        // dismissAllowingStateLoss closes the dialog even after the state has been saved. A
        // fragment that is no longer added is left alone.
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
