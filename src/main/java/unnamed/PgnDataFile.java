/*
 * Bundles several unrelated roles in one class: each constructor sets kind and gives the generic
 * fields data, source, state, target and index a meaning of its own. Kind 0 is a process-wide
 * broadcast registry that indexes receivers by receiver and by action and queues matched intents
 * for a main-looper handler. Kind 1 batches list-update ops drawn from a 30-entry pool and pushes
 * them to an AdapterCallback, either at once, in a first pass, or in a later replay. Kind 3 reads,
 * appends and deletes games in a PGN document through a line-offset GameIndex that is rebuilt
 * after every write. Kind 4 swaps USB serial I/O threads and posts connection states and written
 * bytes to a handler, while kind 2 only stores font-request fields for toString.
 */
package unnamed;

import android.content.Intent;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;
import androidx.core.util.Pools;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.talviro.bluetooth.ConnectionState;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.util.Optional;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PgnDataFile implements ByteSink {
    public static final int FLAG_NONE = 0x000;
    /**
     * Guards the lazy creation of the shared kind-0 instance in getInstance.
     */
    public static final Object lock = new Object();
    public static PgnDataFile instance;
    /**
     * Per kind: the Context (0), the UpdateOp pool (1), the authority string (2), the GameIndex
     * (3), or the Handler that gets state and write messages (4).
     */
    public final Object index;
    // which of the roles of this class the instance plays
    public final byte kind;
    /**
     * Per kind: receiver-to-entries map, also used as the registry monitor (0), ops already
     * applied by addUpdate (1), provider package (2), ContentResolver (3), SerialConnectThread or
     * null (4).
     */
    public Object data;
    /**
     * Per kind: action-to-entries map (0), AdapterCallback (1), query (2), DocumentFile (3),
     * current SerialIoThread or null (4).
     */
    public Object source;
    /**
     * Per kind: queue of pending broadcasts (0), ops kept for the dispatchUpdates replay (1),
     * certificate lists (2), encoding name used for reading and writing (3), requested
     * ConnectionState (4).
     */
    public Object state;
    /**
     * Per kind: main-looper handler (0), ChessEngineAdapter (1), id string built from authority,
     * package and query (2), the File passed to the kind-3 constructor (3), last announced
     * ConnectionState (4).
     */
    public Object target;

    /**
     * Kind 0: starts with empty receiver and action maps and an empty broadcast queue, and binds a
     * ChessLinkHandler to the main looper so that sendBroadcast can signal it with message 1.
     */
    public PgnDataFile(Context context) {
        this.kind = 0;
        this.data = new HashMap();
        this.source = new HashMap();
        this.state = new ArrayList();
        this.index = context;
        this.target = new ChessLinkHandler(this, context.getMainLooper(), (byte) 2);
    }

    /**
     * Later calls return the first instance and ignore their context argument; only the
     * application context of the first caller is kept.
     */
    public static PgnDataFile getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PgnDataFile(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Kind 4: the requested state (state) and the announced state (target) both start as
     * DISCONNECTED, so the first notifyStateChanged logs no change.
     */
    public PgnDataFile(ChessLinkHandler handler) {
        this.kind = 4;
        ConnectionState disconnected = ConnectionState.DISCONNECTED;
        this.target = disconnected;
        this.state = disconnected;
        this.index = handler;
    }

    /**
     * Kind 1: the pool recycles at most 30 UpdateOp objects; data collects ops applied through
     * addUpdate and state is the list that dispatchUpdates replays second.
     */
    public PgnDataFile(AdapterCallback dispatcher) {
        this.kind = 1;
        this.index = new Pools.SimplePool(30);
        this.state = new ArrayList();
        this.data = new ArrayList();
        this.source = dispatcher;
        this.target = new ChessEngineAdapter(this);
    }

    /**
     * Kind 3: the encoding starts as CP1252 until readGameAt detects another one, and the
     * GameIndex gets the same resolver, document and file so it can build its offsets from them.
     */
    public PgnDataFile(ContentResolver contentResolver, DocumentFile document, File file) {
        this.kind = 3;
        this.state = "CP1252";
        this.data = contentResolver;
        this.source = document;
        this.target = file;
        GameIndex gameIndex = new GameIndex(contentResolver, document, file);
        this.index = gameIndex;
        Log.d("zy", "constructing PgnDataFile, uri path=" + document.getUri().getPath());
    }

    /**
     * Reads one game from the reader's current position: the tags go into the record through
     * readTags, then every non-blank trimmed line up to the next tag line or the end of input is
     * joined with newlines into comment. Example: lines '[Event "x"]', '', '1. e4 e5', '[Event
     * "y"]' give the comment "1. e4 e5\n". The tag line that stops the loop has already been
     * consumed.
     */
    public static GameRecord readGameRecord(BufferedReader bufferedReader) throws IOException {
        StringBuilder sb = new StringBuilder();
        GameRecord gameRecord = new GameRecord();
        String line = readTags(bufferedReader, gameRecord, true);
        // A null line means the input ended before any movetext, so the comment stays empty.
        if (line != null) {
            while (line != null) {
                String trimmed = line.trim();
                // A line shaped like a tag marks the start of the next game.
                if (trimmed.startsWith("[") && trimmed.endsWith("\"]")) {
                    break;
                }
                String text = line.trim();
                if (text.length() > 0) {
                    sb.append(text);
                    sb.append("\n");
                }
                line = bufferedReader.readLine();
            }
        }
        gameRecord.comment = sb.toString();
        return gameRecord;
    }

    // Reads the tag section and returns the first line after it, or null at the end of the input.
    public static String readTags(BufferedReader bufferedReader, GameRecord gameRecord, boolean readOtherTags) throws IOException {
        String line = bufferedReader.readLine();
        // Lines before the first tag line are skipped without ending the section, so leading blank
        // lines are passed over.
        boolean inTags = false;
        for (; line != null; line = bufferedReader.readLine()) {
            String trimmed = line.trim();
            // Strips a byte-order mark that the decoder may leave at the start of the first line,
            // so the tag test below still sees '['.
            if (trimmed.startsWith("\ufeff")) {
                trimmed = trimmed.replace("\ufeff", "");
            }
            // Only lines that start with '[' and end with a quote and ']' count as tags; any other
            // line ends the section once at least one tag has been seen.
            if (trimmed.startsWith("[") && trimmed.endsWith("\"]")) {
                inTags = true;
                boolean rosterTagSet = false;
                // Only the first roster tag whose search string prefixes the line is tried; the
                // break stops the loop even when no quoted value is found.
                for (TagRoster tagRoster : TagRoster.ALL_VALUES) {
                    if (!trimmed.startsWith(tagRoster.getSearchString())) {
                        continue;
                    }
                    // The search for the opening quote starts past '[', the name and one
                    // separator. Example: for [White "A"] the name length 5 gives a start of 7,
                    // the quotes are at 7 and 9, and the value is A.
                    int openQuote = trimmed.indexOf("\"", tagRoster.name().length() + 2);
                    if (openQuote > 0) {
                        int closeQuote = trimmed.indexOf("\"", openQuote + 1);
                        if (closeQuote > 0) {
                            gameRecord.setRosterTag(tagRoster, trimmed.substring(openQuote + 1, closeQuote));
                            rosterTagSet = true;
                        }
                    }
                    break;
                }
                // Non-roster lines, and roster lines without a quoted value, are stored as extra
                // tags only when readOtherTags is set. The name runs from index 1 to two before
                // the opening quote, which drops the space. Example: [Site "X"] has its quote at 6
                // and gives name Site and value X.
                if (!rosterTagSet && readOtherTags) {
                    int openQuote = trimmed.indexOf("\"", 2);
                    if (openQuote > 0) {
                        String tagName = trimmed.substring(1, openQuote - 1);
                        int closeQuote = trimmed.indexOf("\"", openQuote + 1);
                        if (closeQuote > 0) {
                            String tagValue = trimmed.substring(openQuote + 1, closeQuote);
                            gameRecord.game.setExtraTag(tagName, tagValue);
                        }
                    }
                }
            } else if (inTags) {
                return line;
            }
        }
        // Reaching here means the input ran out, so the result is null.
        return line;
    }

    /**
     * Kind 3: writes the game text through replaceLinesInUri, with the document length as the
     * start position, -1 as the end and the current encoding, then rebuilds the index. It returns
     * the last index position as the new game's number, or -1 when the rebuilt index is empty.
     */
    public int appendGame(String pgnText) throws IOException {
        // The double newline is joined to the text only when the document exists and already has
        // content, so a first game is written without leading blank lines.
        if (((DocumentFile) this.source).exists() && FragmentUtils.getFileLength((ContentResolver) this.data, (DocumentFile) this.source) > 0) {
            pgnText = SerializationUtils.concatStrings("\n\n", pgnText);
        }
        ContentResolver contentResolver = (ContentResolver) this.data;
        DocumentFile document = (DocumentFile) this.source;
        AndroidHelpers.replaceLinesInUri(contentResolver, document, (File) this.target, (int) FragmentUtils.getFileLength(contentResolver, document), -1, pgnText, (String) this.state);
        invalidateIndex();
        return ((GameIndex) this.index).lineOffsets.size() - 1;
    }

    /**
     * Kind 1: tells whether the position is produced by an add (cmd 1) or move (cmd 8) op in data.
     * Each added position, or each move target, is carried through the ops after it with
     * mapPosition and compared with the given position.
     */
    public boolean isIndexAffected(int position) {
        ArrayList arrayList = (ArrayList) this.data;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            UpdateOp op = (UpdateOp) arrayList.get(i);
            byte cmd = op.cmd;
            if (cmd == 8) {
                if (mapPosition(op.itemCount, i + 1) == position) {
                    return true;
                }
            } else if (cmd == 1) {
                int current = op.positionStart;
                int end = op.itemCount + current;
                while (current < end) {
                    if (mapPosition(current, i + 1) == position) {
                        return true;
                    }
                    current++;
                }
            }
        }
        return false;
    }

    /**
     * Kind 4: copies the requested state into target and posts message 1 with the state's ordinal
     * as arg1, so the handler always sees the latest requested state.
     */
    public synchronized void notifyStateChanged() {
        Log.d("zy", "changeState() " + ((ConnectionState) this.target) + " -> " + ((ConnectionState) this.state));
        ConnectionState connectionState = (ConnectionState) this.state;
        this.target = connectionState;
        ((Handler) this.index).obtainMessage(1, connectionState.ordinal(), -1).sendToTarget();
    }

    /**
     * Kind 4: closes any connect thread and cancels the old I/O thread before starting a new
     * SerialIoThread on the port, so one I/O thread is tracked at a time. It then announces the
     * requested state, which this method does not change.
     */
    public synchronized void connect(UsbSerialPort usbSerialPort) {
        Log.d("zy", "connected");
        SerialConnectThread serialConnectThread = (SerialConnectThread) this.data;
        if (serialConnectThread != null) {
            serialConnectThread.closePort();
            this.data = null;
        }
        SerialIoThread ioThread = (SerialIoThread) this.source;
        if (ioThread != null) {
            ioThread.cancel();
            this.source = null;
        }
        Thread newIoThread = new SerialIoThread(this, usbSerialPort);
        this.source = newIoThread;
        newIoThread.start();
        notifyStateChanged();
    }

    /**
     * Kind 1: replays each op in data to the callback and recycles them, then replays the ops in
     * state and applies each by its command (1 add, 2 remove, 4 change, 8 move) before recycling
     * those too. Ops in state with any other command are neither dispatched nor applied.
     */
    public void dispatchUpdates() {
        AdapterCallback callback = (AdapterCallback) this.source;
        ArrayList arrayList = (ArrayList) this.data;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            callback.onDispatch((UpdateOp) arrayList.get(i));
        }
        // Ops in data were already applied to the callback by addUpdate, so only onDispatch is
        // called for them.
        recycleUpdates(arrayList);
        ArrayList pending = (ArrayList) this.state;
        int pendingSize = pending.size();
        for (int i = 0; i < pendingSize; i++) {
            UpdateOp op = (UpdateOp) pending.get(i);
            byte cmd = op.cmd;
            if (cmd != 1) {
                if (cmd != 2) {
                    if (cmd != 4) {
                        if (cmd == 8) {
                            callback.onDispatch(op);
                            callback.offsetForMove(op.positionStart, op.itemCount);
                        }
                    } else {
                        callback.onDispatch(op);
                        callback.markItemsChanged(op.positionStart, op.itemCount);
                    }
                } else {
                    callback.onDispatch(op);
                    callback.offsetPositionsForRemovingInvisible(op.positionStart, op.itemCount);
                }
            } else {
                callback.onDispatch(op);
                callback.offsetForAdd(op.positionStart, op.itemCount);
            }
        }
        recycleUpdates(pending);
    }

    /**
     * Counts the loaded index entries without checking whether the index is stale.
     */
    public int getGameCount() {
        return ((GameIndex) this.index).lineOffsets.size();
    }

    /**
     * Kind 3: removes one game's lines by replacing the range from its start offset up to the next
     * game's offset, or up to -1 for the last game, with an empty string, then rebuilds the index.
     * Example: with offsets [0, 12, 30], deleting 1 replaces 12 up to 30 and deleting 2 passes 30
     * and -1. Positions at or past the count are ignored.
     */
    public void deleteGame(int position) throws IOException {
        int nextOffset;
        GameIndex gameIndex = (GameIndex) this.index;
        // Rebuilds a stale index first so the offsets match the document being edited.
        if (gameIndex.isIndexStale()) {
            invalidateIndex();
        }
        if (position >= gameIndex.lineOffsets.size()) {
            return;
        }
        if (gameIndex.lineOffsets.size() > position + 1) {
            nextOffset = gameIndex.getLineOffset(position + 1);
        } else {
            nextOffset = -1;
        }
        AndroidHelpers.replaceLinesInUri((ContentResolver) this.data, (DocumentFile) this.source, (File) this.target, gameIndex.getLineOffset(position), nextOffset, "", (String) this.state);
        invalidateIndex();
    }

    /**
     * Kind 1: splits a remove (2) or change (4) op into runs whose positions stay contiguous once
     * they are traced back through the ops in data with shiftPositions, and sends each run to
     * dispatchFirstPass together with its offset in the original op.
     */
    public void dispatchUpdate(UpdateOp op) {
        Pools.SimplePool pool = (Pools.SimplePool) this.index;
        byte cmd = op.cmd;
        if (cmd != 1 && cmd != 8) {
            int tmpStart = shiftPositions(op.positionStart, cmd);
            int offsetStart = op.positionStart;
            byte opCmd = op.cmd;
            int positionMultiplier;
            if (opCmd != 2) {
                if (opCmd != 4) {
                    Logger2.fail(op, "op should be remove or update.");
                    return;
                }
                positionMultiplier = 1;
            } else {
                // Removes trace every item from positionStart because each removed item pulls the
                // next one into that slot; changes step forward by one per item.
                positionMultiplier = 0;
            }
            int tmpCount = 1;
            for (int p = 1; p < op.itemCount; p++) {
                int updatedPos = shiftPositions(positionMultiplier * p + op.positionStart, op.cmd);
                byte currentCmd = op.cmd;
                if (currentCmd != 2 ? currentCmd == 4 && updatedPos == tmpStart + 1 : updatedPos == tmpStart) {
                    tmpCount++;
                } else {
                    UpdateOp tmp = obtainUpdateOp(currentCmd, tmpStart, tmpCount);
                    dispatchFirstPass(tmp, offsetStart);
                    pool.release(tmp);
                    // For changes, the offset passed to the callback advances by the size of each
                    // run sent, so later runs keep their place in the original op.
                    if (op.cmd == 4) {
                        offsetStart += tmpCount;
                    }
                    tmpStart = updatedPos;
                    tmpCount = 1;
                }
            }
            pool.release(op);
            // Sends the final run, which the loop leaves unsent.
            if (tmpCount > 0) {
                UpdateOp tmp = obtainUpdateOp(op.cmd, tmpStart, tmpCount);
                dispatchFirstPass(tmp, offsetStart);
                pool.release(tmp);
            }
            return;
        }
        // Reached for cmd 1 or 8: adds and moves are refused here.
        ArgumentChecker.fail("should not dispatch add or move for pre layout");
    }

    /**
     * Kind 1: reports a run to the callback at offsetStart rather than at op.positionStart. A
     * remove offsets positions as invisible removals, a change marks items changed, and any other
     * command fails.
     */
    public void dispatchFirstPass(UpdateOp op, int offsetStart) {
        AdapterCallback callback = (AdapterCallback) this.source;
        callback.onDispatch(op);
        byte cmd = op.cmd;
        if (cmd != 2) {
            if (cmd == 4) {
                callback.markItemsChanged(offsetStart, op.itemCount);
                return;
            } else {
                ArgumentChecker.fail("only remove and update ops can be dispatched in first pass");
                return;
            }
        }
        callback.offsetPositionsForRemovingInvisible(offsetStart, op.itemCount);
    }

    /**
     * Kind 1: carries a position forward through the data ops from startIndex on and returns where
     * it ends up, or -1 once a remove covers it. Adds at or before it push it up by their count
     * and removes before it pull it down. Example: 5 through add(2,3) becomes 8, then through
     * remove(0,2) becomes 6.
     */
    public int mapPosition(int position, int startIndex) {
        ArrayList arrayList = (ArrayList) this.data;
        int size = arrayList.size();
        for (int i = startIndex; i < size; i++) {
            UpdateOp op = (UpdateOp) arrayList.get(i);
            byte cmd = op.cmd;
            int positionStart = op.positionStart;
            if (cmd == 8) {
                if (positionStart == position) {
                    position = op.itemCount;
                } else {
                    if (positionStart < position) {
                        position--;
                    }
                    // For a move, the moved item jumps to the target; any other position drops by
                    // one past the source and then rises by one at or past the target.
                    if (op.itemCount <= position) {
                        position++;
                    }
                }
            } else if (positionStart <= position) {
                if (cmd == 2) {
                    if (position < op.itemCount + positionStart) {
                        return -1;
                    }
                    position -= op.itemCount;
                } else if (cmd == 1) {
                    position += op.itemCount;
                }
            }
        }
        return position;
    }

    /**
     * True while state holds ops that dispatchUpdates has not yet replayed.
     */
    public boolean hasPendingUpdates() {
        if (((ArrayList) this.state).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Kind 3: reuses the cached index file when it exists, is not older than the document and
     * records the document's current length, and otherwise rebuilds it. A missing or unnamed
     * document that still has content throws with a hint about the file picker; an empty one is
     * reported and loads nothing.
     */
    public void loadIndex() throws IOException {
        DocumentFile document = (DocumentFile) this.source;
        if (!document.exists() || document.getName() == null) {
            if (FragmentUtils.getFileLength((ContentResolver) this.data, document) > 0) {
                throw new IOException("Please make sure to use the standard Android file picker. Authority=<" + document.getUri().getAuthority() + ">.");
            }
            ArgumentChecker.report("PGN file seems to be empty or it does not exist.");
            return;
        }
        GameIndex gameIndex = (GameIndex) this.index;
        DocumentFile indexedDocument = gameIndex.document;
        Optional indexFile = gameIndex.indexFile();
        if (indexFile.isPresent()) {
            // When the index file is missing, the first test below already forces a rebuild, so -1
            // only fills the variable.
            long readIndexLength = ((File) indexFile.get()).exists() ? gameIndex.readIndexLength((File) indexFile.get()) : -1L;
            // Rebuilds when the index is missing, older than the document, or was written for a
            // different document length.
            if (!((File) indexFile.get()).exists() || ((File) indexFile.get()).lastModified() < indexedDocument.lastModified() || FragmentUtils.getFileLength(gameIndex.resolver, indexedDocument) != readIndexLength) {
                gameIndex.buildIndex((File) indexFile.get());
                return;
            }
            File file = (File) indexFile.get();
            long currentTimeMillis = System.currentTimeMillis();
            gameIndex.lineOffsets = new ArrayList();
            try (DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                // the leading value is skipped, the rest are the game offsets
                if (dataInputStream.available() > 0) {
                    dataInputStream.readLong();
                }
                while (dataInputStream.available() > 0) {
                    gameIndex.lineOffsets.add(Long.valueOf(dataInputStream.readLong()));
                }
            } catch (IOException e) {
                // A failed read leaves the offsets empty, so getGameCount reports zero rather than
                // a partial list.
                gameIndex.lineOffsets = new ArrayList<>();
                throw new IOException("Error reading index file", e);
            }
            Log.d("yr", "loading game index took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        }
    }

    /**
     * Kind 3: gives the GameIndex the current encoding and rebuilds it from the document. With no
     * index file available the offsets are emptied, so the game count becomes zero.
     */
    public void invalidateIndex() throws IOException {
        Log.d("zy", "invalidating index");
        GameIndex gameIndex = (GameIndex) this.index;
        gameIndex.encoding = (String) this.state;
        Optional indexFile = gameIndex.indexFile();
        if (indexFile.isPresent()) {
            gameIndex.buildIndex((File) indexFile.get());
        } else {
            gameIndex.lineOffsets = new ArrayList<>();
        }
    }

    /**
     * Kind 1: reuses a pooled op when one is free and allocates one otherwise; all three fields
     * are overwritten either way, so a recycled op keeps no old values.
     */
    public UpdateOp obtainUpdateOp(int cmd, int startPosition, int itemCount) {
        Pools.SimplePool pool = (Pools.SimplePool) this.index;
        UpdateOp op = (UpdateOp) pool.acquire();
        if (op == null) {
            UpdateOp newOp = new UpdateOp();
            newOp.cmd = (byte) cmd;
            newOp.positionStart = startPosition;
            newOp.itemCount = itemCount;
            return newOp;
        }
        op.cmd = (byte) cmd;
        op.positionStart = startPosition;
        op.itemCount = itemCount;
        return op;
    }

    /**
     * Kind 1: records the op in data and applies it to the callback at once: adds offset for
     * insertion, removes offset laid-out or new views, changes mark items, and moves offset for
     * the move. Any other command is logged as a failure.
     */
    public void addUpdate(UpdateOp op) {
        AdapterCallback callback = (AdapterCallback) this.source;
        ((ArrayList) this.data).add(op);
        byte cmd = op.cmd;
        if (cmd != 1) {
            if (cmd != 2) {
                if (cmd != 4) {
                    if (cmd == 8) {
                        callback.offsetForMove(op.positionStart, op.itemCount);
                        return;
                    } else {
                        Logger2.fail(op, "Unknown update op type for ");
                        return;
                    }
                }
                callback.markItemsChanged(op.positionStart, op.itemCount);
                return;
            }
            callback.offsetPositionsForRemovingLaidOutOrNewView(op.positionStart, op.itemCount);
            return;
        }
        callback.offsetForAdd(op.positionStart, op.itemCount);
    }

    /**
     * Kind 3: reads the game at the position, with negatives clamped to 0. One stream detects the
     * encoding and stores it in state; a second stream on the file descriptor skips lines up to
     * the game's start offset, and readGameRecord then parses the game. The result is empty past
     * the last indexed game or when no descriptor opens.
     */
    public Optional readGameAt(int position) throws IOException {
        DocumentFile document = (DocumentFile) this.source;
        ContentResolver contentResolver = (ContentResolver) this.data;
        int gameNo = Math.max(0, position);
        GameIndex gameIndex = (GameIndex) this.index;
        // Rebuilds a stale index so the line offset below points at the right game.
        if (gameIndex.isIndexStale()) {
            invalidateIndex();
        }
        if (gameIndex.lineOffsets.size() <= gameNo) {
            return Optional.ofNullable(null);
        }

        BufferedReader in = null;
        try {
            try (InputStream inputStream = contentResolver.openInputStream(document.getUri());
                 ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(document.getUri(), "r")) {
                GameRecord gameRecord = null;
                if (parcelFileDescriptor != null) {
                    try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // The encoding is probed on the content stream, so the descriptor stream
                        // still starts at the beginning for the line skipping below.
                        BomInputStream bomInputStream = new BomInputStream(inputStream);
                        Pair detected = AndroidHelpers.detectEncodingAndRead(bomInputStream, (String) this.state);
                        bomInputStream.close();
                        this.state = (String) detected.first;
                        in = new BufferedReader(new InputStreamReader(fileInputStream, (String) this.state));

                        // skip the lines before the requested game
                        int lineOffset = gameIndex.getLineOffset(gameNo);
                        // Offsets count lines, not bytes; the loop stops early at end of input, so
                        // a short document yields whatever readGameRecord finds.
                        for (int i = 0; i < lineOffset; i++) {
                            if (in.readLine() == null) {
                                break;
                            }
                        }
                        Log.d("zy", "positioning took " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
                        gameRecord = readGameRecord(in);
                    }
                }
                return Optional.ofNullable(gameRecord);
            } catch (IllegalArgumentException | SecurityException e) {
                throw new IOException(e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Kind 4: tears down the connect and I/O threads as start does, then sets the requested state
     * to DISCONNECTED and announces it.
     */
    @Override
    public synchronized void stop() {
        Log.d("zy", "stop");
        SerialConnectThread serialConnectThread = (SerialConnectThread) this.data;
        if (serialConnectThread != null) {
            serialConnectThread.closePort();
            this.data = null;
        }
        SerialIoThread ioThread = (SerialIoThread) this.source;
        if (ioThread != null) {
            ioThread.cancel();
            this.source = null;
        }
        this.state = ConnectionState.DISCONNECTED;
        notifyStateChanged();
    }

    /**
     * Kind 1: returns each op in the list to the pool and empties the list; the pool keeps at most
     * 30, and any beyond that are left to the garbage collector.
     */
    public void recycleUpdates(ArrayList arrayList) {
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            UpdateOp op = (UpdateOp) arrayList.get(i);
            // getClass throws on a null entry before it can reach the pool.
            op.getClass();
            ((Pools.SimplePool) this.index).release(op);
        }
        arrayList.clear();
    }

    /**
     * Kind 2 prints the authority, package and query, then each certificate list as Base64 strings
     * in brackets; all other kinds use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                List certificates = (List) this.state;
                StringBuilder header = new StringBuilder("FontRequest {mProviderAuthority: ");
                header.append((String) this.index);
                header.append(", mProviderPackage: ");
                header.append((String) this.data);
                header.append(", mQuery: ");
                StringBuilder sb = new StringBuilder(SerializationUtils.appendTwoStrings(header, (String) this.source, ", mCertificates:"));
                for (int i = 0; i < certificates.size(); i++) {
                    sb.append(" [");
                    List certificateSet = (List) certificates.get(i);
                    for (int i2 = 0; i2 < certificateSet.size(); i2++) {
                        sb.append(" \"");
                        // Base64.DEFAULT ends each encoded string with a newline, so every
                        // certificate is printed as a quoted line.
                        sb.append(Base64.encodeToString((byte[]) certificateSet.get(i2), Base64.DEFAULT));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Kind 0: adds one entry per call under the receiver and, for each action of the filter, under
     * that action, holding the receiver map's monitor, which sendBroadcast and unregisterReceiver
     * also take. Registering the same receiver twice adds a second entry, so a matching intent
     * queues it twice.
     */
    public void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        synchronized (((HashMap) this.data)) {
            BroadcastReceiverEntry broadcastReceiverEntry = new BroadcastReceiverEntry(broadcastReceiver, intentFilter);
            ArrayList receiverEntries = (ArrayList) ((HashMap) this.data).get(broadcastReceiver);
            if (receiverEntries == null) {
                receiverEntries = new ArrayList(1);
                ((HashMap) this.data).put(broadcastReceiver, receiverEntries);
            }
            receiverEntries.add(broadcastReceiverEntry);
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList actionEntries = (ArrayList) ((HashMap) this.source).get(action);
                if (actionEntries == null) {
                    actionEntries = new ArrayList(1);
                    ((HashMap) this.source).put(action, actionEntries);
                }
                actionEntries.add(broadcastReceiverEntry);
            }
        }
    }

    /**
     * Kind 4: stops any connect and I/O threads and announces the requested state; unlike stop, it
     * leaves that state as it was.
     */
    public synchronized void start() {
        Log.d("zy", "start");
        SerialConnectThread serialConnectThread = (SerialConnectThread) this.data;
        if (serialConnectThread != null) {
            serialConnectThread.closePort();
            this.data = null;
        }
        SerialIoThread ioThread = (SerialIoThread) this.source;
        if (ioThread != null) {
            ioThread.cancel();
            this.source = null;
        }
        notifyStateChanged();
    }

    /**
     * Kind 0: queues the intent for every live receiver whose filter matches and lets the handler
     * (message 1) deliver it on the main thread. Returns whether any receiver matched.
     */
    public boolean sendBroadcast(Intent intent) {
        synchronized (((HashMap) this.data)) {
            // Only entries registered for the intent's action are candidates; the filter then
            // checks the type, scheme, data and categories.
            ArrayList entries = (ArrayList) ((HashMap) this.source).get(intent.getAction());
            if (entries == null) {
                return false;
            }
            ArrayList receivers = new ArrayList();
            for (int i = 0; i < entries.size(); i++) {
                BroadcastReceiverEntry entry = (BroadcastReceiverEntry) entries.get(i);
                // Entries flagged dead are skipped, and a negative match result means no match.
                if (!entry.dead && entry.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(((Context) this.index).getContentResolver()), intent.getScheme(), intent.getData(), intent.getCategories(), "PgnDataFile") >= 0) {
                    receivers.add(entry);
                }
            }
            if (receivers.isEmpty()) {
                return false;
            }
            ((ArrayList) this.state).add(new ChessUiHelper(receivers, intent, (byte) 0, false));
            // Message 1 is sent only when none is already pending, so several broadcasts in a row
            // share one handler pass over the queue.
            Handler handler = (Handler) this.target;
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessage(1);
            }
            return true;
        }
    }

    /**
     * Kind 0: removes every registration of the receiver, flags each entry dead, which
     * sendBroadcast checks, and drops the receiver's entries from each action list, deleting
     * actions whose lists become empty. An unknown receiver is ignored.
     */
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        synchronized (((HashMap) this.data)) {
            ArrayList receiverEntries = (ArrayList) ((HashMap) this.data).remove(broadcastReceiver);
            if (receiverEntries != null) {
                // Lists are walked backwards so that removals do not shift the indices still to be
                // visited.
                for (int entryIndex = receiverEntries.size() - 1; entryIndex >= 0; entryIndex--) {
                    BroadcastReceiverEntry broadcastReceiverEntry = (BroadcastReceiverEntry) receiverEntries.get(entryIndex);
                    broadcastReceiverEntry.dead = true;
                    for (int i = 0; i < broadcastReceiverEntry.filter.countActions(); i++) {
                        String action = broadcastReceiverEntry.filter.getAction(i);
                        ArrayList actionEntries = (ArrayList) ((HashMap) this.source).get(action);
                        if (actionEntries != null) {
                            for (int actionEntryIndex = actionEntries.size() - 1; actionEntryIndex >= 0; actionEntryIndex--) {
                                BroadcastReceiverEntry actionEntry = (BroadcastReceiverEntry) actionEntries.get(actionEntryIndex);
                                if (actionEntry.receiver == broadcastReceiver) {
                                    actionEntry.dead = true;
                                    actionEntries.remove(actionEntryIndex);
                                }
                            }
                            if (actionEntries.size() <= 0) {
                                ((HashMap) this.source).remove(action);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 4: writes the bytes to the serial port with a 1000 ms timeout only while the state is
     * CONNECTED, then posts message 3 carrying the bytes to the owner's handler. Empty arrays are
     * not written, and a write failure is only logged. The thread is read under the lock, but the
     * write runs outside it.
     */
    @Override
    public void write(byte[] bytes) {
        SerialIoThread ioThread;
        synchronized (this) {
            if (((ConnectionState) this.state) != ConnectionState.CONNECTED) {
                return;
            }
            ioThread = (SerialIoThread) this.source;
        }
        if (bytes.length > 0) {
            try {
                ioThread.port.write(bytes, 1000);
                ((Handler) ioThread.owner.index).obtainMessage(3, -1, -1, bytes).sendToTarget();
            } catch (IOException e) {
                Log.e("zy", "Exception during write", e);
            }
        }
    }

    /**
     * Kind 1: walks the ops in data from newest to oldest and turns the position back into its
     * value before them. Meanwhile it moves each op's positions up by one for shiftCmd 1 or down
     * by one for shiftCmd 2. Afterwards, ops left with no items and moves whose source and target
     * now coincide are removed and returned to the pool.
     */
    public int shiftPositions(int position, int shiftCmd) {
        Pools.SimplePool pool = (Pools.SimplePool) this.index;
        ArrayList arrayList = (ArrayList) this.data;
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            UpdateOp op = (UpdateOp) arrayList.get(i);
            byte cmd = op.cmd;
            int positionStart = op.positionStart;
            if (cmd == 8) {
                int moveTarget = op.itemCount;
                int start;
                int end;
                // Puts the move's source and target in order as a range; a position inside it
                // steps back to where it was before the move.
                if (positionStart < moveTarget) {
                    end = moveTarget;
                    start = positionStart;
                } else {
                    start = moveTarget;
                    end = positionStart;
                }
                if (position >= start && position <= end) {
                    if (start == positionStart) {
                        if (shiftCmd == 1) {
                            op.itemCount = moveTarget + 1;
                        } else if (shiftCmd == 2) {
                            op.itemCount = moveTarget - 1;
                        }
                        position++;
                    } else {
                        if (shiftCmd == 1) {
                            op.positionStart = positionStart + 1;
                        } else if (shiftCmd == 2) {
                            op.positionStart = positionStart - 1;
                        }
                        position--;
                    }
                } else if (position < positionStart) {
                    if (shiftCmd == 1) {
                        op.positionStart = positionStart + 1;
                        op.itemCount = moveTarget + 1;
                    } else if (shiftCmd == 2) {
                        op.positionStart = positionStart - 1;
                        op.itemCount = moveTarget - 1;
                    }
                }
            } else if (positionStart <= position) {
                if (cmd == 1) {
                    position -= op.itemCount;
                } else if (cmd == 2) {
                    position += op.itemCount;
                }
            } else {
                if (shiftCmd == 1) {
                    op.positionStart = positionStart + 1;
                } else if (shiftCmd == 2) {
                    op.positionStart = positionStart - 1;
                }
            }
        }
        // Empty ops are pruned in a second backward pass, so removing them does not disturb the
        // walk above.
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            UpdateOp op = (UpdateOp) arrayList.get(i);
            byte cmd = op.cmd;
            int itemCount = op.itemCount;
            if (cmd == 8) {
                if (itemCount == op.positionStart || itemCount < 0) {
                    arrayList.remove(i);
                    pool.release(op);
                }
            } else if (itemCount <= 0) {
                arrayList.remove(i);
                pool.release(op);
            }
        }
        return position;
    }

    /**
     * Kind 2: getClass acts as a null check on the authority, package and certificates but not on
     * the query, and the id joins authority, package and query with dashes. Example: a, b and c
     * give a-b-c.
     */
    public PgnDataFile(String authority, String providerPackage, String query, List certificates) {
        this.kind = 2;
        authority.getClass();
        this.index = authority;
        providerPackage.getClass();
        this.data = providerPackage;
        this.source = query;
        certificates.getClass();
        this.state = certificates;
        this.target = new StringBuilder(authority).append("-").append(providerPackage).append("-").append(query).toString();
    }
}
