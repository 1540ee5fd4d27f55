/*
 * Runs one UCI engine as a child process and tracks its search state. start() spawns the binary,
 * starts a single daemon reader thread that feeds each output line to a UciInfoParser, then does
 * the uci handshake, sends the EvalFile and saved options, and waits for readyok. analyze(),
 * publishResults() and onBestMove() share searching, staleBestMoves, position, millis and
 * lastResults under the static LOCK, so output of a superseded search is dropped while the current
 * one is reported. Commands reach the engine only after start() has set up helper, and stop() ends
 * the process.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciException;
import com.talviro.chess.uci.UciOptionType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One running UCI engine process. start() launches it and does the uci/isready handshake, sending
 * the saved options; analyze() searches a position, without limit or for a fixed time. Results go
 * to the listener; a timed search reports only its final lines, at bestmove.
 */
public final class EngineSession {
    /**
     * Static, so one lock serialises the search state of every session in the process; lock is the
     * same object under a second name.
     */
    public static final Object LOCK = new Object();
    public static final Object lock = LOCK;

    public final String enginePath;
    public final SharedPreferences prefs;
    public final Context context;
    /**
     * Filled before start(); start sends only options whose key already exists in prefs, and holds
     * the list's own monitor while it does.
     */
    public final ArrayList<UciOption> options = new ArrayList<>();
    public String engineName = "";
    /**
     * Volatile because waitFor polls these flags in a loop on the calling thread while they are
     * set from elsewhere.
     */
    public volatile boolean uciOk;
    public volatile boolean readyOk;
    public EngineInfoListener listener;
    public ChessEngineAdapter uciProcess;
    public ViewCallbackHelper helper;
    public Future task;
    public UciInfoParser parser;
    public ExecutorService executor;
    public ChessPosition position;
    /**
     * -1 until the first analyze; zero or less means an unbounded search, a positive value a timed
     * one.
     */
    public int millis = -1;
    public int multiPv = 1;
    // true from "go" until its bestmove; staleBestMoves counts stopped searches whose output is
    // still to come and is ignored.
    public boolean searching;
    public int staleBestMoves;
    /**
     * Latest lines of a timed search, held back until its bestmove; null otherwise.
     */
    public List lastResults;

    /**
     * enginePath is absolute, or a bare file name resolved in the app's native library folder.
     */
    public EngineSession(ChessEngineAdapter adapter, String enginePath, SharedPreferences prefs) {
        this.uciProcess = adapter;
        // adapter.target must be a Context here; start() later replaces it with this session, so
        // the context is captured first.
        this.context = (Context) adapter.target;
        if (!new File(enginePath).isAbsolute()) {
            // Example: a bare name "eng" becomes nativeLibraryDir + separator + "eng"; an absolute
            // path is kept as given.
            enginePath = context.getApplicationInfo().nativeLibraryDir + File.separator + enginePath;
        }
        this.enginePath = enginePath;
        this.prefs = prefs;
    }

    public void setListener(EngineInfoListener listener) {
        synchronized (LOCK) {
            this.listener = listener;
        }
    }

    public void start() throws UciException {
        // Checked first, so a missing binary fails with its path rather than with an IOException
        // from ProcessBuilder.
        if (!new File(enginePath).exists()) {
            throw new UciException("engine file not found: " + enginePath);
        }
        Process process;
        try {
            process = new ProcessBuilder(enginePath).start();
        } catch (IOException e) {
            throw new UciException(e.getLocalizedMessage());
        }
        final UciEngine uci = new UciEngine();
        uci.process = process;
        uci.channel = new BufferedReader(new InputStreamReader(process.getInputStream()));
        uci.writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        uci.running = true;
        helper = new ViewCallbackHelper(null, uci, (byte) 3);
        uciProcess.target = this;
        parser = new UciInfoParser();
        parser.engine = this;
        parser.options = new ArrayList();
        parser.multiPvMap = new TreeMap();
        // A single daemon thread keeps engine output in order and does not keep the app process
        // alive.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "uci-reader");
            t.setDaemon(true);
            return t;
        });
        task = executor.submit(() -> {
            while (uci.running) {
                // A null line means nothing is ready yet; the loop sleeps 5 ms and polls again
                // until the process has exited or the thread is interrupted.
                String line = uci.readLine2();
                if (line == null) {
                    if (uci.hasExited()) {
                        break;
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                // Only info lines are skipped; a stale bestmove still goes to the parser, and
                // onBestMove is where staleBestMoves is counted down.
                synchronized (LOCK) {
                    // lines of a stopped search belong to the previous position
                    if (staleBestMoves > 0 && line.startsWith("info")) {
                        continue;
                    }
                }
                // A RuntimeException from one line is logged, so the reader keeps going for the
                // lines after it.
                try {
                    parser.handleLine(position, line);
                } catch (RuntimeException e) {
                    Log.w("EngineSession", "error handling line: " + line, e);
                }
            }
        });

        // The reader is already running, so uciok cannot arrive unseen. On a timeout the process
        // is stopped and start fails.
        uciProcess.writeLine("uci");
        if (!waitFor(true)) {
            stop();
            throw new UciException("no uciok from " + enginePath);
        }

        // The internal engine gets the net copied from the assets, when there is one.
        String internalPath = context.getApplicationInfo().nativeLibraryDir + File.separator + ChessEngineAdapter.engineFileName();
        // EvalFile is sent only to the engine at internalPath, and only when the stored path is
        // non-empty and the file exists.
        String nnue = prefs.getString("internalNnueFile", "");
        if (enginePath.equals(internalPath) && nnue.length() > 0 && new File(nnue).exists()) {
            uciProcess.writeLine("setoption name EvalFile value " + nnue);
        }
        // Example: a CHECK option stored as true is sent as "setoption name <title> value true";
        // SPIN values go as integers, and all other types as strings that fall back to the
        // option's default.
        synchronized (options) {
            for (UciOption option : options) {
                if (!prefs.contains(option.key)) {
                    continue;
                }
                String value;
                if (option.type == UciOptionType.CHECK) {
                    value = "" + prefs.getBoolean(option.key, false);
                } else if (option.type == UciOptionType.SPIN) {
                    value = "" + prefs.getInt(option.key, 0);
                } else {
                    value = prefs.getString(option.key, option.defaultValue);
                }
                uciProcess.writeLine("setoption name " + option.title + " value " + value);
            }
        }

        // Cleared before isready, so a readyok seen earlier cannot end the wait at once.
        readyOk = false;
        uciProcess.writeLine("isready");
        if (!waitFor(false)) {
            stop();
            throw new UciException("no readyok from " + enginePath);
        }
    }

    /**
     * Waits up to 10 s for uciok (or readyok) while the process runs.
     */
    private boolean waitFor(boolean uci) {
        // Polls every 10 ms for up to 10 s, and returns false early once the engine stops running
        // or the wait is interrupted.
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            if (uci ? uciOk : readyOk) {
                return true;
            }
            UciEngine engine = (UciEngine) helper.extra;
            if (!engine.running) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Searches pos; millis <= 0 searches until stopped, otherwise for that many milliseconds.
     */
    public void analyze(ChessPosition pos, int millis) {
        synchronized (LOCK) {
            // A search already running still ends with a bestmove for the old position; counting
            // it lets the reader and onBestMove ignore that output.
            if (searching) {
                staleBestMoves++;
            }
            searching = true;
            position = pos;
            this.millis = millis;
            // Buffered results and the multipv map are cleared so that lines of the previous
            // position cannot mix into the new one.
            lastResults = null;
            if (parser != null) {
                parser.multiPvMap.clear();
            }
        }
        // Before start() helper is null: the state is recorded but no command is sent.
        if (helper != null) {
            helper.setPositionAndGo(pos.toFen(), millis);
        }
    }

    public void analyzePosition(ChessPosition pos, int millis) {
        analyze(pos, millis);
    }

    public void setPosition(ChessPosition pos, int millis) {
        analyze(pos, millis);
    }

    public void publishResults(List list) {
        synchronized (LOCK) {
            // Order matters here: output of a superseded search is dropped first, a timed search
            // keeps only the newest list, and an unbounded search forwards every list at once.
            if (staleBestMoves > 0) {
                return;
            }
            if (millis > 0) {
                lastResults = list;
                return;
            }
            if (listener != null) {
                listener.onEngineInfo(list);
            }
        }
    }

    public void onBestMove() {
        synchronized (LOCK) {
            // Example: analyze(A) then analyze(B) before A finishes leaves staleBestMoves at 1;
            // A's bestmove takes it back to 0 and leaves searching true, and B's bestmove then
            // delivers B's results.
            if (staleBestMoves > 0) {
                staleBestMoves--;
                return;
            }
            searching = false;
            if (millis > 0 && lastResults != null && listener != null) {
                listener.onEngineInfo(lastResults);
            }
            lastResults = null;
        }
    }

    public void setMultiPv(int n) {
        // multiPv changes even when the write fails; the failure is only logged.
        multiPv = n;
        try {
            uciProcess.writeLine("setoption name MultiPV value " + n);
        } catch (UciException e) {
            Log.w("EngineSession", e);
        }
    }

    /**
     * Steps MultiPV by delta (at least 1), saves it as "multipv" and searches the position again.
     */
    public void changeMultiPv(int delta) {
        synchronized (LOCK) {
            // searching is reset here because analyze would otherwise count the stopped search a
            // second time.
            if (searching) {
                helper.sendCommand("stop");
                staleBestMoves++;
                searching = false;
            }
        }
        // Never drops below 1: from 1 with delta -1 it stays 1.
        setMultiPv(Math.max(1, multiPv + delta));
        prefs.edit().putInt("multipv", multiPv).apply();
        // Searches again with the previous millis, so a timed search stays timed.
        if (position != null) {
            analyze(position, millis);
        }
    }

    public void increaseMultiPv() {
        changeMultiPv(1);
    }

    public void decreaseMultiPv() {
        changeMultiPv(-1);
    }

    public void pause() {
        changeMultiPv(1);
    }

    public void resume() {
        changeMultiPv(-1);
    }

    public void startAnalysis() {
        changeMultiPv(1);
    }

    public void pauseAnalysis() {
        changeMultiPv(-1);
    }

    public void stop() {
        // cancel(false) does not interrupt the reader; the reader ends only through its own loop
        // exits.
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        if (helper != null) {
            // The running search is stopped before the engine is told to quit; the helper then
            // ends the process.
            helper.sendCommand("stop");
            helper.sendCommand("quit");
            helper.stopProcess();
        }
        // Each step checks for null, so stop() also works on a session whose start() never ran.
        if (executor != null) {
            executor.shutdown();
        }
    }

    public void close() {
        stop();
    }

    public void release() {
        stop();
    }
}
