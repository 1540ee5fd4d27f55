/*
 * Collects the app's static helpers in the companion object of an abstract base whose instances
 * only supply view, typeface and subtitle hooks plus a main-thread post. One chain handles
 * documents: readFileWithEncoding wraps a document in a BomInputStream, detectEncodingAndRead
 * skips its BOM and picks a charset, and replaceLinesInUri rewrites lines into a temp file before
 * copyFileToUri truncates and overwrites the document. A second chain handles SVG-style path
 * strings: parsePathData splits them into nodes, applyPathData draws them into a Path through
 * arcTo and newPathData, and resolveInterpolator uses both for path() easing values. Reflective
 * lookups of framework internals are cached in companion fields shared by the whole process; the
 * lookups in flushThemedResourceCache and dispatchKeyEvent set a flag after the first attempt, so
 * a failed lookup is not repeated. The remaining helpers cover theme attributes, dialogs, intents,
 * locale, key dispatch below API 28 and chess move formatting.
 */
package unnamed

import android.animation.TimeInterpolator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.preference.PreferenceManager
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Base64
import android.util.Log
import android.util.LongSparseArray
import android.util.Pair
import android.util.TypedValue
import android.util.Xml
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EdgeEffect
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TintTypedArray
import androidx.core.content.FileProvider
import androidx.core.content.res.FontResourcesParserCompat
import androidx.core.graphics.PathParser
import androidx.core.graphics.PathParser.PathDataNode as PathData
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.provider.FontRequest
import androidx.core.view.KeyEventDispatcher
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease
import androidx.documentfile.provider.DocumentFile
import com.talviro.chess.controller.activity.ManageUciEnginesActivity
import com.talviro.chess.pgn.ChessMove
import com.talviro.chess.pgn.MoveNode
import com.talviro.chess.pgn.wrapper.ChessGame
import com.talviro.chess.view.Board
import com.talviro.pgnviewer.R
import org.json.JSONArray
import org.json.JSONException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.MalformedURLException
import java.net.URL
import java.util.Collections
import java.util.Locale
import java.util.Stack
import java.util.regex.Pattern
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater

/**
 * Subclasses supply the view, typeface and subtitle hooks; the class itself adds only a
 * main-thread post and two overridable defaults, and the rest of its code is static helpers in the
 * companion.
 */
abstract class AndroidHelpers {
    abstract val isEmpty: Boolean

    abstract fun setTypeface(typeface: Typeface?)

    abstract fun setSubtitle(subtitle: String)

    abstract fun findViewById(id: Int): View?

    fun postOnMainThread(what: Int) {
        // The handler is bound to the main looper, so the PostRunnable runs on the UI thread
        // whichever thread calls this. post always queues the runnable; it does not run inline,
        // even when called from the main thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post(PostRunnable(this, what, 0.toByte()))
    }

    /**
     * Empty by default, so subclasses that don't react to index changes need not override it.
     */
    open fun onIndexChanged(i: Int) {
    }

    /**
     * Accepts every argument by default, null included; subclasses narrow it.
     */
    open fun canHandle(q: Any?): Boolean {
        return true
    }

    abstract fun setTypefaceStyle(typeface: Typeface?, italic: Boolean)

    companion object {
        // NO_FLAG and NONE are both 0 and are interchangeable wherever an int is compared.
        const val NO_FLAG = 0
        const val NONE = 0

        // This flag and onMenuKeyEventMethod cache the reflective lookup in dispatchKeyEvent. The
        // flag turns true after the first attempt whether or not the method was found, so a
        // missing method stays null and is never looked up again.
        @JvmField
        var menuKeyLookupDone = false
        @JvmField
        var onMenuKeyEventMethod: Method? = null
        // This flag and onKeyListenerField cache Dialog's private key-listener field for
        // dispatchKeyEvent, with the same once-only rule: a failed lookup leaves the field null
        // for good.
        @JvmField
        var onKeyListenerLookupDone = false
        @JvmField
        var onKeyListenerField: Field? = null
        @JvmField
        var spareField: Field? = null
        @JvmField
        var spareFieldFetched = false
        // Used by flushThemedResourceCache. The class is looked up once; the fetched flag is set
        // even when Class.forName fails, so later calls go straight to the null check.
        @JvmField
        var themedResourceCacheClass: Class<*>? = null
        @JvmField
        var themedResourceCacheClassFetched = false
        // Caches the reflective handle to mUnthemedEntries. The done flag is set after the first
        // attempt, so a missing field is logged only once.
        @JvmField
        var unthemedEntriesField: Field? = null
        @JvmField
        var unthemedEntriesLookupDone = false
        @JvmField
        var extraField: Field? = null
        @JvmField
        var extraFieldFetched = false
        // Holds Trace.TRACE_TAG_APP, read by reflection in isTracingEnabled. It stays 0 until the
        // reflective path runs and is passed with isTagEnabledMethod on every later call.
        @JvmField
        var traceTagApp = 0L
        @JvmField
        var isTagEnabledMethod: Method? = null

        @JvmStatic
        @Throws(IOException::class)
        fun deflate(data: ByteArray): ByteArray {
            // BEST_SPEED trades compression ratio for speed. The Deflater is ended in finally
            // because a DeflaterOutputStream given its own Deflater does not end it on close, and
            // end() frees its native memory.
            val deflater = Deflater(Deflater.BEST_SPEED)
            val stream = ByteArrayOutputStream()
            try {
                // Closing the stream through use finishes the deflate stream and flushes the
                // trailing compressed bytes into the buffer, so toByteArray below sees the
                // complete output.
                DeflaterOutputStream(stream, deflater).use { ds -> ds.write(data) }
            } finally {
                deflater.end()
            }
            return stream.toByteArray()
        }

        @JvmStatic
        fun ledCommand(headerLen: Byte, flags: Byte, expectedLen: Int, hasExtendedLen: Boolean): ByteArray {
            // Builds a fixed 16-byte header; bytes 4 to 13 stay zero.
            val header = ByteArray(16)
            header[0] = 0x45.toByte()
            header[1] = 0x4c.toByte()
            // Only the low four bits of expectedLen survive, moved into the high nibble:
            // expectedLen 3 gives 0x30, and 19 (0x13) also gives 0x30 once toByte drops the upper
            // bits.
            header[2] = (expectedLen shl 4).toByte()
            // headerLen fills the high nibble and flags is ORed into the low one, e.g. headerLen 2
            // and flags 5 give 0x25; flags wider than four bits would overlap the headerLen bits.
            header[3] = ((headerLen.toInt() shl 4) or flags.toInt()).toByte()
            if (hasExtendedLen) {
                // header[14] starts at zero, so this sets it to exactly 1.
                header[14] = (header[14].toInt() or 1).toByte()
            }
            header[15] = 0xFF.toByte()
            return header
        }

        @JvmStatic
        @Throws(IOException::class)
        fun downloadToUri(resolver: ContentResolver, s: String, uri: Uri) {
            // The URL constructor throws MalformedURLException for an unknown protocol before any
            // check below runs.
            val url = URL(s)
            Log.d("gk", "start downloading from: $url")
            if (url.host != null) {
                val connection = url.openConnection()
                if (connection != null) {
                    try {
                        // The nested use blocks close the network stream, the buffer and the
                        // document output, innermost first, even when a read or write throws.
                        connection.getInputStream().use { inputStream ->
                            BufferedInputStream(inputStream).use { input ->
                                val output = resolver.openOutputStream(uri, "w")
                                    ?: throw IOException("unable to write to " + uri.path)
                                output.use {
                                    var len = 0
                                    val buf = ByteArray(1024)
                                    // Copies in 1 KB chunks until read returns -1 at end of
                                    // stream.
                                    while (input.read(buf).also { len = it } > 0)
                                        output.write(buf, 0, len)
                                }
                            }
                        }
                    } catch (e: SecurityException) {
                        // A provider that refuses access throws SecurityException; it is rewrapped
                        // so write failures surface only as IOException.
                        throw IOException("unable to write to " + uri.path, e)
                    }
                } else
                    throw IllegalStateException("Unable to open $s")
            } else
                throw MalformedURLException("Malformed URL: $url")
        }

        @JvmStatic
        fun setFullscreen(activity: AppCompatActivity, fullscreen: Boolean) {
            // The attributes are read, changed and assigned back; the assignment at the end is
            // what makes the window apply the new flags.
            val attributes = activity.window.attributes
            if (fullscreen)
                attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            else
                attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            activity.window.attributes = attributes
        }

        @JvmStatic
        fun flushThemedResourceCache(cache: Any?) {
            // The class lookup runs once per process. The fetched flag is set even on failure, so
            // later calls return at the next line without retrying.
            if (!themedResourceCacheClassFetched) {
                try {
                    themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache")
                } catch (e: ClassNotFoundException) {
                    Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e)
                }
                themedResourceCacheClassFetched = true
            }
            val cacheClass = themedResourceCacheClass ?: return
            if (!unthemedEntriesLookupDone) {
                try {
                    // mUnthemedEntries is private, hence setAccessible. A missing field is logged
                    // once and leaves unthemedEntriesField null.
                    unthemedEntriesField = cacheClass.getDeclaredField("mUnthemedEntries")
                    unthemedEntriesField!!.isAccessible = true
                } catch (e: NoSuchFieldException) {
                    Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e)
                }
                unthemedEntriesLookupDone = true
            }
            val field = unthemedEntriesField ?: return
            val entries: LongSparseArray<*>? = try {
                // cache is read through the field and the value cast to LongSparseArray; clearing
                // it drops the unthemed entries held by that cache.
                field.get(cache) as LongSparseArray<*>?
            } catch (e: IllegalAccessException) {
                Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e)
                null
            }
            // A null value, from the field itself or from a failed read, leaves nothing to clear.
            entries?.clear()
        }

        @JvmStatic
        fun isLargeScreen(context: Context): Boolean {
            // Masking keeps only the size class: UNDEFINED 0, SMALL 1, NORMAL 2, LARGE 3, XLARGE
            // 4.
            val layout = context.resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK
            // Only LARGE and XLARGE pass; a NORMAL screen gives 2 >= 3, which is false.
            return (if (layout == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) 0 else layout) >=
                    Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        @JvmStatic
        fun logGameHeader(logFile: ContentHolder, game: ChessGame, heading: String) {
            val moveStr = movesToString(game.allMoves)
            // Writes one comma-separated line: the heading, the FEN of the root position, the
            // current move's string, and the space-separated moves from game.allMoves.
            logFile.appendLine("$heading, ${game.rootMove.position.fen}, ${game.currentMove.moveString}, $moveStr")
        }

        @JvmStatic
        fun buildGameLog(activity: Activity, game: ChessGame, heading: String, logResetRequested: Boolean): File {
            // The log path is logs/log.txt under the app's cache directory.
            val logFile = getLogFile(activity)
            val file = logFile.value as File
            // A reset request deletes an existing log before the new block is written.
            if (logResetRequested && file.exists()) {
                file.delete()
            }
            // The block is framed by "---" lines and holds the heading, the root FEN with the
            // current move and move list, the current position's FEN, and the game as PGN text.
            logFile.appendLine("---")
            logFile.appendLine(heading)
            val moveStr = movesToString(game.allMoves)
            logFile.appendLine("${game.rootMove.position.fen}, ${game.currentMove.moveString}, $moveStr")
            logFile.appendLine(game.currentPosition.fen)
            logFile.appendLine(game.toPgnText())
            logFile.appendLine("---")
            return file
        }

        @JvmStatic
        fun movesToString(listMoves: ArrayList<*>): String {
            val stringBuilder = StringBuilder()
            // Each element is cast to MoveNode, so any other element type throws
            // ClassCastException. Every move string is followed by a space: nodes for e4 and e5
            // give "e4 e5 ", and an empty list gives an empty string.
            for (node in listMoves) {
                stringBuilder.append((node as MoveNode).data.moveString).append(" ")
            }
            return stringBuilder.toString()
        }

        @JvmStatic
        fun movesListToString(listMoves: List<ChessMove>): String {
            val stringBuilder = StringBuilder()
            // Same layout as movesToString, but reads ChessMove objects directly with no cast.
            for (move in listMoves) {
                stringBuilder.append(move.moveString).append(" ")
            }
            return stringBuilder.toString()
        }

        @JvmStatic
        fun toChessSymbols(moveStrIn: String, unicodeSymbols: Boolean): StringBuilder {
            var moveStr = moveStrIn
            // Only uppercase piece letters are replaced, at every occurrence, and always with
            // white piece symbols: "Nf3" becomes the knight symbol plus "f3", and "e8=Q" keeps
            // "e8=" and ends in the queen symbol. Lowercase file letters, such as the b in "bxc4",
            // are left alone.
            if (unicodeSymbols) {
                moveStr = moveStr
                    .replace("B", "\u2657") // ♗
                    .replace("K", "\u2654") // ♔
                    .replace("N", "\u2658") // ♘
                    .replace("Q", "\u2655") // ♕
                    .replace("R", "\u2656") // ♖
            }
            // A new StringBuilder is returned so callers can append to it; with unicodeSymbols
            // false it holds the input unchanged.
            return StringBuilder(moveStr)
        }

        @JvmStatic
        fun saveStringStack(activity: Activity, key: String, stack: Stack<*>) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val editor = preferences.edit()
            val jsonArray = JSONArray()
            // Elements are written from index 0, the bottom of the Stack, up to the top.
            // getStringStackPref reads them back in the same order, so the top is restored as the
            // top.
            for (i in stack.indices)
                jsonArray.put(stack[i])
            if (!stack.isEmpty())
                // An empty stack stores null, which SharedPreferences treats as removing the key,
                // so a later read returns the caller's default.
                editor.putString(key, jsonArray.toString())
            else
                editor.putString(key, null)
            // commit writes synchronously and blocks until the preferences reach disk.
            editor.commit()
        }

        @JvmStatic
        fun getStringStackPref(context: Context, key: String, defVal: Stack<String>?): Stack<String> {
            // ret is returned only when the key is absent or holds a non-string value. In that
            // case defVal itself, not a copy, goes back to the caller.
            val ret = defVal ?: Stack()
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            try {
                // getString throws ClassCastException when the key was stored with another type;
                // the outer catch handles it.
                val saved = preferences.getString(key, null) ?: return ret
                val stack = Stack<String>()
                // Malformed JSON is only logged. The method still returns the new stack, which is
                // empty when the JSONArray constructor fails, so the result is not defVal.
                try {
                    val jsonArray = JSONArray(saved)
                    for (i in 0 until jsonArray.length())
                        stack.add(jsonArray.optString(i))
                } catch (e: JSONException) {
                    Log.e("gk", "error in getStringStackPref", e)
                }
                return stack
            } catch (cce: ClassCastException) {
                Log.e("gk", "error in getStringStackpref", cce)
            }
            return ret
        }

        @JvmStatic
        fun getLogFile(activity: Activity): ContentHolder {
            // Only builds the path. Nothing here creates the logs directory or the file.
            val file = File(File(activity.cacheDir, "logs"), "log.txt")
            return ContentHolder(file)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFileWithEncoding(resolver: ContentResolver, m: DocumentFile, enc: String): Pair<String, ByteArray> {
            // Returned when the descriptor can't be opened: the caller's enc paired with an empty
            // BOM.
            val encPair = Pair(enc, ByteArray(0))
            val fdesc = resolver.openFileDescriptor(m.getUri(), "r")
            if (fdesc != null) {
                try {
                    FileInputStream(fdesc.fileDescriptor).use { inputStream ->
                        val bomStream = BomInputStream(inputStream)
                        val result = detectEncodingAndRead(bomStream, enc)
                        bomStream.close()
                        return result
                    }
                } finally {
                    // The descriptor is closed in finally, after the stream, whether reading
                    // succeeded or threw.
                    fdesc.close()
                }
            }
            return encPair
        }

        // Mirrors a square index (0..63) through the board centre.
        @JvmStatic
        fun squareIndex(square: Int): Byte {
            // Both row and file are flipped: 0 maps to 63, 63 to 0, and 10 (row 1, file 2) to
            // (7-1)*8 + (7-2) = 53. Applying it twice returns the original square.
            return ((7 - square / 8) * 8 + (7 - square % 8)).toByte()
        }

        @JvmStatic
        fun requireThemeAttr(attributeId: Int, context: Context, elementName: String): TypedValue {
            // resolveThemeAttr follows references, so a theme attribute that points at another
            // resource counts as set.
            val value = resolveThemeAttr(context, attributeId)
            if (value == null) {
                // The message names the element and the missing attribute's resource name;
                // getResourceName itself throws if attributeId is not a valid resource id.
                val message = java.lang.String.format(
                    "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    elementName, context.resources.getResourceName(attributeId)
                )
                throw IllegalArgumentException(message)
            }
            return value
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyFileToUri(resolver: ContentResolver, m: DocumentFile, tempFile: File) {
            // Mode "rwt" truncates the document before writing, so a shorter temp file leaves no
            // stale tail. A null descriptor from the provider ends the method silently, with
            // nothing copied.
            val fdesc = resolver.openFileDescriptor(m.getUri(), "rwt") ?: return
            // The nested use blocks close the input, the output and the descriptor in reverse
            // order, even when the copy fails.
            fdesc.use { descriptor ->
                FileOutputStream(descriptor.fileDescriptor).use { outputStream ->
                    FileInputStream(tempFile).use { inputStream ->
                        val buffer = ByteArray(8192)
                        var bytesRead: Int
                        while (inputStream.read(buffer).also { bytesRead = it } != -1)
                            outputStream.write(buffer, 0, bytesRead)
                    }
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(input: InputStream, max: Int): ByteArray? {
            // The full max is allocated up front. The loop is needed because a single read may
            // return fewer bytes than asked; a negative read means end of stream.
            val bytes = ByteArray(max)
            var readCount = 0
            var totalRead = 0
            // Example: max 8 with a stream that yields 5 bytes and then -1 leaves totalRead at 5,
            // which fails the check below.
            while (totalRead < max && input.read(bytes, totalRead, max - totalRead).also { readCount = it } >= 0)
                totalRead += readCount
            if (totalRead < max) {
                // A short stream is logged and reported as null rather than as partial data.
                Logger2.error("Not enough bytes to read: $max")
                return null
            }
            return bytes
        }

        @JvmStatic
        fun linkifyAndShow(activity: Activity?, str: SpannableString) {
            // Links are added to str on the calling thread and before the null check, so the
            // spannable is changed even when no dialog is shown.
            Linkify.addLinks(str, Linkify.ALL)
            if (activity != null) {
                // The dialog is built and shown on the UI thread, so callers on background threads
                // can use this.
                activity.runOnUiThread {
                    val dialog = AlertDialog.Builder(activity).setPositiveButton(android.R.string.ok, null).setMessage(str).create()
                    dialog.show()
                    // The message view exists only after show(); links become clickable here.
                    dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeCp1252Text(resolver: ContentResolver, m: DocumentFile, googleContent: String) {
            // Mode "w" writes over the document. A null stream from the provider means nothing is
            // written and no error is raised.
            val outputStream = resolver.openOutputStream(m.getUri(), "w")
            if (outputStream != null) {
                outputStream.use {
                    // OutputStreamWriter replaces characters that CP1252 cannot encode with a
                    // replacement byte instead of throwing.
                    OutputStreamWriter(outputStream, "CP1252").use { outputWriter ->
                        outputWriter.write(googleContent)
                    }
                }
            }
        }

        @JvmStatic
        fun getEmojiConsistencySet(): Set<*> {
            try {
                // The class is looked up by reflection, so a platform without this class or method
                // lands in the catch and yields the empty set.
                val e =
                    Class.forName("android.text.EmojiConsistency")
                val method = e.getMethod("getEmojiConsistencySet")
                val emojiConsistencySets = method.invoke(null) ?: return Collections.EMPTY_SET
                val set = emojiConsistencySets as Set<*>
                // The set is accepted only if every element is an IntArray; a single element of
                // another type makes the whole result empty.
                for (emojiConsistencySet in set)
                    if (emojiConsistencySet !is IntArray)
                        return Collections.EMPTY_SET
                return set
            } catch (ignored: Throwable) {
            }
            return Collections.EMPTY_SET
        }

        @JvmStatic
        fun attachUrisToIntent(shareIntent: Intent, uris: ArrayList<Uri>) {
            val text = shareIntent.getCharSequenceExtra(Intent.EXTRA_TEXT)
            val html = shareIntent.getStringExtra(Intent.EXTRA_HTML_TEXT)
            // uris must be non-empty, because uris[0] throws on an empty list. The first item
            // carries the intent's text and HTML alongside the first URI, and the MIME type is
            // copied from the intent.
            val clipData = ClipData(
                null,
                arrayOf<String?>(shareIntent.type), ClipData.Item(text, html, null, uris[0])
            )
            // The remaining URIs are added as URI-only items, e.g. three URIs give one rich item
            // and two plain ones.
            for (i in 1 until uris.size)
                clipData.addItem(ClipData.Item(uris[i]))
            shareIntent.clipData = clipData
            // The read grant covers every URI in the ClipData, so the receiving app can open them.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        @JvmStatic
        fun showAlertDialog(activity: AppCompatActivity, resid: Int) {
            // Uses platform strings for the button, title and icon. resid is resolved to text
            // before the builder receives it, so an unknown id throws before anything is shown.
            AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle(activity.getString(android.R.string.dialog_alert_title))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(activity.getString(resid))
                .create().show()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun replaceLinesInUri(resolver: ContentResolver, m: DocumentFile, targetDir: File, n1: Int, n2: Int, newLines: String, enc: String) {
            // Edits go to a temp file in targetDir first. The document is overwritten, by
            // copyFileToUri, only after the whole rewrite succeeds, and the finally below deletes
            // the temp file either way.
            val tempFile = File.createTempFile("temp", ".tmp", targetDir)
            try {
                // A first pass over the document gets the encoding and BOM. The rewrite then
                // reopens the document, so the reader below starts at byte 0 with the BOM
                // included.
                val encPair = readFileWithEncoding(resolver, m, enc)
                // A null descriptor becomes an IOException inside the try, so the temp file is
                // still cleaned up.
                val fdesc = resolver.openFileDescriptor(m.getUri(), "r")
                    ?: throw IOException("Error writing to Uri <${m.getUri()}>")
                try {
                    try {
                        FileInputStream(fdesc.fileDescriptor).use { inputStream ->
                            FileOutputStream(tempFile).use { outputStream ->
                                BufferedWriter(OutputStreamWriter(outputStream, encPair.first)).use { out ->
                                    BufferedReader(InputStreamReader(inputStream, encPair.first)).use { br ->
                                        if (n1 == 0 && encPair.second.isNotEmpty())
                                            outputStream.write(encPair.second)
                                        var currentLine: String? = br.readLine()
                                        var count = n1
                                        while (currentLine != null && count > 0) {
                                            out.write(currentLine)
                                            out.newLine()
                                            count--
                                            currentLine = br.readLine()
                                        }
                                        // newLines is written exactly as given, with no line break
                                        // added after it, so it should end with its own.
                                        if (newLines.isNotEmpty())
                                            out.write(newLines)
                                        if (n2 > 0) {
                                            count = n2 - n1 - 1
                                            var idx = 0
                                            while (idx < count && br.readLine() != null) idx++
                                            currentLine = br.readLine()
                                            while (currentLine != null) {
                                                out.write(currentLine)
                                                out.newLine()
                                                currentLine = br.readLine()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        // Charset and provider errors raised while opening the streams surface as
                        // IOException.
                        throw IOException(e)
                    } catch (e: SecurityException) {
                        throw IOException(e)
                    }
                } catch (e: Throwable) {
                    // The descriptor is closed before rethrowing, so it does not stay open when
                    // writing the temp file fails.
                    fdesc.close()
                    throw e
                }
                // Closed before copyFileToUri reopens the same document in truncating mode.
                fdesc.close()
                copyFileToUri(resolver, m, tempFile)
            } catch (e: SecurityException) {
                throw IOException(e)
            } catch (e: IllegalArgumentException) {
                throw IOException(e)
            } finally {
                // A failed delete is only logged; it never replaces an exception that is already
                // propagating.
                if (!tempFile.delete())
                    Log.e("gk", "Error deleting temporary file <${tempFile.absolutePath}>")
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun detectEncodingAndRead(input: BomInputStream, enc: String): Pair<String, ByteArray> {
            // Synchronizing on input makes the check-and-skip run once per stream, even with
            // concurrent callers. skip advances the underlying source by exactly the BOM's length.
            synchronized(input) {
                if (!input.bomSkipped) {
                    input.source.skip((input.bom.target as ByteArray).size.toLong())
                    input.bomSkipped = true
                }
            }
            var encoding = enc
            val bom = input.bom
            // The BOM is matched by identity against ChessUiHelper's constants; any other value
            // keeps the caller's enc.
            when {
                bom === ChessUiHelper.UTF_8 -> encoding = "UTF8"
                bom === ChessUiHelper.UTF_16_BIG_ENDIAN -> encoding = "UTF_16BE"
                bom === ChessUiHelper.UTF_16_LITTLE_ENDIAN -> encoding = "UTF_16LE"
                bom === ChessUiHelper.UTF_32_BIG_ENDIAN -> encoding = "UTF_32BE"
                bom === ChessUiHelper.UTF_32_LITTLE_ENDIAN -> encoding = "UTF_32LE"
            }
            // A copy of the BOM bytes is returned, so callers such as replaceLinesInUri can write
            // them back without touching the array held by the bom object.
            val byteArray = input.bom.target as ByteArray
            val len = byteArray.size
            val byteBackup = ByteArray(len)
            System.arraycopy(byteArray, 0, byteBackup, 0, len)
            return Pair(encoding, byteBackup)
        }

        @JvmStatic
        fun fromHtml(html: String): Spanned {
            val spanned: Spanned
            // FROM_HTML_MODE_LEGACY gives the same output as the one-argument call used below API
            // 24, so both branches render alike.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            else // deprecated
                spanned = Html.fromHtml(html)
            return spanned
        }

        @JvmStatic
        fun setLocale(context: Context, language: String) {
            val sdk = Build.VERSION.SDK_INT
            // Applies only up to API 32; on newer versions the call does nothing.
            if (sdk <= 32) {
                val configuration = context.resources.configuration
                // An empty language falls back to the device's default locale.
                val locale = if (language.isNotEmpty()) Locale(language) else Locale.getDefault()
                // API 24 and up use setLocale; older versions set the locale field directly.
                if (sdk >= 24)
                    configuration.setLocale(locale)
                else
                    configuration.locale = locale
                // updateConfiguration changes the context's existing Resources in place, so
                // strings loaded from it afterwards use the new locale.
                context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            }
        }

        @JvmStatic
        fun createTiledPaint(context: Context, resId: Int): Paint {
            // Filtering smooths the bitmap when it is scaled, and dithering reduces banding.
            val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
            val bitmap = BitmapFactory.decodeResource(context.resources, resId)
            val mode = Shader.TileMode.REPEAT
            // REPEAT in both directions tiles the bitmap across any area drawn with this paint.
            paint.shader = BitmapShader(bitmap, mode, mode)
            return paint
        }

        // Prefers resolving the value as a resource id through AppCompatResources. An inline color,
        // whose resource id is 0, or a null lookup falls back to the attribute's own value.
        @JvmStatic
        fun getColorStateListFromStyled(context: Context, attributes: TintTypedArray, index: Int): ColorStateList? {
            val typedArray = attributes.wrappedTypeArray
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = AppCompatResources.getColorStateList(context, resourceId)
                    if (list != null)
                        return list
                }
            }
            return attributes.getColorStateList(index)
        }

        @JvmStatic
        fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
            // Works like getColorStateListFromStyled, but on a plain TypedArray; it returns null
            // when the index has no value and there is nothing to fall back to.
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val list = AppCompatResources.getColorStateList(context, resourceId)
                    if (list != null)
                        return list
                }
            }
            return array.getColorStateList(index)
        }

        @JvmStatic
        fun getColorStateListOf(drawable: Drawable?): ColorStateList? {
            // A plain color drawable becomes a single-state list, and from API 29 a
            // ColorStateListDrawable returns its own list. Any other drawable, or null, yields
            // null.
            if (drawable is ColorDrawable)
                return ColorStateList.valueOf(drawable.color)
            if (Build.VERSION.SDK_INT >= 29 && drawable is ColorStateListDrawable)
                return drawable.colorStateList
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(stream: OutputStream, nBytes: Long, nBits: Int) {
            // nBits is used as a byte count, with the lowest byte written first: 0x1234 with 2
            // gives 0x34, 0x12, and with 4 gives 0x34, 0x12, 0x00, 0x00. Higher bytes are dropped,
            // so 0x12345 with 2 writes only 0x45, 0x23.
            val buffer = ByteArray(nBits)
            for (i in 0 until nBits)
                buffer[i] = (nBytes shr (i * 8) and 0xFF).toByte()
            stream.write(buffer)
        }

        @JvmStatic
        fun parseControlPoint(values: Array<String>, index: Int): Float {
            // toFloat throws NumberFormatException for text that is not a number; values outside 0
            // to 1, such as 1.5, are rejected below.
            val value = values[index].toFloat()
            if (value < 0.0f || value > 1.0f)
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $value")
            return value
        }

        @JvmStatic
        fun handleEmailTypoPosted(activity: Activity, file: File, title: String) {
            // The authority must match a FileProvider declared for this package under that name,
            // and getUriForFile throws IllegalArgumentException for a file outside that provider's
            // configured paths.
            val photoUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            if (photoUri != null) {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                // The mailto: selector limits the choice to email apps, while the SEND intent
                // carries the subject, recipient and attachment.
                emailIntent.setData(Uri.parse("mailto:"))
                val mailIntent =
                    Intent(Intent.ACTION_SEND)
                mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, title)
                // These grants let the chosen app read and write the attached content URI.
                mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                mailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                mailIntent.selector = emailIntent
                mailIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
                try {
                    activity.startActivity(Intent.createChooser(mailIntent, "Send email..."))
                } catch (ex: ActivityNotFoundException) {
                    // When no app can handle the chooser, a toast is shown instead of a crash.
                    Toast.makeText(
                        activity,
                        R.string.no_email_service,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        @JvmStatic
        fun matchesSdkRange(parser: XmlResourceParser): Boolean {
            // A missing min or max leaves that side open. For example, min 21 and max 28 match API
            // 21 to 28, so API 30 fails.
            val min = parser.getAttributeValue(null, "min")
            val max = parser.getAttributeValue(null, "max")
            var matches = true
            // Text that is not an integer is ignored through the empty catch. Both checks share
            // one try, so when min fails to parse the max check is skipped too.
            try {
                if (min != null) {
                    if (Build.VERSION.SDK_INT < Integer.valueOf(min))
                        matches = false
                }
                if (max != null) {
                    if (Build.VERSION.SDK_INT > Integer.valueOf(max))
                        return false
                }
            } catch (e: NumberFormatException) {
            }
            return matches
        }

        @JvmStatic
        fun isTracingEnabled(): Boolean {
            try {
                // While no reflective method is cached, Trace.isEnabled is tried first; on
                // platforms without it the error is caught and the reflective path below runs.
                if (isTagEnabledMethod == null)
                    return Trace.isEnabled()
            } catch (e: NoSuchMethodError) {
            } catch (e: NoClassDefFoundError) {
            }
            var enabled = false
            try {
                // The first reflective call reads TRACE_TAG_APP and caches isTagEnabled. Once it
                // is cached, the first branch above is skipped and later calls go straight to
                // invoke.
                val method = isTagEnabledMethod ?: run {
                    traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
                        .also { isTagEnabledMethod = it }
                }
                enabled = method.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // An exception thrown inside isTagEnabled is unwrapped and rethrown, a runtime
                // cause as it is and any other cause wrapped. Lookup failures are only logged and
                // report false.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException)
                        throw cause
                    throw RuntimeException(cause)
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
            }
            return enabled
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyFile(path: String, subDir: String) {
            // The copy keeps the source file's name inside subDir; copyStreamToDir receives the
            // input stream and closes it.
            val inputStream: InputStream = FileInputStream(File(path))
            val fname =
                File(path).name
            copyStreamToDir(inputStream, fname, subDir)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStreamToDir(inputStream: InputStream, fname: String, subDir: String) {
            val endSep = File.separator
            // A separator is added only when missing, so "/a/b" and "/a/b/" both become "/a/b/"
            // followed by fname.
            val dir = if (subDir.endsWith(endSep)) subDir else "$subDir$endSep"
            // FileOutputStream creates or truncates the target file; the directory must already
            // exist.
            val outputStream = FileOutputStream(dir + fname)
            val buffer = ByteArray(1024)
            var read: Int
            while (inputStream.read(buffer).also { read = it } != -1)
                outputStream.write(buffer, 0, read)
            // Both streams are closed once the copy has finished.
            inputStream.close()
            outputStream.close()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndianLong(input: InputStream, nBytes: Int): Long {
            // readBytes returns null for a short stream, and the !! below turns that into a
            // NullPointerException.
            val bytes = readBytes(input, nBytes)
            var result: Long = 0
            for (i in 0 until nBytes)
                // Masking with 0xFF stops sign extension, so the byte 0xFF adds 255, not -1.
                // Example: bytes 0x34, 0x12 with nBytes 2 give 0x1234.
                result += (bytes!![i].toLong() and 0xFF) shl (i * 8)
            return result
        }

        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun skipSubtree(parser: XmlPullParser) {
            // Expects the parser to be on a START_TAG. depth starts at 1 for that tag, each nested
            // start adds one and each end subtracts one, so it returns just after the matching
            // END_TAG; on <a><b/></a> depth goes to 2 at b, 1 at /b and 0 at /a.
            var depth = 1
            while (depth > 0) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> depth--
                    XmlPullParser.START_TAG -> depth++
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeShort(stream: ByteArrayOutputStream, nBytes: Int) {
            // Writes the two low bytes, least significant first: 0x0102 gives 0x02, 0x01.
            writeLittleEndian(stream, nBytes.toLong(), 2)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun inflateExact(input: FileInputStream, compressedSize: Int, uncompressedSize: Int): ByteArray {
            val outb: ByteArray
            // The Inflater is ended in finally, so its native memory is freed even when a check
            // below throws.
            val inflater = Inflater()
            try {
                // The output is sized to exactly uncompressedSize, and inflate is only ever given
                // the space that remains in it.
                outb = ByteArray(uncompressedSize)
                val buffer = ByteArray(0x0800)
                var pos = 0
                var totalIn = 0
                // Reads at most compressedSize bytes in chunks of up to 2048, stopping early once
                // the inflater finishes or asks for a dictionary. Example: 5000 compressed bytes
                // are read as 2048, 2048 and 904.
                while (!inflater.finished() && !inflater.needsDictionary() && totalIn < compressedSize) {
                    // The min() keeps the read from consuming bytes that follow the compressed
                    // data in the same stream.
                    val available = input.read(buffer, 0, minOf(buffer.size, compressedSize - totalIn))
                    if (available < 0)
                        throw IllegalStateException(
                            "Invalid zip data. Stream ended after $totalIn bytes. " +
                                    "Expected $compressedSize bytes"
                        )

                    inflater.setInput(buffer, 0, available)
                    try {
                        // pos advances by however much each chunk inflates into outb.
                        pos += inflater.inflate(outb, pos, uncompressedSize - pos)
                    } catch (dataFormatException: DataFormatException) {
                        throw IllegalStateException(dataFormatException.message)
                    }

                    totalIn += available
                }

                // The data must end exactly at compressedSize. A stream that finished early leaves
                // totalIn short and fails here; one that used all its bytes without finishing
                // fails at the next check.
                if (totalIn != compressedSize)
                    throw IllegalStateException(
                        "Didn't read enough bytes during decompression." +
                                " expected=$compressedSize actual=$totalIn"
                    )

                if (!inflater.finished())
                    throw IllegalStateException("Inflater did not finish")

            } finally {
                inflater.end()
            }
            return outb
        }

        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean {
            // True for a font scale of 1.3 and above, e.g. 1.3 passes and 1.15 does not.
            return context.resources.configuration.fontScale >= 1.3f
        }

        @JvmStatic
        fun isFunctionCall(value: String, name: String): Boolean {
            // Checks only the prefix and the final parenthesis: "cubic-bezier(0.4,0,0.2,1)"
            // matches the name cubic-bezier, while a space before the opening parenthesis does
            // not.
            return value.startsWith("$name(") && value.endsWith(")")
        }

        @JvmStatic
        fun isLandscapeLarge(context: Context): Boolean {
            // Needs both landscape orientation and a LARGE or XLARGE screen as judged by
            // isLargeScreen.
            return (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && isLargeScreen(
                context
            ))
        }

        @JvmStatic
        fun monotonicMillis(): Long {
            // nanoTime is monotonic but has no fixed origin, so the value only means something as
            // the difference between two calls.
            return System.nanoTime() / 1000000L
        }

        // Plays the move that follows <move> in the list of alternatives, if there is one.
        @JvmStatic
        fun advanceToNextMove(game: ChessGame, board: Board, move: ChessMove): Boolean {
            val moves = game.moveList
            for (i in 0 until moves.size) {
                // The first entry equal to move that has a successor wins; a match at the last
                // index is passed over and the scan continues.
                if ((moves[i] as ChessMove) == move) {
                    val next = i + 1
                    if (next < moves.size) {
                        // The current move is removed from the game first, then the board plays
                        // the following entry and is given its list index.
                        game.deleteCurrentMove()
                        board.playMove(moves[next] as ChessMove, next)
                        return true
                    }
                }
            }
            // No match, or a match only at the end of the list, leaves the game untouched.
            return false
        }

        @JvmStatic
        fun copyOfFloats(original: FloatArray, newLength: Int): FloatArray {
            // Behaves like Arrays.copyOf: a longer newLength pads with zeros, a shorter one
            // truncates. parsePathData uses it to trim its buffer, e.g. 3 parsed numbers in a
            // 10-slot array give a 3-element result.
            if (newLength < 0)
                throw IllegalArgumentException()
            val originalLength = original.size
            if (originalLength < 0)
                throw ArrayIndexOutOfBoundsException()
            val length = minOf(newLength, originalLength)
            val copy = FloatArray(newLength)
            System.arraycopy(original, 0, copy, 0, length)
            return copy
        }

        @JvmStatic
        fun clampInt(x: Int, minX: Int, maxX: Int): Int {
            // minX is tested first, so when minX > maxX every x below minX returns minX. Otherwise
            // clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10) gives 0.
            return when {
                x < minX -> minX
                x > maxX -> maxX
                else -> x
            }
        }

        @JvmStatic
        fun clampFloat(x: Float, minX: Float, maxX: Float): Float {
            // Same order as clampInt; NaN fails both comparisons and is returned unchanged.
            return when {
                x < minX -> minX
                x > maxX -> maxX
                else -> x
            }
        }

        @JvmStatic
        fun setKeepScreenOn(activity: Activity, doKeepScreenOn: Boolean) {
            // The flag takes effect only while this window is visible; clearing it hands the
            // screen timeout back to the system.
            if (doKeepScreenOn)
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        @JvmStatic
        fun stripControlChars(s: String): String {
            val chars = s.toCharArray()
            val result = CharArray(s.length)
            var count = 0
            for (i in 0 until s.length) {
                val c = chars[i]
                // Keeps every char from the space (U+0020) upward and drops U+0000 to U+001F, tabs
                // and line breaks included, so "a\tb\n" gives "ab". DEL (U+007F) and everything
                // above it is kept.
                if (c >= ' ') {
                    result[count] = c
                    count++
                }
            }
            // result is sized for the case where nothing is removed; only its first count chars
            // become the string.
            return String(result, 0, count)
        }

        @JvmStatic
        fun releasePoolingContainer(view: View) {
            // The listener holder is internal to customview-poolingcontainer; its public entry
            // point releases the view and all its descendants.
            view.callPoolingContainerOnRelease()
        }

        @JvmStatic
        fun canMorph(nodesFrom: Array<PathData>?, nodesTo: Array<PathData>?): Boolean {
            // Two node arrays can morph when they have the same length and each pair shares a
            // command letter and parameter count. "M0,0 L1,1" and "M5,5 L9,9" can; "M0,0 L1,1" and
            // "M0,0 C1,1 2,2 3,3" cannot. A null array on either side returns false.
            if (nodesFrom != null && nodesTo != null && nodesFrom.size == nodesTo.size) {
                for (i in nodesFrom.indices) {
                    val from = nodesFrom[i]
                    val to = nodesTo[i]
                    if (from.mType != to.mType || from.mParams.size != to.mParams.size)
                        return false
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun requireCondition(message: String, condition: Boolean) {
            if (condition)
                return
            throw IllegalArgumentException(message)
        }

        @JvmStatic
        fun checkNonNegative(i: Int) {
            if (i < 0)
                throw IllegalArgumentException()
        }

        @JvmStatic
        fun checkGameValid(activity: Activity?, game: ChessGame): Boolean {
            // An invalid game is reported by running a MultiTaskRunnable on the UI thread when an
            // activity is given; without one, the false return value is the only signal.
            if (game.isInvalid()) {
                if (activity != null)
                    activity.runOnUiThread(MultiTaskRunnable(activity, game, 13.toByte()))
                return false
            }
            return true
        }

        @JvmStatic
        fun checkNotNull(o: Any?, name: String) {
            if (o != null)
                return
            throw NullPointerException(name)
        }

        @JvmStatic
        fun onPullDistance(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // From API 31 the platform returns how much of the pull it consumed. Older EdgeEffects
            // only take onPull, so the full delta is reported as consumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                return edgeEffect.onPullDistance(deltaDistance, displacement)
            edgeEffect.onPull(deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseFontFamily(parser: XmlResourceParser, res: Resources): FontResourcesParserCompat.FamilyResourceEntry? {
            var type: Int
            // Skips the prolog and any text up to the first start tag; a document without one
            // throws.
            do {
                type = parser.next()
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT)

            if (type != XmlPullParser.START_TAG)
                throw XmlPullParserException("No start tag found")

            // require throws XmlPullParserException unless the first tag is font-family.
            parser.require(XmlPullParser.START_TAG, null, "font-family")
            if (parser.name == "font-family") {
                val obtainAttributes: TypedArray =
                    res.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamily)
                val authority = obtainAttributes.getString(0)
                val provider = obtainAttributes.getString(4)
                val query = obtainAttributes.getString(5)
                val certificatesResId = obtainAttributes.getResourceId(1, 0)
                // strategy defaults to 1 and timeout to 500 when those attributes are absent.
                val strategy = obtainAttributes.getInteger(2, 1)
                val timeout = obtainAttributes.getInteger(3, 500)
                val systemFont = obtainAttributes.getString(6)
                obtainAttributes.recycle()

                // When authority, provider and query are all set, the family describes a
                // downloadable font: its child elements are skipped, and readBase64Arrays decodes
                // the certificate arrays.
                if (authority != null && provider != null && query != null) {
                    while (parser.next() != XmlPullParser.END_TAG) {
                        skipSubtree(parser)
                    }
                    val certificates = readBase64Arrays(res, certificatesResId)
                    return FontResourcesParserCompat.ProviderResourceEntry(
                        FontRequest(authority, provider, query, certificates),
                        strategy,
                        timeout,
                        systemFont
                    )
                }
                // Otherwise each <font> child becomes a file entry, and any other element is
                // skipped along with its subtree.
                val files = ArrayList<FontResourcesParserCompat.FontFileResourceEntry>()
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Text between children is passed over; only start tags are examined.
                    if (parser.eventType != XmlPullParser.START_TAG) {
                        continue
                    }
                    if (parser.name == "font") {
                        val fontArray: TypedArray =
                            res.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamilyFont)
                        // Each value prefers the attribute at the higher index when it is set and
                        // falls back to the one at the lower index. weight defaults to 400, and
                        // italic is true only when the value is exactly 1.
                        val weight = fontArray.getInt(if (fontArray.hasValue(8)) 8 else 1, 400)
                        val isItalic = 1 == fontArray.getInt(if (fontArray.hasValue(6)) 6 else 2, 0)
                        val ttcIndexAttr = if (fontArray.hasValue(9)) 9 else 3
                        val variationAttr = if (fontArray.hasValue(7)) 7 else 4
                        val variationSettings = fontArray.getString(variationAttr)
                        val ttcIndex = fontArray.getInt(ttcIndexAttr, 0)
                        val fontAttr = if (fontArray.hasValue(5)) 5 else 0
                        // One attribute yields both the raw resource id and the path string;
                        // filePath must be present, or the !! below throws.
                        val rawResId = fontArray.getResourceId(fontAttr, 0)
                        val filePath = fontArray.getString(fontAttr)
                        fontArray.recycle()
                        // Any children of <font> are skipped up to its own END_TAG.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            skipSubtree(parser)
                        }
                        files.add(
                            FontResourcesParserCompat.FontFileResourceEntry(
                                filePath!!,
                                weight,
                                isItalic,
                                variationSettings,
                                ttcIndex,
                                rawResId
                            )
                        )
                        continue
                    }
                    skipSubtree(parser)
                }
                // A family with no <font> entries yields null.
                if (files.isEmpty())
                    return null
                return FontResourcesParserCompat.FontFamilyFilesResourceEntry(files.toTypedArray())
            }
            skipSubtree(parser)
            return null
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun loadUciEngines(activity: ManageUciEnginesActivity, info: ResolveInfo, xmlResId: Int?): ArrayList<Pair<String?, String>> {
            val list = ArrayList<Pair<String?, String>>()
            // The XML is read from the resources of the application that owns info's activity, so
            // xmlResId refers to that package's resources; it must be non-null.
            val xml = activity.packageManager
                .getResourcesForApplication(info.activityInfo.applicationInfo).getXml(xmlResId!!)
            try {
                var eventType = xml.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        if (eventType == XmlPullParser.START_TAG && xml.name.equals("engine", ignoreCase = true)) {
                            // The binary attribute is joined onto that package's native library
                            // directory, so binary "engine.so" becomes the directory path, a
                            // separator, then "engine.so".
                            val binary = info.activityInfo.applicationInfo.nativeLibraryDir + File.separator +
                                    xml.getAttributeValue(null, "binary")
                            Log.d("gk", "binary=$binary")
                            val title = xml.getAttributeValue(null, "title")
                            Log.d("gk", "title=$title")
                            // Engines outside the running API range, as judged by matchesSdkRange,
                            // are left out.
                            if (matchesSdkRange(xml)) {
                                val pair = Pair<String?, String>(title, binary)
                                // Pair equality compares both title and path, so an engine listed
                                // twice with the same values is added once.
                                if (!list.contains(pair))
                                    list.add(pair)
                            }
                        }
                        eventType = xml.next()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: XmlPullParserException) {
                // A parse error stops the scan, and the engines found so far are still returned.
                e.printStackTrace()
            }
            return list
        }

        @JvmStatic
        fun readBase64Arrays(resources: Resources, arrayResId: Int): List<List<ByteArray>> {
            // Id 0 means no certificates were given and yields an empty list.
            if (arrayResId == 0)
                return Collections.emptyList()

            val typedArray: TypedArray = resources.obtainTypedArray(arrayResId)
            try {
                if (typedArray.length() == 0)
                    return Collections.emptyList()

                val result = ArrayList<List<ByteArray>>()
                // Type 1 is TypedValue.TYPE_REFERENCE. An array of references to string arrays
                // gives one decoded list per referenced array, skipping zero ids; otherwise the
                // resource is itself one string array and gives a single list.
                if (typedArray.getType(0) == 1) {
                    for (i in 0 until typedArray.length()) {
                        val resID = typedArray.getResourceId(i, 0)
                        if (resID != 0) {
                            val stringArray = resources.getStringArray(resID)
                            val decoded = ArrayList<ByteArray>()
                            for (s in stringArray)
                                // Base64.DEFAULT accepts line breaks and padding; invalid input
                                // throws IllegalArgumentException.
                                decoded.add(Base64.decode(s, Base64.DEFAULT))
                            result.add(decoded)
                        }
                    }
                } else {
                    val stringArray = resources.getStringArray(arrayResId)
                    val decoded = ArrayList<ByteArray>()
                    for (s in stringArray)
                        decoded.add(Base64.decode(s, Base64.DEFAULT))
                    result.add(decoded)
                }
                return result
            } finally {
                // recycle runs on every path, including the early return for an empty array.
                typedArray.recycle()
            }
        }

        @JvmStatic
        fun setOutlinePath(outline: Outline, path: Path) {
            // Exactly one branch runs, chosen by API level first. Below API 29 a concave path
            // matches none of them, and the outline is left unchanged.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    // From API 30 setPath accepts any path.
                    outline.setPath(path)
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    try {
                        // On API 29 only convex paths are accepted; a concave one throws, the
                        // exception is ignored, and the outline stays as it was.
                        outline.setConvexPath(path)
                    } catch (e: IllegalArgumentException) {
                    }
                }

                path.isConvex -> {
                    // Below API 29 only convex paths are accepted.
                    outline.setConvexPath(path)
                }
            }
        }

        @JvmStatic
        fun getDrawableFallbackToTintList(
            context: Context, a: TypedArray, index: Int
        ): Drawable? {
            // A resource id goes through AppCompatResources, which can inflate vector and compat
            // drawables. An inline value or a failed lookup falls back to the TypedArray's own
            // getDrawable, which returns null when the index is undefined.
            if (a.hasValue(index)) {
                val resourceId = a.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = AppCompatResources.getDrawable(context, resourceId)
                    if (drawable != null)
                        return drawable
                }
            }
            return a.getDrawable(index)
        }

        @JvmStatic
        fun applyPathData(pathData: Array<PathData>, pathToAppend: Path) {
            var currentX: Float
            var currentY: Float
            var previousX: Float
            var previousY: Float
            var subpathX: Float
            var subpathY: Float

            // Because previousCommand starts as 'm', a leading S, s, T or t finds no curve to
            // reflect.
            var previousCommand = 'm'

            // currentCoords carries state from one segment to the next: the current point in slots
            // 0 and 1, the last control point in 2 and 3, and the subpath start in 4 and 5. All
            // start at the origin.
            val currentCoords = FloatArray(6)

            for (pathSegment in pathData) {
                val command = pathSegment.mType
                val parameters = pathSegment.mParams

                currentX = currentCoords[0]
                currentY = currentCoords[1]
                previousX = currentCoords[2]
                previousY = currentCoords[3]
                subpathX = currentCoords[4]
                subpathY = currentCoords[5]

                // Each command consumes a fixed group of parameters, and a segment may repeat that
                // group, so "L1 2 3 4" draws two lines. Unknown letters also step by 2 but draw
                // nothing.
                val paramsPerCommand =
                    when (command) {
                        'A', 'a' -> 7
                        'C', 'c' -> 6
                        'H', 'V',

                        'h', 'v' -> 1

                        'Q', 'S',
                        'q', 's' -> 4

                        'Z', 'z' -> {
                            // Closing returns the pen to the subpath start, and both the current
                            // and previous points reset there, so a following relative command or
                            // reflection starts from it. The parameter array of Z is empty, so the
                            // loop below does not run for it.
                            pathToAppend.close()
                            pathToAppend.moveTo(subpathX, subpathY)
                            currentX = subpathX
                            previousX = currentX
                            currentY = subpathY
                            previousY = currentY
                            2
                        }

                        else ->
                            2
                    }

                var currentIndex = 0
                // One pass runs per parameter group. previousCommand is updated after each group,
                // so a repeated S or T inside one segment reflects the group before it.
                while (currentIndex < parameters.size) {
                    when (command) {
                        'A' -> {
                            // Absolute arc: the endpoint is the sixth and seventh values, after
                            // the radii, the rotation and the two flags; arcTo draws from the
                            // current point.
                            arcTo(
                                pathToAppend,
                                currentX,
                                currentY,
                                parameters[currentIndex + 5],
                                parameters[currentIndex + 6],
                                parameters[currentIndex],
                                parameters[currentIndex + 1],
                                parameters[currentIndex + 2],
                                parameters[currentIndex + 3] != 0.0f,
                                parameters[currentIndex + 4] != 0.0f
                            )
                            currentX = parameters[currentIndex + 5]
                            currentY = parameters[currentIndex + 6]
                            previousX = currentX
                            previousY = currentY
                        }

                        'C' -> {
                            pathToAppend.cubicTo(
                                parameters[currentIndex],
                                parameters[currentIndex + 1],
                                parameters[currentIndex + 2],
                                parameters[currentIndex + 3],
                                parameters[currentIndex + 4],
                                parameters[currentIndex + 5]
                            )
                            currentX = parameters[currentIndex + 4]
                            currentY = parameters[currentIndex + 5]
                            // The second control point is kept so a following S or s can reflect
                            // it.
                            previousX = parameters[currentIndex + 2]
                            previousY = parameters[currentIndex + 3]

                        }

                        'H' -> {
                            // H keeps the current y, just as V below keeps the current x.
                            pathToAppend.lineTo(parameters[currentIndex], currentY)
                            currentX = parameters[currentIndex]

                        }

                        'Q' -> {
                            pathToAppend.quadTo(
                                parameters[currentIndex],
                                parameters[currentIndex + 1],
                                parameters[currentIndex + 2],
                                parameters[currentIndex + 3]
                            )
                            // The quadratic control point is kept for a following T or t.
                            previousX = parameters[currentIndex]
                            previousY = parameters[currentIndex + 1]
                            currentX = parameters[currentIndex + 2]
                            currentY = parameters[currentIndex + 3]

                        }

                        'V' -> {
                            pathToAppend.lineTo(currentX, parameters[currentIndex])
                            currentY = parameters[currentIndex]

                        }

                        'a' -> {
                            // Relative arc: the endpoint offsets are added to the current point
                            // before arcTo, e.g. current (10,10) with offsets (5,-2) ends at
                            // (15,8).
                            arcTo(
                                pathToAppend,
                                currentX,
                                currentY,
                                parameters[currentIndex + 5] + currentX,
                                parameters[currentIndex + 6] + currentY,
                                parameters[currentIndex],
                                parameters[currentIndex + 1],
                                parameters[currentIndex + 2],
                                parameters[currentIndex + 3] != 0.0f,
                                parameters[currentIndex + 4] != 0.0f
                            )
                            currentX += parameters[currentIndex + 5]
                            currentY += parameters[currentIndex + 6]
                            previousX = currentX
                            previousY = currentY

                        }

                        'c' -> {
                            pathToAppend.rCubicTo(
                                parameters[currentIndex],
                                parameters[currentIndex + 1],
                                parameters[currentIndex + 2],
                                parameters[currentIndex + 3],
                                parameters[currentIndex + 4],
                                parameters[currentIndex + 5]
                            )
                            // Stored control points are absolute even for relative commands, so
                            // reflection works the same way for both forms.
                            previousX = currentX + parameters[currentIndex + 2]
                            previousY = currentY + parameters[currentIndex + 3]
                            currentX += parameters[currentIndex + 4]
                            currentY += parameters[currentIndex + 5]

                        }

                        'h' -> {
                            pathToAppend.rLineTo(parameters[currentIndex], 0.0f)
                            currentX += parameters[currentIndex]

                        }

                        'L' -> {
                            pathToAppend.lineTo(parameters[currentIndex], parameters[currentIndex + 1])
                            currentX = parameters[currentIndex]
                            currentY = parameters[currentIndex + 1]

                        }

                        'M' -> {
                            currentX = parameters[currentIndex]
                            currentY = parameters[currentIndex + 1]

                            // Coordinate pairs after the first in an M segment are implicit
                            // absolute lines; only the first pair starts a subpath.
                            if (currentIndex > 0)
                                pathToAppend.lineTo(currentX, currentY)

                            else {
                                pathToAppend.moveTo(currentX, currentY)
                                subpathX = currentX
                                subpathY = currentY
                            }
                        }

                        'S' -> {
                            // After a cubic command, the first control point is the previous
                            // control point reflected about the current point: current (10,10) and
                            // previous control (8,6) give (12,14). After any other command it is
                            // the current point itself.
                            if (previousCommand == 'c' || previousCommand == 's' ||
                                previousCommand == 'C' || previousCommand == 'S'
                            ) {
                                currentX = 2 * currentX - previousX
                                currentY = 2 * currentY - previousY
                            }
                            pathToAppend.cubicTo(
                                currentX, currentY, parameters[currentIndex],
                                parameters[currentIndex + 1], parameters[currentIndex + 2],
                                parameters[currentIndex + 3]
                            )

                            previousX = parameters[currentIndex]
                            previousY = parameters[currentIndex + 1]
                            currentX = parameters[currentIndex + 2]
                            currentY = parameters[currentIndex + 3]

                        }

                        'T' -> {
                            // T reflects the last quadratic control point the same way, or uses
                            // the current point when no quadratic came just before; the control
                            // point used is stored below for the next T.
                            if (previousCommand == 'q' || previousCommand == 't' ||
                                previousCommand == 'Q' || previousCommand == 'T'
                            ) {
                                currentX = 2 * currentX - previousX
                                currentY = 2 * currentY - previousY
                            }
                            pathToAppend.quadTo(
                                currentX,
                                currentY,
                                parameters[currentIndex],
                                parameters[currentIndex + 1]
                            )
                            previousX = currentX
                            previousY = currentY
                            currentX = parameters[currentIndex]
                            currentY = parameters[currentIndex + 1]

                        }

                        'l' -> {
                            pathToAppend.rLineTo(parameters[currentIndex], parameters[currentIndex + 1])
                            currentX += parameters[currentIndex]
                            currentY += parameters[currentIndex + 1]

                        }

                        'm' -> {
                            val dX = parameters[currentIndex]
                            currentX += dX
                            val dY = parameters[currentIndex + 1]
                            currentY += dY

                            if (currentIndex > 0) {
                                // A moveto followed by further coordinate pairs draws
                                // implicit lineto segments.
                                pathToAppend.rLineTo(dX, dY)

                            } else {
                                // The first pair moves the pen and records the subpath start that
                                // Z returns to.
                                pathToAppend.rMoveTo(dX, dY)
                                subpathX = currentX
                                subpathY = currentY
                            }
                        }

                        'q' -> {
                            pathToAppend.rQuadTo(
                                parameters[currentIndex],
                                parameters[currentIndex + 1],
                                parameters[currentIndex + 2],
                                parameters[currentIndex + 3]
                            )
                            previousX = currentX + parameters[currentIndex]
                            previousY = currentY + parameters[currentIndex + 1]
                            currentX += parameters[currentIndex + 2]
                            currentY += parameters[currentIndex + 3]

                        }

                        's' -> {
                            // Relative form of S: the reflected control point is given as an
                            // offset from the current point, and is zero when there is nothing to
                            // reflect; current (10,10) and previous control (8,6) give an offset
                            // of (2,4).
                            var reflectedPreviousX = 0.0f
                            var reflectedPreviousY = 0.0f
                            if (previousCommand == 'c' || previousCommand == 's' ||
                                previousCommand == 'C' || previousCommand == 'S') {
                                reflectedPreviousX = currentX - previousX
                                reflectedPreviousY = currentY - previousY
                            }
                            pathToAppend.rCubicTo(
                                reflectedPreviousX,
                                reflectedPreviousY,
                                parameters[currentIndex],
                                parameters[currentIndex + 1],
                                parameters[currentIndex + 2],
                                parameters[currentIndex + 3]
                            )
                            previousX = currentX + parameters[currentIndex]
                            previousY = currentY + parameters[currentIndex + 1]
                            currentX += parameters[currentIndex + 2]
                            currentY += parameters[currentIndex + 3]

                        }

                        't' -> {
                            var reflectedPreviousX = 0.0f
                            var reflectedPreviousY = 0.0f
                            if (previousCommand == 'q' || previousCommand == 't' ||
                                previousCommand == 'Q' || previousCommand == 'T') {
                                reflectedPreviousX = currentX - previousX
                                reflectedPreviousY = currentY - previousY
                            }
                            pathToAppend.rQuadTo(
                                reflectedPreviousX,
                                reflectedPreviousY,
                                parameters[currentIndex],
                                parameters[currentIndex + 1]
                            )
                            // The stored control point is the absolute reflected point, so a chain
                            // of t commands keeps reflecting correctly.
                            previousX = reflectedPreviousX + currentX
                            previousY = reflectedPreviousY + currentY
                            currentX += parameters[currentIndex]
                            currentY += parameters[currentIndex + 1]

                        }

                        'v' -> {

                            pathToAppend.rLineTo(0.0f, parameters[currentIndex])
                            currentY += parameters[currentIndex]

                        }
                    }

                    previousCommand = command

                    currentIndex += paramsPerCommand
                }

                // The state is written back so the next segment starts from it.
                currentCoords[0] = currentX
                currentCoords[1] = currentY
                currentCoords[2] = previousX
                currentCoords[3] = previousY
                currentCoords[4] = subpathX
                currentCoords[5] = subpathY

                // previousCommand already holds this value after any group; setting it again also
                // covers segments with no parameters, such as Z.
                previousCommand = pathSegment.mType
            }
        }

        @JvmStatic
        fun parsePathData(pathData: String): Array<PathData> {
            val list = ArrayList<PathData>()
            // start marks the first char of the current segment and end scans for the next command
            // letter. The first char of the string is taken to be a command.
            var end = 1
            var start = 0
            while (end < pathData.length) {
                // advance to the next command letter (exponent markers are not commands)
                while (end < pathData.length) {
                    val c = pathData[end]
                    // (c - 'Z') * (c - 'A') <= 0 holds exactly when c lies between A and Z, and
                    // the second product does the same for lowercase. e and E are excluded because
                    // they appear as exponents inside numbers such as 1e-3.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E')
                        break
                    end++
                }
                // Trimming drops spaces and control chars around the segment, so "L 1 2 " becomes
                // "L 1 2".
                val segment = pathData.substring(start, end).trim { it <= ' ' }
                if (segment.isNotEmpty()) {
                    val params: FloatArray
                    if (segment[0] != 'z' && segment[0] != 'Z') {
                        try {
                            // A segment can't hold more numbers than it has characters, so its
                            // length bounds the result buffer; copyOfFloats trims it to count.
                            val results = FloatArray(segment.length)
                            val length = segment.length
                            var startPosition = 1
                            var count = 0
                            // Numbers are scanned from index 1, after the command letter.
                            while (startPosition < length) {
                                var currentIndex = startPosition
                                var isExponential = false
                                var seenDot = false
                                var foundSeparator = false
                                var endWithNegOrDot = false
                                while (currentIndex < segment.length) {
                                    when (segment[currentIndex]) {
                                        ' ' -> {
                                            isExponential = false
                                            foundSeparator = true
                                        }
                                        'E', 'e' -> isExponential = true
                                        ',' -> {
                                            isExponential = false
                                            foundSeparator = true
                                        }
                                        '-' -> {
                                            // A minus starts a new number unless it is the token's
                                            // first char or follows an exponent marker: "10-5"
                                            // gives 10 and -5, while "1e-3" stays one number.
                                            if (currentIndex != startPosition && !isExponential) {
                                                foundSeparator = true
                                                endWithNegOrDot = true
                                            }
                                            isExponential = false
                                        }
                                        '.' -> {
                                            // A second dot starts a new number, so "0.5.5" gives
                                            // 0.5 and .5.
                                            if (!seenDot) {
                                                seenDot = true
                                            } else {
                                                foundSeparator = true
                                                endWithNegOrDot = true
                                            }
                                            isExponential = false
                                        }
                                        else -> isExponential = false
                                    }
                                    if (foundSeparator)
                                        break
                                    currentIndex++
                                }
                                // Consecutive separators such as ", " give empty tokens, which are
                                // skipped.
                                if (startPosition < currentIndex) {
                                    results[count] = segment.substring(startPosition, currentIndex).toFloat()
                                    count++
                                }
                                // A minus or dot separator belongs to the next number, so scanning
                                // resumes on it; a space or comma is stepped over.
                                startPosition = if (endWithNegOrDot) currentIndex else currentIndex + 1
                            }
                            params = copyOfFloats(results, count)
                        } catch (e: NumberFormatException) {
                            // A malformed number is reported with the whole segment's text.
                            throw RuntimeException("error in parsing \"$segment\"", e)
                        }
                    } else {
                        // Z and z take no parameters.
                        params = FloatArray(0)
                    }
                    list.add(newPathData(segment[0], params))
                }
                start = end
                end++
            }
            // The loop stops once end passes the string, so a trailing single command letter, like
            // the z in "M0,0 L1,1 z", is never reached by it; this adds that letter with no
            // parameters.
            if (end - start == 1 && start < pathData.length)
                list.add(newPathData(pathData[start], FloatArray(0)))
            return list.toTypedArray()
        }

        @JvmStatic
        fun copyPathData(source: Array<PathData>): Array<PathData> {
            // Deep copy, so changing the copy's parameters leaves source untouched.
            return PathParser.deepCopyNodes(source)
        }

        // PathDataNode's constructor is package-private: a node parsed from the bare command letter
        // takes the parameters.
        private fun newPathData(type: Char, params: FloatArray): PathData {
            val node = PathParser.createNodesFromPathData(type.toString())[0]
            node.mParams = params
            return node
        }

        // PathDataNode draws arcs only inside nodesToPath, which starts at (0,0), so the path is
        // shifted to put (x0,y0) there while one 'A' node is added.
        private fun arcTo(p: Path, x0: Float, y0: Float, x1: Float, y1: Float, a: Float, b: Float, theta: Float, isMoreThanHalf: Boolean, isPositiveArc: Boolean) {
            p.offset(-x0, -y0)
            // The flags become 1 or 0, and the endpoint is given relative to (x0,y0), which after
            // the shift sits at the origin.
            val arc = floatArrayOf(a, b, theta, if (isMoreThanHalf) 1.0f else 0.0f, if (isPositiveArc) 1.0f else 0.0f, x1 - x0, y1 - y0)
            PathData.nodesToPath(arrayOf(newPathData('A', arc)), p)
            // Shifting back puts the earlier segments of p at their original coordinates, with the
            // new arc ending at (x1,y1).
            p.offset(x0, y0)
        }

        @JvmStatic
        fun getEdgeEffectDistance(edgeEffect: EdgeEffect?): Float {
            // Before API 31 EdgeEffect exposes no distance, so 0 is reported; from API 31
            // edgeEffect must be non-null.
            return if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                edgeEffect!!.distance
            } else {
                0.0f
            }
        }

        @JvmStatic
        fun equalsNullSafe(o1: Any?, o2: Any?): Boolean {
            // Two nulls are equal; otherwise the result comes from o1's equals.
            return if (o1 == null) o2 == null else (o1 == o2)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeTextFile(fileName: String, content: String) {
            val outputStream: FileOutputStream
            var enc = "UTF-8"

            // An existing file keeps the encoding detected from its BOM, falling back to UTF-8
            // when detectEncodingAndRead keeps the default. A new file is written as UTF-8.
            if (File(fileName).exists()) {
                val unknownStream = FileInputStream(fileName)
                val bomIn = BomInputStream(unknownStream)
                val pair = detectEncodingAndRead(bomIn, "UTF-8")
                bomIn.close()
                enc = pair.first
            }
            // FileOutputStream truncates the file, and the writer then outputs only content.
            outputStream = FileOutputStream(fileName)
            OutputStreamWriter(outputStream, enc).use { outputWriter ->
                outputWriter.write(content)
            }
        }

        @JvmStatic
        fun createDocument(activity: AppCompatActivity, requestCode: Int) {
            // CREATE_DOCUMENT with OPENABLE and any MIME type lets the user pick where a new
            // document goes; the chosen URI comes back in onActivityResult under requestCode.
            val intent = Intent("android.intent.action.CREATE_DOCUMENT")
            intent.addCategory("android.intent.category.OPENABLE")
            intent.type = "*/*"
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (e: ActivityNotFoundException) {
                // Devices without a document picker get a dialog instead of a crash.
                linkifyAndShow(activity, SpannableString("Storage access framework not available."))
            }
        }

        @JvmStatic
        fun openDocument(activity: Activity, requestCode: Int) {
            // Same setup as createDocument, but for picking an existing document.
            val intent = Intent("android.intent.action.OPEN_DOCUMENT")
            intent.addCategory("android.intent.category.OPENABLE")
            intent.type = "*/*"
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (e: ActivityNotFoundException) {
                linkifyAndShow(activity, SpannableString("Storage access framework not available."))
            }
        }

        @JvmStatic
        fun resolveThemeAttr(context: Context, attributeId: Int): TypedValue? {
            val value = TypedValue()
            // With resolveRefs true, references are followed to their final value. An attribute
            // the theme doesn't define returns null.
            if (context.theme.resolveAttribute(attributeId, value, true))
                return value
            return null
        }

        @JvmStatic
        fun resolveBoolean(context: Context, attributeId: Int, defaultValue: Boolean): Boolean {
            val value = resolveThemeAttr(context, attributeId)
            // Only a boolean value counts; an attribute set to any other type falls back to
            // defaultValue.
            if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN)
                return value.data != 0
            return defaultValue
        }

        @JvmStatic
        fun resolveInteger(context: Context, attributeId: Int, defaultValue: Int): Int {
            val value = resolveThemeAttr(context, attributeId)
            // Only decimal integers are accepted. A value written in hex has type TYPE_INT_HEX and
            // yields defaultValue.
            if (value != null && value.type == TypedValue.TYPE_INT_DEC)
                return value.data
            return defaultValue
        }

        @JvmStatic
        fun createTintableDrawable(drawable: Drawable?, tintList: ColorStateList?, tintMode: PorterDuff.Mode?): Drawable? {
            val mutateRequired = Build.VERSION.SDK_INT < 23
            if (drawable == null)
                return null
            if (tintList != null) {
                // wrap returns a drawable that accepts compat tinting, and mutate keeps changes to
                // it from reaching other drawables that share the same constant state.
                val wrapped = DrawableCompat.wrap(drawable).mutate()
                if (tintMode != null)
                    DrawableCompat.setTintMode(wrapped, tintMode)
                return wrapped
            }
            // Below API 23 the drawable is mutated even without a tint list.
            if (mutateRequired)
                drawable.mutate()
            return drawable
        }

        @JvmStatic
        fun resolveInterpolator(context: Context, attributeId: Int, defaultInterpolator: TimeInterpolator?): TimeInterpolator? {
            val value = TypedValue()
            // An attribute missing from the theme returns defaultInterpolator. One that is present
            // but not a string throws at the end of the method.
            if (!context.theme.resolveAttribute(attributeId, value, true))
                return defaultInterpolator
            if (value.type == TypedValue.TYPE_STRING) {
                val s = "${value.string}"
                // A string in neither function form names an interpolator resource, which is
                // loaded through its resource id.
                if (!isFunctionCall(s, "cubic-bezier") && !isFunctionCall(s, "path"))
                    return AnimationUtils.loadInterpolator(context, value.resourceId)
                if (isFunctionCall(s, "cubic-bezier")) {
                    // 13 is the length of "cubic-bezier(", so the slice holds just the arguments:
                    // "cubic-bezier(0.4, 0.0, 0.2, 1)" gives four parts, each parsed and
                    // range-checked by parseControlPoint.
                    val parts = Pattern.compile(",").split(s.substring(13, s.length - 1))
                    if (parts.size == 4)
                        return PathInterpolatorCompat.create(
                            parseControlPoint(parts, 0),
                            parseControlPoint(parts, 1),
                            parseControlPoint(parts, 2),
                            parseControlPoint(parts, 3)
                        )
                    throw IllegalArgumentException(
                        "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " +
                        parts.size
                    )
                    return null
                }
                if (isFunctionCall(s, "path")) {
                    // 5 is the length of "path(". The rest is path data, which is parsed, drawn
                    // into a Path, and handed to PathInterpolatorCompat.
                    val pathString = s.substring(5, s.length - 1)
                    val path = Path()
                    val nodes = parsePathData(pathString)
                    try {
                        applyPathData(nodes, path)
                    } catch (e: RuntimeException) {
                        throw RuntimeException("Error in parsing $pathString", e)
                    }
                    return PathInterpolatorCompat.create(path)
                }
                throw IllegalArgumentException("Invalid motion easing type: $s")
                return null
            }
            throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            return null
        }

        /**
         * Dispatches a key event to the given handler, or below API 28 to the activity or dialog
         * behind [callback]. Returns true if the key was handled.
         */
        @JvmStatic
        fun dispatchKeyEvent(handler: KeyEventDispatcher.Component?, view: View?, callback: Window.Callback?, event: KeyEvent): Boolean {
            // Without a handler there is nothing to deliver to, so the event is reported as
            // unhandled.
            if (handler == null)
                return false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the component's own superDispatchKeyEvent does the whole job.
                return handler.superDispatchKeyEvent(event)
            }

            var handled = false

            if (callback is Activity) {
                val activity = callback
                // Follows an activity's dispatch order: user interaction first, then the action
                // bar's menu handling, the window, the unhandled-key listeners, and finally the
                // activity's key callbacks.
                activity.onUserInteraction()
                val win = activity.window
                if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar = activity.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        if (!menuKeyLookupDone) {
                            try {
                                // The action bar's onMenuKeyEvent is found by reflection once; if
                                // it is missing, the cache stays null and this step is skipped.
                                onMenuKeyEventMethod = actionBar.javaClass.getMethod(
                                    "onMenuKeyEvent",
                                    KeyEvent::class.java
                                )
                            } catch (e: NoSuchMethodException) {
                            }
                            menuKeyLookupDone = true
                        }
                        val method = onMenuKeyEventMethod
                        if (method != null) {
                            try {
                                val result = method.invoke(actionBar, event)
                                // A null result leaves handled false.
                                if (result != null) {
                                    handled = result as Boolean
                                }
                            } catch (e: IllegalAccessException) {
                            } catch (e: InvocationTargetException) {
                            }
                        }
                        if (handled) {
                            return true
                        }
                    }
                }

                if (win.superDispatchKeyEvent(event)) {
                    return true
                }

                // The decor view supplies the key dispatcher state, which tracks long presses
                // across down and up events.
                val decor = win.decorView
                // With no callback and a component that handles nothing, KeyEventDispatcher only
                // offers the event to the view's unhandled-key listeners.
                if (KeyEventDispatcher.dispatchKeyEvent({ false }, decor, null, event)) {
                    return true
                }
                // KeyEvent.dispatch calls the activity's onKeyDown, onKeyUp and related callbacks.
                return event.dispatch(activity, decor?.keyDispatcherState, activity)
            }

            if (callback is Dialog) {
                val dialog = callback

                // Dialog keeps its key listener in a private field, which is read by reflection
                // and cached once per process.
                if (!onKeyListenerLookupDone) {
                    try {
                        onKeyListenerField = (Dialog::class.java).getDeclaredField("mOnKeyListener")
                        onKeyListenerField!!.isAccessible = true
                    } catch (e: NoSuchFieldException) {
                    }
                    onKeyListenerLookupDone = true
                }

                val field = onKeyListenerField
                val listener: DialogInterface.OnKeyListener? = if (field != null) {
                    try {
                        field.get(dialog) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) {
                        null
                    }
                } else {
                    null
                }
                // A listener that consumes the key ends dispatch before the window sees it.
                if (listener != null && listener.onKey(dialog, event.keyCode, event)) {
                    return true
                }

                val win = dialog.window!!
                if (win.superDispatchKeyEvent(event)) {
                    return true
                }

                val decor = win.decorView
                if (KeyEventDispatcher.dispatchKeyEvent({ false }, decor, null, event)) {
                    return true
                }
                return event.dispatch(dialog, decor?.keyDispatcherState, dialog)
            }

            // When the callback is neither an activity nor a dialog, the view's unhandled-key
            // listeners get the first chance, then the handler.
            return (view != null && KeyEventDispatcher.dispatchKeyEvent({ false }, view, null, event)) || handler.superDispatchKeyEvent(event)
        }

        @JvmStatic
        fun wrapUri(context: Context, uri: Uri): DocumentFile {
            // Only file: URIs that have a path become a file-backed DocumentFile; every other URI,
            // content: included, becomes a single-document DocumentFile.
            if ("file" == uri.scheme && uri.path != null) {
                val file = File(uri.path!!)
                val document = DocumentFile.fromFile(file)
                return document
            }
            val document = DocumentFile.fromSingleUri(context, uri)!!
            return document
        }
    }
}
