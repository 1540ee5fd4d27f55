/*
 * Bundles many unrelated Android helpers into one class that has a single byte `kind` and two
 * untyped slots, `target` and `state`, whose types are set by whichever constructor built the
 * instance. Each method casts those slots to the types its kind puts there, so a method called on
 * an instance of the wrong kind fails with a ClassCastException. The largest group (kind 23) holds
 * the activity in `state` and the application in `target`; it runs the viewer's menu actions for
 * sharing, saving, clipboard, editors and preferences. Other groups keep an int array of span
 * positions with a list of SpanItem entries, rebuild seek bar drawables with tiled bitmaps, pass
 * calls on to emoji2, loader, saved-state and action-mode objects, and walk fragment lifecycle
 * events up the parent chain. The encoding constants are kind-1 instances whose `toString` returns
 * their name.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportActionModeWrapper;
import androidx.appcompat.widget.TintTypedArray;
import androidx.collection.SparseArrayCompat;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.WrappedDrawable;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.DebugUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.emoji2.text.EmojiMetadata;
import androidx.emoji2.text.TypefaceEmojiSpan;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.savedstate.SavedStateRegistry;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

import com.google.android.material.datepicker.MaterialCalendar;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.PgnMovetextParser;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.AnnotationEditorActivity;
import com.talviro.pgnviewer.activity.AnnotationEditorFragment;
import com.talviro.pgnviewer.activity.GameListFragment;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.IPositionEditorFragment;
import com.talviro.pgnviewer.activity.PgnViewerPreferencesActivity;
import com.talviro.pgnviewer.activity.PositionEditorActivity_;
import com.talviro.pgnviewer.activity.PositionEditorFragment;
import com.talviro.pgnviewer.activity.SaveGameActivity_;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorActivity;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;
import com.talviro.util.Optional;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Pair;

import org.xmlpull.v1.XmlPullParserException;

/**
 * As a MoveListener2, only `onSelect` does any work; `onClear` and `onMove` have empty bodies.
 */
public class ChessUiHelper implements MoveListener2 {
    /**
     * Read in this order by `loadFromAttributes`, so index 0 of the typed array is the
     * indeterminate drawable and index 1 is the progress drawable.
     */
    public static final int[]
        ATTRS_INDETERMINATE_PROGRESS;
    /**
     * Each constant is built through the (target, state, kind) constructor with kind 1, so its
     * byte array sits in `target` and its display name in `state`. `toString` then returns that
     * name. NONE carries an empty array.
     */
    public static final ChessUiHelper
        NONE,
        UTF_8,
        UTF_16_LITTLE_ENDIAN,
        UTF_16_BIG_ENDIAN,
        UTF_32_LITTLE_ENDIAN,
        UTF_32_BIG_ENDIAN;
    /**
     * Chooses the meaning of `target` and `state`; `toString` and `loadFromAttributes` switch on
     * it. It is final, so an instance never changes roles.
     */
    public final byte
        kind;
    /**
     * Its type depends on the kind. Examples are an int array of span positions, the application,
     * a SavedStateRegistry, a FragmentManager, a SparseIntArray, or a Spannable that is filled
     * lazily.
     */
    public Object
        target;
    /**
     * The second slot, typed per kind as well. Examples are the activity, a LoaderManager, an
     * EmojiEditTextHelper, the SpanItem list, a listener list, or a display name.
     */
    public Object
        state;

    static {
        ATTRS_INDETERMINATE_PROGRESS = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
        NONE = new ChessUiHelper(new byte[0], "NONE", (byte) 1);
        UTF_8 = new ChessUiHelper(new byte[]{-17, -69, -65}, "UTF-8", (byte) 1);
        UTF_16_LITTLE_ENDIAN = new ChessUiHelper(new byte[]{-1, -2}, "UTF-16 little-endian", (byte) 1);
        byte[] bs = new byte[]{-2, -1};
        UTF_16_BIG_ENDIAN = new ChessUiHelper(bs, "UTF-16 big-endian", (byte) 1);
        UTF_32_LITTLE_ENDIAN = new ChessUiHelper(new byte[]{-1, -2, 0, 0}, "UTF-32 little-endian", (byte) 1);
        UTF_32_BIG_ENDIAN = new ChessUiHelper(new byte[]{0, 0, -2, -1}, "UTF-32 big-endian", (byte) 1);
    }

    /**
     * Kind 9. Reads the theme's MaterialCalendar style and builds a MultiTypeStyle for each style
     * resource id it finds. A missing id falls back to 0.
     */
    public ChessUiHelper(Context context) {
        this.kind = (byte) 9;
        // The attribute resolved from the theme supplies, through its `data`, the style resource
        // whose MaterialCalendar styleable values are read below.
        TypedArray array = context.obtainStyledAttributes(MaterialAttributes.resolveTypedValueOrThrow(context, R.attr.materialCalendarStyle,
                MaterialCalendar.class.getCanonicalName()).data, com.google.android.material.R.styleable.MaterialCalendar);
        MultiTypeStyle.fromStyleRes(context, array.getResourceId(4, 0));
        MultiTypeStyle.fromStyleRes(context, array.getResourceId(2, 0));
        MultiTypeStyle.fromStyleRes(context, array.getResourceId(3, 0));
        MultiTypeStyle.fromStyleRes(context, array.getResourceId(5, 0));
        ColorStateList colors = MaterialResources.getColorStateList(context, array, 7);
        // Of the styles built here, only those at indices 9 and 10 are kept, in `target` and
        // `state`.
        this.target = MultiTypeStyle.fromStyleRes(context, array.getResourceId(9, 0));
        MultiTypeStyle.fromStyleRes(context, array.getResourceId(8, 0));
        this.state = MultiTypeStyle.fromStyleRes(context, array.getResourceId(10, 0));
        Paint paint = new Paint();
        paint.setColor(colors.getDefaultColor());
        // Recycling has to come after the last read from the array, because a recycled TypedArray
        // cannot be read again.
        array.recycle();
    }

    /**
     * Builds a kind-21 loader holder. The owner must also be a ViewModelStoreOwner, or the cast
     * throws before the constructor runs.
     */
    public static ChessUiHelper fromOwner(LifecycleOwner owner) {
        return new ChessUiHelper(owner, ((ViewModelStoreOwner) owner).getViewModelStore());
    }

    /**
     * Counts only the lines that are filled completely. For `perLine` of 1 or more the result is
     * `count / perLine` rounded down: 5 items at 2 per line give 2, because the fifth item leaves
     * the column at 1. A `perLine` of zero or less makes every item push the column past the
     * limit, so 3 items give 4.
     */
    public static int countWrappedLines(int count, int perLine) {
        int column = 0;
        int lines = 0;
        for (int index = 0; index < count; index++) {
            if (++column == perLine) {
                lines++;
                column = 0;
            } else if (column > perLine) {
                lines++;
                column = 1;
            }
        }
        // After the loop the column is below `perLine` whenever `perLine` is at least 1, so the
        // extra line is added only in the zero-or-less case.
        return column + 1 > perLine ? lines + 1 : lines;
    }

    /**
     * The game date as the game list shows it: unknown parts ("?") dropped, a full date
     * "YYYY.MM.DD" written "YYYY-MM-DD".
     */
    public static String formatDate(String date) {
        // Removes every '?' and '.' character. "1234.56.78" becomes "12345678" and then
        // "1234-56-78". "1234.??.??" comes back as just "1234". A partial date such as
        // "1234.56.??" yields "123456" with no dashes, because only exactly eight remaining
        // characters are split.
        String digits = date.replaceAll("[?.]", "");
        return digits.length() == 8 ? digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6) : digits;
    }

    /**
     * Kind 21 only, since `state` must be the LoaderManager.
     */
    public void dumpLoaders(String prefix, FileDescriptor descriptor, PrintWriter writer, String[] args) {
        // The loaders, their observers and data are private to androidx.loader's LoaderManagerImpl,
        // whose public dump writes these same lines.
        ((LoaderManager) this.state).dump(prefix, descriptor, writer, args);
    }

    /**
     * Makes sure `target` has an index `position`, and sets every newly created slot to -1 to mark
     * "no span recorded". A first call with position 3 allocates 11 entries, because at least 10
     * plus one are always made.
     */
    public void ensureSize(int position) {
        int[] data = (int[]) this.target;
        if (data == null) {
            // Using `Math.max(position, 10) + 1` guarantees that the new array is longer than
            // `position`.
            int[] created = new int[Math.max(position, 10) + 1];
            this.target = created;
            Arrays.fill(created, -1);
            return;
        }
        if (position >= data.length) {
            int length;
            // Doubles from the current length until `position` fits. With 11 entries and position
            // 25 the length goes 11, 22, 44, and slots 11 to 43 are filled with -1.
            for (length = data.length; length <= position; length *= 2) {}
            int[] grown = new int[length];
            System.arraycopy(data, 0, grown, 0, data.length);
            this.target = grown;
            Arrays.fill(grown, data.length, grown.length, -1);
        }
    }

    /**
     * A NumberKeyListener is returned unchanged and null gives null. Any other listener is handed
     * to the EmojiEditTextHelper in `state`.
     */
    public KeyListener wrapKeyListener(KeyListener listener) {
        if (!(listener instanceof NumberKeyListener)) {
            if (listener == null) {
                return null;
            }
            // EmojiKeyListener is package-private in emoji2: the helper wraps (or keeps) it.
            return ((EmojiEditTextHelper) this.state).getKeyListener(listener);
        }
        return listener;
    }

    /**
     * Uses the activity in `state`, so it needs kind 23. Stale images are pruned on every call,
     * and a new uniquely named file is then created in the cache's "images" folder.
     */
    public File createTempImageFile() throws IOException {
        File directory = new File(((AppCompatActivity) state).getCacheDir(), "images");
        if (!directory.exists()) {
            directory.mkdir();
        }
        // images older than two hours are removed
        for (File file : directory.listFiles()) {
            // The cutoff is recomputed from the current time for each file. Subfolders are never
            // deleted.
            if (!file.isDirectory() && file.lastModified() < new Date().getTime() - 7200000L) {
                file.delete();
            }
        }
        // `createTempFile` adds a random part between "position_" and ".jpg", so repeated shares
        // never overwrite each other's image.
        return File.createTempFile("position_", ".jpg", directory);
    }

    /**
     * The fragment must implement LoaderManager.LoaderCallbacks, or the cast throws. If a loader
     * with this id already exists, `initLoader` reuses it instead of creating a new one.
     */
    public Loader initLoader(int id, Bundle args, GameListFragment fragment) {
        // LoaderManagerImpl's entries (LoaderInfo, LoaderObserver, LoaderViewModel) are private to
        // androidx.loader: the public LoaderManager runs the same checks and steps.
        return ((LoaderManager) this.state).initLoader(id, args, (LoaderManager.LoaderCallbacks) fragment);
    }

    /**
     * Kind 20 only. It clears the SparseIntArray in `target` and leaves the second array in
     * `state` as it is.
     */
    public void invalidateSpanIndexCache() {
        ((SparseIntArray) target).clear();
    }

    /**
     * Kind 0 treats `target` as an AbsSeekBar and rebuilds its drawables from the attributes.
     * Every other kind treats `target` as an EditText and applies one boolean attribute to the
     * emoji helper.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        switch (kind) {
            case 0: {
                AbsSeekBar seekBar = (AbsSeekBar) this.target;
                // The style arguments are used in the same way as by the view's own inflation, so
                // theme defaults under `defStyleAttr` are taken into account.
                TintTypedArray values = TintTypedArray.obtainStyledAttributes(seekBar.getContext(), attrs, ATTRS_INDETERMINATE_PROGRESS, defStyleAttr, 0);
                Drawable indeterminate = values.getDrawable(0);
                if (indeterminate != null) {
                    if (indeterminate instanceof AnimationDrawable) {
                        AnimationDrawable source = (AnimationDrawable) indeterminate;
                        int numberOfFrames = source.getNumberOfFrames();
                        AnimationDrawable frames = new AnimationDrawable();
                        frames.setOneShot(source.isOneShot());
                        for (int index = 0; index < numberOfFrames; index++) {
                            // Each frame is tiled and clipped on its own, and the copy keeps the
                            // source's one-shot flag and per-frame durations.
                            Drawable frame = tileify(source.getFrame(index), true);
                            // 10000 is the highest Drawable level, so a clipped frame is drawn at
                            // full width rather than hidden.
                            frame.setLevel(10000);
                            frames.addFrame(frame, source.getDuration(index));
                        }
                        frames.setLevel(10000);
                        indeterminate = frames;
                    }
                    // A drawable that is not an AnimationDrawable is set without tiling.
                    seekBar.setIndeterminateDrawable(indeterminate);
                }
                Drawable progress = values.getDrawable(1);
                if (progress != null) {
                    // The top level is passed with clip false. Inside a LayerDrawable, `tileify`
                    // turns clipping on only for the progress and secondary-progress layers.
                    seekBar.setProgressDrawable(tileify(progress, false));
                }
                values.recycle();
                return;
            }
            default: {
                TypedArray array = ((EditText) this.target).getContext().obtainStyledAttributes(attrs, androidx.appcompat.R.styleable.AppCompatTextView, defStyleAttr, 0);
                boolean enabled;
                try {
                    // If the attribute is absent, the result is true, so emoji processing stays on
                    // unless a style turns it off.
                    enabled = array.hasValue(14) ? array.getBoolean(14, true) : true;
                } finally {
                    array.recycle();
                }
                // Runs after `recycle`, because only the extracted boolean is needed from here on.
                setEnabled(enabled);
                return;
            }
        }
    }

    /** StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem (package-private there): its position. */
    public static class SpanItem {
        /**
         * An adapter position that `offsetForAddition` and `offsetForRemoval` move or drop when
         * items are inserted or removed.
         */
        public int position;
    }

    /**
     * Makes room for `count` items inserted at `position`. Recorded spans move up by `count`, the
     * new slots become -1, and entries pushed past the end of the array are lost. Nothing happens
     * if the array is null or `position` lies beyond it.
     */
    public void offsetForAddition(int position, int count) {
        int[] data = (int[]) this.target;
        if (data != null && position < data.length) {
            int end = position + count;
            ensureSize(end);
            int[] grown = (int[]) this.target;
            // After `ensureSize(end)` the array is longer than `end`, so the copy length `length -
            // position - count` is at least 1. With position 2 and count 3, entry 2 moves to 5,
            // entry 3 moves to 6, and so on.
            System.arraycopy(grown, position, grown, end, grown.length - position - count);
            Arrays.fill((int[]) this.target, position, end, -1);
            List items = (ArrayList) this.state;
            if (items != null) {
                // Items at `position` or later shift by `count`. With position 2 and count 3, an
                // item at 4 moves to 7 and an item at 1 stays.
                for (int index = items.size() - 1; index >= 0; index--) {
                    SpanItem item = (SpanItem) ((ArrayList) this.state).get(index);
                    int itemPosition = item.position;
                    if (itemPosition >= position) {
                        item.position = itemPosition + count;
                    }
                }
            }
        }
    }

    /**
     * Closes the gap left by removing `count` items at `position`. Later entries slide down and
     * the freed tail is set to -1. SpanItems inside the removed range are discarded and those
     * after it move down.
     */
    public void offsetForRemoval(int position, int count) {
        int[] data = (int[]) this.target;
        if (data != null && position < data.length) {
            int end = position + count;
            ensureSize(end);
            int[] grown = (int[]) this.target;
            System.arraycopy(grown, end, grown, position, grown.length - position - count);
            int[] current = (int[]) this.target;
            // The last `count` slots would otherwise still hold copies of the entries that slid
            // down.
            Arrays.fill(current, current.length - count, current.length, -1);
            List items = (ArrayList) this.state;
            if (items != null) {
                // The list is walked from the end so that `remove(index)` never shifts an item
                // that has not yet been visited.
                for (int index = items.size() - 1; index >= 0; index--) {
                    SpanItem item = (SpanItem) ((ArrayList) this.state).get(index);
                    int itemPosition = item.position;
                    if (itemPosition >= position) {
                        // With position 4 and count 2, items at 4 and 5 are removed and an item at
                        // 9 becomes 7.
                        if (itemPosition < end) {
                            ((ArrayList) this.state).remove(index);
                        } else {
                            item.position = itemPosition - count;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null connection returns null before the helper is used. Otherwise the emoji helper in
     * `state` returns its wrapped connection.
     */
    public InputConnection createInputConnection(InputConnection connection, EditorInfo info) {
        EmojiEditTextHelper provider = (EmojiEditTextHelper) this.state;
        if (connection == null) {
            return null;
        }
        // EmojiInputConnection is package-private in emoji2: the helper wraps the connection.
        return provider.onCreateInputConnection(connection, info);
    }

    /**
     * `target` must hold the CallbackWrapper, which receives the end of the action mode.
     */
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        // The delegate's popup, fade animator and sub-decor are private to AppCompatDelegateImpl:
        // the wrapped callback (SupportActionModeWrapper.CallbackWrapper) is called as the
        // delegate's wrapper does.
        ((SupportActionModeWrapper.CallbackWrapper) this.target).onDestroyActionMode(mode);
    }

    /**
     * On a large landscape screen where both fragments exist, the annotation editor is filled and
     * shown in place of the game list. Otherwise the editor activity starts with request code 19.
     */
    public void openAnnotationEditor() {
        AppCompatActivity activity = (AppCompatActivity) this.state;
        AnnotationEditorFragment editor = FragmentUtils.getAnnotationEditorFragment(activity);
        GameListFragment gameList = FragmentUtils.getGameListFragment(activity);
        if (AndroidHelpers.isLandscapeLarge(activity) && editor != null && gameList != null) {
            // The views are filled before the transaction shows the fragment, so it never appears
            // with stale content.
            editor.populateViews();
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(gameList);
            transaction.show(editor);
            transaction.commit();
            return;
        }
        activity.startActivityForResult(new Intent(activity, AnnotationEditorActivity.class), 19);
    }

    /**
     * Does nothing without a current game. The FEN comes from the game, or from a new
     * ChessPosition when the game has none. It goes to an embedded editor fragment if there is
     * one, or else to an editor activity started with request code 18.
     */
    public void openPositionEditor(boolean eboard) {
        AppCompatActivity activity = (AppCompatActivity) this.state;
        Optional game = ((PgnViewerApplication) target).getCurrentGame();
        if (game.isPresent()) {
            Fragment fragment;
            IPositionEditorFragment editor;
            if (eboard) {
                // Whatever fragment sits at `R.id.position_editor` must be the eboard editor type
                // when `eboard` is true, or this cast throws.
                EboardPositionEditorFragment found = (EboardPositionEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.position_editor);
                fragment = found;
                editor = found;
            } else {
                PositionEditorFragment found = (PositionEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.position_editor);
                fragment = found;
                editor = found;
            }
            String fen;
            if (((ChessGame) game.get()).getFen().isPresent()) {
                fen = (String) ((ChessGame) game.get()).getFen().get();
            } else {
                fen = new ChessPosition().toFen();
            }
            // Embedded case: the FEN is set before the fragment is shown. The activity case passes
            // the same FEN as an intent extra.
            if (fragment != null) {
                editor.setFen(fen);
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(fragment);
                transaction.commit();
                return;
            }
            Intent intent;
            if (eboard) {
                intent = new Intent(activity, EboardPositionEditorActivity.class);
            } else {
                intent = new Intent(activity, PositionEditorActivity_.class);
            }
            intent.putExtra("com.talviro.pgnviewer.fen", fen);
            activity.startActivityForResult(intent, 18);
        }
    }

    /**
     * Returns whatever the wrapped callback decides about refreshing the menu.
     */
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        return ((SupportActionModeWrapper.CallbackWrapper) this.target).onPrepareActionMode(mode, menu);
    }

    /**
     * Both outcomes are posted to the Handler in `state`, so the FontRequestCallback in `target`
     * runs on that handler's thread and not on the caller's. A code of 0 counts as success.
     */
    public void onTypefaceResult(Typeface typeface, int code) {
        // FontRequestWorker.TypefaceResult is internal to androidx.core: its typeface and result
        // code come in as arguments.
        Handler handler = (Handler) this.state;
        FontsContractCompat.FontRequestCallback callback = (FontsContractCompat.FontRequestCallback) this.target;
        if (code == 0) {
            handler.post(() -> callback.onTypefaceRetrieved(typeface));
            return;
        }
        handler.post(() -> callback.onTypefaceRequestFailed(code));
    }

    /**
     * Only the first "id" attribute matters. Once it is found, the ConstraintSet loads from the
     * parser and is stored in the SparseArray in `state` under the resolved id, and the method
     * returns. Without an "id" attribute nothing is stored.
     */
    public void parseConstraintSet(Context context, XmlResourceParser parser) {
        ConstraintSet set = new ConstraintSet();
        int attributeCount = parser.getAttributeCount();
        for (int index = 0; index < attributeCount; index++) {
            if ("id".equals(parser.getAttributeName(index))) {
                String attributeValue = parser.getAttributeValue(index);
                int identifier;
                // The part after the first '/' is looked up as an id resource in the app's own
                // package.
                if (attributeValue.contains("/")) {
                    String name = attributeValue.substring(attributeValue.indexOf('/') + 1);
                    identifier = context.getResources().getIdentifier(name, "id", context.getPackageName());
                } else {
                    identifier = -1;
                }
                if (identifier == -1) {
                    // A value without '/' has its first character dropped and the rest parsed as
                    // an integer, so "x12" gives 12. A non-numeric rest throws
                    // NumberFormatException.
                    if (attributeValue.length() > 1) {
                        identifier = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        // Only a one-character value reaches this branch, and the set is then
                        // stored under -1.
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                // The Constraint/Layout/Motion/PropertySet/Transform/CustomAttribute parsing is
                // ConstraintSet's own (its fillFromAttributes members are package-private).
                set.load(context, parser);
                ((SparseArray) state).put(identifier, set);
                return;
            }
        }
    }

    /**
     * Needs kind 23. Clipboard text is tried first as a position and then as a game. It returns a
     * new GameRecord, or null when the text is rejected, when the clipboard is empty, or when a
     * replace-or-merge dialog takes over.
     */
    public GameRecord pasteFromClipboard() {
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        AppCompatActivity activity = (AppCompatActivity) this.state;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        GameRecord result = null;
        if (clipboard != null && clipboard.hasText()) {
            // The replace runs twice because a single pass leaves some runs behind. For three
            // newlines the first pass yields two and the second pass yields one.
            String text = clipboard.getText().toString().trim().replaceAll("\n\n", "\n").replaceAll("\n\n", "\n");
            try {
                // The ChessPosition constructor throwing IllegalArgumentException is what sends
                // the text to the game parser in the catch block. A text that builds a position
                // which is not valid is reported as a bad FEN instead.
                if (new ChessPosition(text).isValid()) {
                    GameRecord pasted = new GameRecord(text);
                    pasted.setRosterTag(TagRoster.FEN, text);
                    return pasted;
                }
                AndroidHelpers.linkifyAndShow(activity, new SpannableString(activity.getString(R.string.error_invalid_fen, text)));
                return null;
            } catch (IllegalArgumentException e) {
                // not a position, so the text is parsed as a game
                int mode = application.mode;
                // Parse errors still produce a record, but `result` stays null, so the caller
                // receives null after the message.
                ChessGame game = new PgnMovetextParser().parsePgn(text);
                GameRecord pasted = new GameRecord(game);
                if (game.hasErrors()) {
                    AndroidHelpers.linkifyAndShow(activity, new SpannableString(activity.getText(R.string.error_paste_clipboard) + ":\n\n" + text));
                } else {
                    Optional current = application.getCurrentGame();
                    // A dialog asks whether to replace or merge only when the current game already
                    // has more than one move. Otherwise the pasted game is returned directly.
                    if (current.isPresent() && ((ChessGame) current.get()).getMoveCount() > 1) {
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
                        if (inflater != null) {
                            ChessGame currentGame = (ChessGame) current.get();
                            View view = inflater.inflate(R.layout.paste_from_clipboard,
                                    (ViewGroup) activity.findViewById(R.id.paste_from_clipboard_layout));
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view);
                            builder.setNegativeButton(activity.getString(android.R.string.cancel), null);
                            builder.setTitle(activity.getString(R.string.menu_paste_from_clipboard));
                            builder.setPositiveButton(activity.getString(android.R.string.ok),
                                    new PasteClickListener(this, pasted, currentGame, (byte) 1));
                            Dialog dialog = builder.create();
                            dialog.show();
                            ((RadioGroup) dialog.findViewById(R.id.replace_or_merge))
                                    .setOnCheckedChangeListener(new ReplaceOrMergeListener());
                            // `result` is still null here. The dialog's OK handler, not the
                            // caller, deals with the pasted game.
                            return result;
                        }
                    }
                    result = pasted;
                }
                return result;
            }
        }
        // Reached when the clipboard service is missing or holds no text.
        AndroidHelpers.linkifyAndShow(activity, new SpannableString(activity.getText(R.string.error_paste_clipboard_empty)));
        return null;
    }

    /**
     * The savedstate methods below need kind 26, where `target` is the SavedStateRegistry.
     */
    public void performAttach(Lifecycle lifecycle) {
        // SavedStateRegistry's attach, restore state, lock and providers are internal to
        // androidx.savedstate: these methods call the registry's own (public) members.
        ((SavedStateRegistry) target).performAttach$savedstate_release(lifecycle);
    }

    /**
     * Writes the registry's saved providers into `outBundle`.
     */
    public void performSave(Bundle outBundle) {
        ((SavedStateRegistry) target).performSave(outBundle);
    }

    /**
     * Registers under `key` with the registry, which will ask the provider for its bundle on each
     * save.
     */
    public void registerSavedStateProvider(String key, SavedStateRegistry.SavedStateProvider provider) {
        ((SavedStateRegistry) target).registerSavedStateProvider(key, provider);
    }

    /**
     * Unlike `initLoader`, this replaces any existing loader with the same id by a new one.
     */
    public Loader restartLoader(int id, Bundle args, GameListFragment fragment) {
        return ((LoaderManager) this.state).restartLoader(id, args, (LoaderManager.LoaderCallbacks) fragment);
    }

    /**
     * Looks for an app that answers a GET_CONTENT request for "application/x-chess-fen" and is the
     * one package matched below. The request goes only to that package and uses request code 20.
     * If it is not installed, an error dialog is shown.
     */
    public void importPositionFromOcr() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("application/x-chess-fen");
        AppCompatActivity activity = (AppCompatActivity) this.state;
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities that accept the default
        // category are listed.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivityOptions(null, null, intent, 65536)) {
            if ("com.kgroth.chessocr".equals(info.activityInfo.packageName)) {
                intent.setPackage(info.activityInfo.packageName);
                try {
                    activity.startActivityForResult(intent, 20);
                    return;
                } catch (ActivityNotFoundException e) {
                    // The package can disappear between the query and the start, which is why the
                    // start can still fail here.
                    Toast.makeText((PgnViewerApplication) target, "No app available to retrieve a FEN position", 0).show();
                    return;
                }
            }
        }
        AndroidHelpers.linkifyAndShow(activity, new SpannableString(activity.getString(R.string.error_no_chessocr)));
    }

    /**
     * The class is re-created by the registry on the next recreation of its owner.
     */
    public void registerRecreator(Class<? extends SavedStateRegistry.AutoRecreated> recreated) {
        ((SavedStateRegistry) target).runOnNextRecreation(recreated);
    }

    /**
     * Starts the save screen with request code 9999 only if a file is open, a current game exists
     * and the game passes `checkGameValid`. The game count, the saved game's index and the action
     * number, sent as the intent's action string, go with it.
     */
    public void saveGame(int action) {
        Activity activity = (AppCompatActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.pgnFile != null && application.getCurrentGame().isPresent()
                && AndroidHelpers.checkGameValid(activity, (ChessGame) application.getCurrentGame().get())) {
            Intent intent = new Intent(activity, SaveGameActivity_.class);
            Bundle extras = new Bundle();
            extras.putInt("com.talviro.pgnviewer.numberOfGames", application.pgnFile.getGameCount());
            extras.putInt("com.talviro.pgnviewer.gameNo", application.savedGameIndex);
            intent.putExtras(extras);
            intent.setAction("" + action);
            activity.startActivityForResult(intent, 9999);
        }
    }

    /**
     * The pair's first element is null, and every animator gets the shared listener from `state`.
     * This fits kind 29, whose constructor makes the list and the listener.
     */
    public void addStateAnimator(ValueAnimator animator) {
        // material's StateListAnimator.Tuple is package-private: the entry pairs the state specs
        // (lost here) with the animator.
        android.util.Pair entry = new android.util.Pair(null, animator);
        animator.addListener((AnimatorListenerAdapter) state);
        ((ArrayList) target).add(entry);
    }

    /**
     * Non-Pro users see the buy dialog instead. Pro users share the PGN as plain text.
     */
    public void sendGame() {
        Context context = (AppCompatActivity) this.state;
        if (((PgnViewerApplication) target).isProVersion()) {
            shareGameText("text/plain", R.string.menu_send_game);
            return;
        }
        GameFileUtils.showBuyProDialog(context, new SpannableString(context.getText(R.string.buy_pro_version_share_game)));
    }

    /**
     * Does nothing without PGN text. An existing favorites file goes through `reloadGame`. A
     * missing one is written directly, and a write failure shows the message and stops before the
     * game list is reopened.
     */
    public void saveToFavorites() {
        AppCompatActivity activity = (AppCompatActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getPgn().isPresent()) {
            String pgn = (String) application.getPgn().get();
            Uri uri = GameFileUtils.getFavoritesUri(application);
            DocumentFile document = AndroidHelpers.wrapUri(application, uri);
            if (document.isFile()) {
                // The favorites file is written in CP1252 (writeCp1252Text below); an empty encoding fails.
                GameFileUtils.reloadGame((PgnViewerApplication) this.target, (AppCompatActivity) this.state, uri, "CP1252", pgn, R.string.favorites_saved);
                // The modified flag is cleared only when auto-save is on.
                if (new AppPreferences(application).isAutoSave()) {
                    application.modified = false;
                }
            } else {
                try {
                    AndroidHelpers.writeCp1252Text(activity.getContentResolver(), document, pgn);
                    if (new AppPreferences(application).isAutoSave()) {
                        application.modified = false;
                    }
                    // The toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(application, R.string.favorites_saved, 1).show();
                } catch (IOException | SecurityException e) {
                    Toast.makeText(application, "" + e.getLocalizedMessage(), 1).show();
                    return;
                }
            }
            // If another file was open, its game index and the game list are reloaded and the
            // title is updated, so the viewer goes back to that file after saving.
            if (Optional.ofNullable(application.currentUri).isPresent() && !GameFileUtils.getFavoritesUri(application).equals(application.currentUri)) {
                application.pgnFile = GameFileUtils.openGameIndex(application, activity, (Uri) Optional.ofNullable(application.currentUri).get());
                GameListFragment gameList = FragmentUtils.getGameListFragment(activity);
                if (gameList != null) {
                    gameList.loadGamesFromUri((Uri) Optional.ofNullable(application.currentUri).get());
                }
                GameFileUtils.updateTitleForGame(application, activity);
                return;
            }
        }
    }

    /**
     * Needs an EmojiEditTextHelper in `state`, as the EditText constructor sets up.
     */
    public void setEnabled(boolean enabled) {
        // EmojiTextWatcher and EmojiCompat's init-callback registry are internal to emoji2:
        // EmojiEditTextHelper.setEnabled unregisters, flips and reprocesses the same way.
        ((EmojiEditTextHelper) this.state).setEnabled(enabled);
    }

    /**
     * Resets every recorded span to -1 without shrinking the array and drops the SpanItem list. A
     * later `offsetForAddition` or `offsetForRemoval` then skips the list step.
     */
    public void clear() {
        int[] data = (int[]) this.target;
        if (data != null) {
            Arrays.fill(data, -1);
        }
        state = null;
    }

    /**
     * Needs kind 23 and a current game. If the log file exists, the game's main line is appended
     * to it and the log is handed to the mail helper. Otherwise the user is told there is no log.
     */
    public void sendEboardLog() {
        AppCompatActivity activity = (AppCompatActivity) this.state;
        Optional game = ((PgnViewerApplication) target).getCurrentGame();
        if (activity != null && game.isPresent()) {
            ChessGame current = (ChessGame) game.get();
            File file = new File(new File(activity.getCacheDir(), "logs"), "eboard.log");
            if (current != null) {
                if (file.exists()) {
                    // The game is written to PGN and parsed again, so the removal of comments and
                    // variations touches only a copy and not the game on screen.
                    ChessGame logged = new PgnMovetextParser().parsePgn(new GameRecord(current).toPgn());
                    logged.removeComments();
                    logged.removeVariations();
                    // `true` opens the file in append mode, so earlier entries stay and each send
                    // adds one game.
                    try (Writer writer = new FileWriter(file, true);
                            BufferedWriter buffered = new BufferedWriter(writer);
                            PrintWriter out = new PrintWriter(buffered)) {
                        out.println(logged.toPgn());
                    } catch (IOException e) {
                        // the log is sent even if the game could not be appended
                    }
                    AndroidHelpers.handleEmailTypoPosted(activity, file, "PGN Master (3.7.2) e-Board log");
                    return;
                }
                Toast.makeText(activity, activity.getString(R.string.no_eboard_log), 0).show();
            }
        }
    }

    /**
     * Empty on purpose as far as the code shows. Only `onSelect` reacts to move events.
     */
    @Override
    public void onClear() {}

    /**
     * Same Pro check as `sendGame`, but the MIME type is PGN and the chooser title differs.
     */
    public void shareGame() {
        Context context = (AppCompatActivity) this.state;
        if (((PgnViewerApplication) target).isProVersion()) {
            shareGameText("application/x-chess-pgn", R.string.share_game);
            return;
        }
        GameFileUtils.showBuyProDialog(context, new SpannableString(context.getText(R.string.buy_pro_version_share_game)));
    }

    /**
     * Returns the bundle saved under `key` and removes it from the registry, so a second call with
     * the same key gets null.
     */
    public Bundle consumeRestoredStateForKey(String key) {
        return ((SavedStateRegistry) target).consumeRestoredStateForKey(key);
    }

    /**
     * Sends the current PGN through a SEND chooser with the given MIME type and titled by
     * `titleId`. Without PGN text nothing happens.
     */
    public void shareGameText(String type, int titleId) {
        Context context = (AppCompatActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getPgn().isPresent()) {
            String pgn = (String) application.getPgn().get();
            String title = context.getText(titleId).toString();
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(type);
            intent.putExtra("android.intent.extra.TEXT", pgn);
            // The chooser lets the user pick a target app each time instead of going to a default.
            Intent chooser = Intent.createChooser(intent, title);
            if (chooser != null) {
                context.startActivity(chooser);
            }
        }
    }

    /**
     * Empty body, so move events are ignored.
     */
    @Override
    public void onMove(ChessMove move, int from, int to, boolean flag) {}

    /**
     * With an image, sends a JPEG stream built from a FileProvider URI, with a text naming the
     * side to move, the players, the date and the FEN. With a null image, sends only the FEN
     * through a chooser. Without a current game nothing is sent.
     */
    public void sharePosition(File image) {
        Context context = (AppCompatActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getCurrentGame().isPresent()) {
            ChessPosition position = ((ChessGame) application.getCurrentGame().get()).getCurrentPosition();
            Optional game = application.getCurrentGame();
            if (game.isPresent()) {
                Intent intent;
                if (image != null) {
                    GameRecord pgn = new GameRecord((ChessGame) game.get());
                    String fen = position.toFen();
                    int sideToMove = position.getSideToMove();
                    String players = pgn.getPlayers();
                    String date = pgn.game.getDate();
                    // The authority is the package name plus ".fileprovider", which must match the
                    // provider declared by the app, or `getUriForFile` throws.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image);
                    intent = null;
                    if (uri != null) {
                        intent = new Intent().setAction("android.intent.action.SEND");
                        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                        // 524288 is 0x80000 in Intent's flag space, added before the extras that
                        // name the caller.
                        intent.addFlags(524288);
                        // unwrap the context to find the calling activity
                        Context current = context;
                        Activity activity;
                        // Unwraps ContextWrapper layers until an Activity turns up. It stops with
                        // null at the first context that is not a wrapper.
                        while (true) {
                            if (!(current instanceof ContextWrapper)) {
                                activity = null;
                                break;
                            }
                            if (current instanceof Activity) {
                                activity = (Activity) current;
                                break;
                            }
                            current = ((ContextWrapper) current).getBaseContext();
                        }
                        if (activity != null) {
                            ComponentName componentName = activity.getComponentName();
                            intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                        }
                        // A side-to-move value of 0 reads as White, and any other value reads as
                        // Black.
                        String side = sideToMove == 0 ? "White" : "Black";
                        intent.putExtra("android.intent.extra.TEXT",
                                (CharSequence) new StringBuilder(side).append(" to move!\n").append(players).append(", ")
                                .append((Object) formatDate(date)).append("").append(fen)
                                .append("\n\nSent from Chess PGN Master http://app.example/share").toString());
                        intent.putExtra("android.intent.extra.SUBJECT", "Position from ".concat(players));
                        ArrayList<Uri> streams = new ArrayList<>();
                        streams.add(uri);
                        intent.setType("image/jpeg");
                        // The list holds only the one image URI added above, so the single-stream
                        // SEND branch is the one taken.
                        if (streams.size() > 1) {
                            intent.setAction("android.intent.action.SEND_MULTIPLE");
                            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", streams);
                            AndroidHelpers.attachUrisToIntent(intent, streams);
                        } else {
                            intent.setAction("android.intent.action.SEND");
                            if (!streams.isEmpty()) {
                                intent.putExtra("android.intent.extra.STREAM", (Parcelable) streams.get(0));
                                AndroidHelpers.attachUrisToIntent(intent, streams);
                            } else {
                                intent.removeExtra("android.intent.extra.STREAM");
                                intent.setClipData(null);
                                intent.setFlags(intent.getFlags() & ~1);
                            }
                        }
                    }
                } else {
                    // This path goes through a chooser. The image path starts its intent directly.
                    String fen = position.toFen();
                    String title = context.getText(R.string.share_position).toString();
                    Intent send = new Intent("android.intent.action.SEND");
                    send.setType("application/x-chess-fen");
                    send.putExtra("android.intent.extra.TEXT", fen);
                    intent = Intent.createChooser(send, title);
                }
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Pro only. It copies the current PGN under an empty label.
     */
    public void copyGameToClipboard() {
        Context context = (AppCompatActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.isProVersion()) {
            if (application.getPgn().isPresent()) {
                String pgn = (String) application.getPgn().get();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("", pgn));
                    // From API 33 on, Android shows its own confirmation when text is copied, so
                    // the toast is limited to 32 and below.
                    if (Build.VERSION.SDK_INT <= 32) {
                        Toast.makeText(context, R.string.clipboard_game_copied, 0).show();
                    }
                }
            }
            return;
        }
        GameFileUtils.showBuyProDialog(context, new SpannableString(context.getText(R.string.buy_pro_version_share_game)));
    }

    /**
     * The board image is written to a new temp file and then shared. A file error is shown and
     * logged, and nothing is shared.
     */
    public void sharePositionImage() {
        AppCompatActivity activity = (AppCompatActivity) this.state;
        GameViewerFragment viewer = FragmentUtils.getGameViewerFragment(activity);
        if (viewer != null) {
            Board board = viewer.board;
            if (board != null) {
                try {
                    // The file must exist before `saveImage` writes into it and before
                    // `sharePosition` builds a URI for it.
                    File file = createTempImageFile();
                    board.saveImage(file);
                    sharePosition(file);
                    return;
                } catch (IOException e) {
                    AndroidHelpers.linkifyAndShow(activity, new SpannableString("Error creating temporary file. " + e.getMessage()));
                    Log.e("", "unable to create temp file", e);
                    return;
                }
            }
        }
    }

    /**
     * Null until `handleEmoji` has added at least one span.
     */
    public Object getResult() {
        return (Spannable) target;
    }

    /**
     * Copies the FEN of the current position, not of the whole game, and shows the same
     * API-dependent toast as `copyGameToClipboard`.
     */
    public void copyPositionToClipboard() {
        Context context = (AppCompatActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getCurrentGame().isPresent()) {
            String fen = ((ChessGame) application.getCurrentGame().get()).getCurrentPosition().toFen();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", fen));
                if (Build.VERSION.SDK_INT <= 32) {
                    Toast.makeText(context, R.string.clipboard_position_copied, 0).show();
                }
            }
        }
    }

    /**
     * Large screens get a different preference XML, whose resource id travels as an extra for the
     * preferences activity to load.
     */
    public void openPreferences() {
        Context context = (AppCompatActivity) this.state;
        Intent intent = new Intent(context, PgnViewerPreferencesActivity.class);
        if (AndroidHelpers.isLargeScreen(context)) {
            intent.putExtra("com.talviro.pgnviewer.preferencesResourceId", R.xml.preferences_largescreen);
        } else {
            intent.putExtra("com.talviro.pgnviewer.preferencesResourceId", R.xml.preferences);
        }
        context.startActivity(intent);
    }

    /**
     * For type 0, pushes the hash code of each sibling move of the game in `state` onto the stack
     * in `target`. Other types are ignored.
     */
    @Override
    public void onSelect(int type) {
        if (type == 0) {
            // remember every move after the first one
            ArrayList moves = ((ChessGame) state).getSiblings();
            int size = moves.size();
            int count = 0;
            int index = 0;
            while (index < size) {
                Object item = moves.get(index);
                index++;
                ChessMove move = (ChessMove) item;
                // `count` is 0 only for the first sibling. For siblings a, b and c, the hashes of
                // b and then c are pushed, leaving c on top.
                if (count > 0) {
                    ((Stack) target).push(move.hashCode());
                }
                count++;
            }
        }
    }

    /**
     * Rebuilds a progress drawable so that bitmaps repeat across the width. Wrappers are unwrapped
     * recursively, layers are rebuilt one by one, and a bitmap becomes a rounded ShapeDrawable.
     * Any other drawable, or a wrapper with nothing inside, is returned unchanged.
     */
    public Drawable tileify(Drawable drawable, boolean clip) {
        if (drawable instanceof WrappedDrawable) {
            WrappedDrawable wrapped = (WrappedDrawable) drawable;
            Drawable inner = wrapped.getWrappedDrawable();
            // The wrapper object itself is kept, and only its content is replaced.
            if (inner != null) {
                wrapped.setWrappedDrawable(tileify(inner, clip));
                return drawable;
            }
        } else {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) drawable;
                int numberOfLayers = layers.getNumberOfLayers();
                Drawable[] drawables = new Drawable[numberOfLayers];
                for (int index = 0; index < numberOfLayers; index++) {
                    int id = layers.getId(index);
                    // Only the progress and secondary-progress layers are clipped. A background
                    // layer is tiled without a ClipDrawable, so it always shows in full.
                    drawables[index] = tileify(layers.getDrawable(index),
                            id == android.R.id.progress || id == android.R.id.secondaryProgress);
                }
                LayerDrawable result = new LayerDrawable(drawables);
                for (int index = 0; index < numberOfLayers; index++) {
                    result.setId(index, layers.getId(index));
                    // From API 23 the per-layer gravity, size and insets are copied too. Before
                    // that, only ids carry over.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // AppCompatProgressBarHelper.Api23Impl.transferLayerProperties (package-private)
                        result.setLayerGravity(index, layers.getLayerGravity(index));
                        result.setLayerWidth(index, layers.getLayerWidth(index));
                        result.setLayerHeight(index, layers.getLayerHeight(index));
                        result.setLayerInsetLeft(index, layers.getLayerInsetLeft(index));
                        result.setLayerInsetRight(index, layers.getLayerInsetRight(index));
                        result.setLayerInsetTop(index, layers.getLayerInsetTop(index));
                        result.setLayerInsetBottom(index, layers.getLayerInsetBottom(index));
                        result.setLayerInsetStart(index, layers.getLayerInsetStart(index));
                        result.setLayerInsetEnd(index, layers.getLayerInsetEnd(index));
                    }
                }
                return result;
            }
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // Only the first bitmap seen is remembered, and later calls leave `state` alone.
                if ((Bitmap) state == null) {
                    state = bitmap;
                }
                // Eight radii give 5-pixel rounded corners, one x and y pair per corner.
                float[] radii = {5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
                RoundRectShape shape = new RoundRectShape(radii, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
                Shader.TileMode repeat = Shader.TileMode.REPEAT;
                Shader.TileMode clamp = Shader.TileMode.CLAMP;
                // The bitmap repeats horizontally and clamps vertically, so a short tile fills any
                // width and stretches its edge rows in height.
                BitmapShader shader = new BitmapShader(bitmap, repeat, clamp);
                shapeDrawable.getPaint().setShader(shader);
                shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
                if (clip) {
                    // Gravity 3 is Gravity.LEFT and orientation 1 is ClipDrawable.HORIZONTAL, so
                    // the fill grows from the left with the drawable's level.
                    return new ClipDrawable(shapeDrawable, 3, 1);
                }
                return shapeDrawable;
            }
        }
        return drawable;
    }

    /**
     * Always goes through `restartLoader`, so an existing loader with this id is replaced.
     */
    public Loader createAndInstallLoader(int id, Bundle args, GameListFragment fragment, Loader prior) {
        // Creating and installing a loader is internal to LoaderManagerImpl; restartLoader does it.
        return ((LoaderManager) this.state).restartLoader(id, args, (LoaderManager.LoaderCallbacks) fragment);
    }

    /**
     * Stops and removes the loader with this id from the LoaderManager in `state`.
     */
    public void destroyLoader(int id) {
        ((LoaderManager) this.state).destroyLoader(id);
    }

    /**
     * Always returns true. A glyph that already exists gets no span. Otherwise the span is added
     * to a Spannable that is created on first use, and `getResult` returns it.
     */
    public boolean handleEmoji(CharSequence text, int start, int end, EmojiMetadata info) {
        // emoji2's EmojiProcessAddSpanCallback and its UnprecomputeTextOnModificationSpannable are
        // package-private: the span goes on the plain Spannable. The system-render flag (4) of
        // newer emoji2 versions is read as "the system font has the glyph".
        if (info.getHasGlyph() == EmojiMetadata.HAS_GLYPH_EXISTS) {
            return true;
        }
        // Text that is already Spannable is marked in place. Other text is copied once into a
        // SpannableString, and later spans go onto that copy.
        if ((Spannable) target == null) {
            target = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        }
        TypefaceEmojiSpan span = new TypefaceEmojiSpan(info);
        ((Spannable) target).setSpan(span, start, end, 33);
        return true;
    }

    public void dispatchOnFragmentActivityCreated(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        // Calls the parent's manager first, and that call does the same for its own parent. The
        // outermost ancestor is reached before this fragment's own list is looked at.
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentActivityCreated(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentAttached(Fragment fragment, boolean onlyRecursive) {
        FragmentManager manager = (FragmentManager) this.target;
        Context activity = fragment.getContext();
        Fragment parent = fragment.getParentFragment();
        // Like the other dispatch methods, the ancestors are handled first with `onlyRecursive`
        // set to true before this manager's list.
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentAttached(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentCreated(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentCreated(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentDestroyed(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentDestroyed(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentDetached(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentDetached(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentPaused(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentPaused(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentPreAttached(Fragment fragment, boolean onlyRecursive) {
        FragmentManager manager = (FragmentManager) this.target;
        Context activity = fragment.getContext();
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentPreAttached(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentPreCreated(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentPreCreated(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    /**
     * Kind 1 returns the name held in `state`. Kind 21 builds a tag from the identity hash in
     * hexadecimal and the short class tag of the owner in `target`. Every other kind uses Object's
     * default.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return (String) state;
            case 21: {
                // 128 characters is only an initial capacity and not a limit, so a longer tag
                // still fits.
                StringBuilder builder = new StringBuilder(128);
                builder.append("LoaderManager{");
                builder.append(Integer.toHexString(System.identityHashCode(this)));
                builder.append("");
                DebugUtils.buildShortClassTag(target, builder);
                return builder.append("}}").toString();
            }
            default:
                return super.toString();
        }
    }

    public void dispatchOnFragmentResumed(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentResumed(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentSaveInstanceState(Fragment fragment, Bundle outState, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            // The same `outState` bundle is passed up to every ancestor.
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentSaveInstanceState(parent, outState, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentStarted(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentStarted(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentStopped(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentStopped(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentViewCreated(Fragment fragment, View view, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            // The view of the child fragment, not of the parent, is passed up the chain.
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentViewCreated(parent, view, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    public void dispatchOnFragmentViewDestroyed(Fragment fragment, boolean onlyRecursive) {
        // FragmentManager's parent and lifecycle dispatcher are package-private: the manager's
        // parent is the fragment's parent fragment, and its manager gets a dispatcher of its own.
        Fragment parent = fragment.getParentFragment();
        if (parent != null) {
            new ChessUiHelper(parent.getParentFragmentManager()).dispatchOnFragmentViewDestroyed(parent, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Logger2.error();
        }
    }

    /**
     * Leaves `state` null. Kind 25 uses this to hold just the registry.
     */
    public ChessUiHelper(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The general form used by the encoding constants: the first argument goes to `target` and the
     * second to `state`.
     */
    public ChessUiHelper(Object target, Object state, byte kind) {
        this.kind = kind;
        this.target = target;
        this.state = state;
    }

    /**
     * Same fields as the three-argument form, but with `state` given first. The boolean only tells
     * this overload apart, and its value is not stored.
     */
    public ChessUiHelper(Object state, Object target, byte kind, boolean swapped) {
        this.kind = kind;
        this.state = state;
        this.target = target;
    }

    /**
     * Kind 12. Fills `target` and `state` with one five-color array each.
     */
    public ChessUiHelper(MultiTypeStyle factory) {
        this.kind = 12;
        this.target = new int[]{Color.rgb(187, 222, 251), Color.rgb(225, 190, 250), Color.rgb(204, 255, 204),
                Color.rgb(255, 255, 204), Color.rgb(178, 250, 234)};
        this.state = new int[]{Color.rgb(13, 71, 161), Color.rgb(100, 58, 144), Color.rgb(0, 102, 51), Color.rgb(153, 102, 0),
                Color.rgb(0, 124, 145)};
    }

    /**
     * Kind 26. `target` is the registry and `state` is a kind-25 instance around the same
     * registry.
     */
    public ChessUiHelper(SavedStateRegistry registry) {
        this.kind = 26;
        this.target = registry;
        this.state = new ChessUiHelper(registry, (byte) 25);
    }

    /**
     * Kind 18. Starts with an empty CopyOnWriteArrayList, whose iterators walk a snapshot, so a
     * change made during a dispatch does not affect the pass already running.
     */
    public ChessUiHelper(FragmentManager manager) {
        this.kind = 18;
        this.target = manager;
        this.state = new CopyOnWriteArrayList<>();
    }

    /**
     * Kind 21. `LoaderManager.getInstance` needs an owner that also has a ViewModelStore.
     */
    public ChessUiHelper(LifecycleOwner owner, ViewModelStore store) {
        this.kind = 21;
        this.target = owner;
        this.state = LoaderManager.getInstance((LifecycleOwner & ViewModelStoreOwner) owner);
    }

    /**
     * Both the kind-14 branch and the default branch keep the EditText in `target` and an
     * EmojiEditTextHelper in `state`. They differ only in the kind they store.
     */
    public ChessUiHelper(EditText editText, byte kind) {
        this.kind = kind;
        switch (kind) {
            case 14: {
                this.target = editText;
                // EmojiTextWatcher and EmojiEditableFactory are package-private in emoji2: the
                // public helper adds the watcher and sets the editable factory.
                this.state = new EmojiEditTextHelper(editText);
                return;
            }
            default:
                this.target = editText;
                this.state = new EmojiEditTextHelper(editText);
                return;
        }
    }

    /**
     * Kind 23, the form every menu action above expects. The application context must be the
     * PgnViewerApplication, or the cast throws here.
     */
    public ChessUiHelper(AppCompatActivity activity) {
        this.kind = (byte) 23;
        this.state = activity;
        this.target = (PgnViewerApplication) activity.getApplicationContext();
    }

    /**
     * Sets only the kind and leaves both slots null.
     */
    public ChessUiHelper(byte kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Kind 17 with the Animation in `target` and no animator set.
     */
    public ChessUiHelper(Animation animation) {
        this.kind = (byte) 17;
        this.target = animation;
        this.state = null;
    }

    /**
     * Also kind 17, but the animator is wrapped in a new AnimatorSet in `state`, and `target`
     * stays null.
     */
    public ChessUiHelper(Animator animator) {
        this.kind = 17;
        this.target = null;
        AnimatorSet set = new AnimatorSet();
        this.state = set;
        set.play(animator);
    }

    /**
     * Kind 19 gradient from parallel lists. `positions` must have at least as many entries as
     * `colors`, and none may be null, or unboxing throws.
     */
    public ChessUiHelper(ArrayList colors, ArrayList positions) {
        this.kind = (byte) 19;
        int size = colors.size();
        this.target = new int[size];
        this.state = new float[size];
        for (int index = 0; index < size; index++) {
            ((int[]) this.target)[index] = (Integer) colors.get(index);
            ((float[]) this.state)[index] = (Float) positions.get(index);
        }
    }

    /**
     * Two stops placed at the ends, 0 and 1.
     */
    public ChessUiHelper(int startColor, int endColor) {
        this.kind = (byte) 19;
        this.target = new int[]{startColor, endColor};
        this.state = new float[]{0.0F, 1.0F};
    }

    /**
     * Three stops, with the center color at 0.5.
     */
    public ChessUiHelper(int startColor, int centerColor, int endColor) {
        this.kind = (byte) 19;
        this.target = new int[]{startColor, centerColor, endColor};
        this.state = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * Kind 3. `target` holds the builder that `play` returns, so calls on it chain further
     * animators relative to `key` within `registry`.
     */
    public ChessUiHelper(AnimatorSet registry, Animator key) {
        this.kind = (byte) 3;
        this.state = registry;
        // The set's node map (entries/entryList) is private to AnimatorSet: play(key) finds or
        // adds the node of this animator and returns its builder.
        this.target = registry.play(key);
    }

    /**
     * Kind 20 gets two SparseIntArrays, kind 29 gets a list with a shared empty listener for
     * `addStateAnimator`, and any other kind gets two empty Rects.
     */
    public ChessUiHelper(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 20:
                this.target = new SparseIntArray();
                this.state = new SparseIntArray();
                return;
            case 29:
                this.target = new ArrayList<>();
                this.state = new AnimatorListenerAdapter() {
                };
                return;
            default:
                this.target = new Rect();
                this.state = new Rect();
                return;
        }
    }
}
