package unnamed;

import android.animation.Animator;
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

import androidx.core.content.FileProvider;

import com.google.android.material.datepicker.MaterialCalendar;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.PgnParser;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.AnnotationEditorActivity;
import com.talviro.pgnviewer.activity.AnnotationEditorFragment;
import com.talviro.pgnviewer.activity.GameListFragment;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.IPositionEditorFragment;
import com.talviro.pgnviewer.activity.PgnViewerPreferencesActivity;
import com.talviro.pgnviewer.activity.PositionEditorActivity;
import com.talviro.pgnviewer.activity.PositionEditorFragment;
import com.talviro.pgnviewer.activity.SaveGameActivity;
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

public class ChessUiHelper implements LoaderControl, MoveListener2, EmojiCallback {
    public static final int[]
        ATTRS_INDETERMINATE_PROGRESS;
    public static final ChessUiHelper
        NONE,
        UTF_8,
        UTF_16_LITTLE_ENDIAN,
        UTF_16_BIG_ENDIAN,
        UTF_32_LITTLE_ENDIAN,
        UTF_32_BIG_ENDIAN;
    public final byte
        kind;
    public Object
        target;
    public Object
        state;

    static {
        ATTRS_INDETERMINATE_PROGRESS = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
        NONE = new ChessUiHelper(new byte[0], "NONE", (byte) 1);
        UTF_8 = new ChessUiHelper(new byte[0], "UTF-8", (byte) 1);
        UTF_16_LITTLE_ENDIAN = new ChessUiHelper(new byte[0], "UTF-16 little-endian", (byte) 1);
        byte[] bs = new byte[]{-2, -1};
        UTF_16_BIG_ENDIAN = new ChessUiHelper(bs, "UTF-16 big-endian", (byte) 1);
        UTF_32_LITTLE_ENDIAN = new ChessUiHelper(new byte[0], "UTF-32 little-endian", (byte) 1);
        UTF_32_BIG_ENDIAN = new ChessUiHelper(new byte[0], "UTF-32 big-endian", (byte) 1);
    }

    public ChessUiHelper(Context context) {
        this.kind = (byte) 9;
        TypedArray array = context.obtainStyledAttributes(CommonUtils.requireThemeAttr(R.attr.materialCalendarStyle, context,
                MaterialCalendar.class.getCanonicalName()).data, MaterialStyleables.materialCalendar);
        StyleFactory.fromStyleRes(context, array.getResourceId(4, 0));
        StyleFactory.fromStyleRes(context, array.getResourceId(2, 0));
        StyleFactory.fromStyleRes(context, array.getResourceId(3, 0));
        StyleFactory.fromStyleRes(context, array.getResourceId(5, 0));
        ColorStateList colors = CommonUtils.getColorStateListFromArray(context, array, 7);
        this.target = StyleFactory.fromStyleRes(context, array.getResourceId(9, 0));
        StyleFactory.fromStyleRes(context, array.getResourceId(8, 0));
        this.state = StyleFactory.fromStyleRes(context, array.getResourceId(10, 0));
        Paint paint = new Paint();
        paint.setColor(colors.getDefaultColor());
        array.recycle();
    }

    public static ChessUiHelper fromOwner(LoaderOwner owner) {
        return new ChessUiHelper(owner, ((StoreOwner) owner).getStore());
    }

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
        return column + 1 > perLine ? lines + 1 : lines;
    }

    public void dumpLoaders(String prefix, FileDescriptor descriptor, PrintWriter writer, String[] args) {
        LoaderViewModelState model = (LoaderViewModelState) this.state;
        if (model.loaders.count() > 0) {
            writer.print(prefix);
            writer.println("Loaders:");
            String innerPrefix = prefix.concat("    ");
            for (int index = 0; index < model.loaders.count(); index++) {
                LoaderEntry entry = (LoaderEntry) model.loaders.valueAt(index);
                writer.print(prefix);
                writer.print("  #");
                IntObjectMap loaders = model.loaders;
                if (loaders.garbage) {
                    CollectionUtils.gc(loaders);
                }
                writer.print(loaders.keys[index]);
                writer.print(": ");
                writer.println(entry.toString());
                writer.print(innerPrefix);
                writer.print("");
                writer.print(entry.id);
                writer.print(" mArgs=");
                writer.println(entry.args);
                writer.print(innerPrefix);
                writer.print("mLoader=");
                writer.println(entry.loader);
                entry.loader.dump(innerPrefix.concat("  "), descriptor, writer, args);
                if (entry.observer != null) {
                    writer.print(innerPrefix);
                    writer.print("mCallbacks=");
                    writer.println(entry.observer);
                    LoaderResultObserver observer = entry.observer;
                    String observerPrefix = innerPrefix.concat("  ");
                    writer.print(observerPrefix);
                    writer.print("mDeliveredData=");
                    writer.println(observer.delivered);
                }
                writer.print(innerPrefix);
                writer.print("mData=");
                Object data = entry.data;
                if (data == LiveDataBase.NOT_SET) {
                    data = null;
                }
                StringBuilder builder = new StringBuilder(64);
                CollectionUtils.appendClassTag(data, builder);
                writer.println(builder.append("}").toString());
                writer.print(innerPrefix);
                writer.print("mStarted=");
                writer.println(entry.activeObservers > 0);
            }
        }
    }

    public void ensureSize(int position) {
        int[] data = (int[]) this.target;
        if (data == null) {
            int[] created = new int[Math.max(position, 10) + 1];
            this.target = created;
            Arrays.fill(created, -1);
            return;
        }
        if (position >= data.length) {
            int length;
            for (length = data.length; length <= position; length *= 2) {}
            int[] grown = new int[length];
            System.arraycopy(data, 0, grown, 0, data.length);
            this.target = grown;
            Arrays.fill(grown, data.length, grown.length, -1);
        }
    }

    public KeyListener wrapKeyListener(KeyListener listener) {
        if (!(listener instanceof NumberKeyListener)) {
            if (listener instanceof WrappedKeyListener) {
                return listener;
            }
            if (listener == null) {
                return null;
            }
            if (listener instanceof NumberKeyListener) {
                return listener;
            }
            return new WrappedKeyListener(listener);
        }
        return listener;
    }

    public File createTempImageFile() throws IOException {
        File directory = new File(((HostActivity) state).getCacheDir(), "images");
        if (!directory.exists()) {
            directory.mkdir();
        }
        // images older than two hours are removed
        for (File file : directory.listFiles()) {
            if (!file.isDirectory() && file.lastModified() < new Date().getTime() - 7200000L) {
                file.delete();
            }
        }
        return File.createTempFile("position_", ".jpg", directory);
    }

    public BaseLoader initLoader(int id, Bundle args, GameListFragment fragment) {
        LoaderViewModelState model = (LoaderViewModelState) this.state;
        if (!model.creatingLoader) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                LoaderEntry entry = (LoaderEntry) CollectionUtils.get(model.loaders, id);
                if (entry == null) {
                    return createAndInstallLoader(id, args, fragment, null);
                }
                LoaderOwner owner = (LoaderOwner) this.target;
                BaseLoader loader = entry.loader;
                LoaderResultObserver observer = new LoaderResultObserver(loader, fragment);
                entry.observe(owner, observer);
                LoaderResultObserver previous = entry.observer;
                if (previous != null) {
                    entry.removeObserver(previous);
                }
                entry.owner = owner;
                entry.observer = observer;
                return loader;
            }
            Errors.illegalState("initLoader must be called on the main thread");
            return null;
        }
        Errors.illegalState("Called while creating a loader");
        return null;
    }

    public void invalidateSpanIndexCache() {
        ((SparseIntArray) target).clear();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        switch (kind) {
            case 0: {
                AbsSeekBar seekBar = (AbsSeekBar) this.target;
                StyledAttributes values = StyledAttributes.obtain(seekBar.getContext(), attrs, ATTRS_INDETERMINATE_PROGRESS, defStyleAttr);
                Drawable indeterminate = values.getDrawable(0);
                if (indeterminate != null) {
                    if (indeterminate instanceof AnimationDrawable) {
                        AnimationDrawable source = (AnimationDrawable) indeterminate;
                        int numberOfFrames = source.getNumberOfFrames();
                        AnimationDrawable frames = new AnimationDrawable();
                        frames.setOneShot(source.isOneShot());
                        for (int index = 0; index < numberOfFrames; index++) {
                            Drawable frame = tileify(source.getFrame(index), true);
                            frame.setLevel(10000);
                            frames.addFrame(frame, source.getDuration(index));
                        }
                        frames.setLevel(10000);
                        indeterminate = frames;
                    }
                    seekBar.setIndeterminateDrawable(indeterminate);
                }
                Drawable progress = values.getDrawable(1);
                if (progress != null) {
                    seekBar.setProgressDrawable(tileify(progress, false));
                }
                values.recycle();
                return;
            }
            default: {
                TypedArray array = ((EditText) this.target).getContext().obtainStyledAttributes(attrs, AppCompatStyleables.textView, defStyleAttr, 0);
                boolean enabled;
                try {
                    enabled = array.hasValue(14) ? array.getBoolean(14, true) : true;
                } finally {
                    array.recycle();
                }
                setEnabled(enabled);
                return;
            }
        }
    }

    public void offsetForAddition(int position, int count) {
        int[] data = (int[]) this.target;
        if (data != null && position < data.length) {
            int end = position + count;
            ensureSize(end);
            int[] grown = (int[]) this.target;
            System.arraycopy(grown, position, grown, end, grown.length - position - count);
            Arrays.fill((int[]) this.target, position, end, -1);
            List items = (ArrayList) this.state;
            if (items != null) {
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

    public void offsetForRemoval(int position, int count) {
        int[] data = (int[]) this.target;
        if (data != null && position < data.length) {
            int end = position + count;
            ensureSize(end);
            int[] grown = (int[]) this.target;
            System.arraycopy(grown, end, grown, position, grown.length - position - count);
            int[] current = (int[]) this.target;
            Arrays.fill(current, current.length - count, current.length, -1);
            List items = (ArrayList) this.state;
            if (items != null) {
                for (int index = items.size() - 1; index >= 0; index--) {
                    SpanItem item = (SpanItem) ((ArrayList) this.state).get(index);
                    int itemPosition = item.position;
                    if (itemPosition >= position) {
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

    public WrappedInputConnection createInputConnection(InputConnection connection, EditorInfo info) {
        CompatProvider provider = (CompatProvider) this.state;
        if (connection == null) {
            return null;
        }
        ChessUiHelper helper = (ChessUiHelper) provider.delegate;
        if (!(connection instanceof WrappedInputConnection)) {
            connection = new WrappedInputConnection((EditText) helper.target, connection, info);
        }
        return (WrappedInputConnection) connection;
    }

    public void onDestroyActionMode(ActionModeBase mode) {
        ModeCallbackAdapter adapter = (ModeCallbackAdapter) this.target;
        ((ActionMode.Callback) adapter.callback).onDestroyActionMode(adapter.wrap(mode));
        DelegateImpl delegate = (DelegateImpl) this.state;
        if (delegate.actionModePopup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showActionModePopup);
        }
        if (delegate.actionModeView != null) {
            PropertyAnimator running = delegate.fadeAnimator;
            if (running != null) {
                running.cancel();
            }
            PropertyAnimator fade = ViewUtils.animate(delegate.actionModeView);
            fade.alpha(0.0F);
            delegate.fadeAnimator = fade;
            fade.setListener(new AnimatorListenerImpl(this, (byte) 2));
        }
        delegate.actionMode = null;
        ViewGroup subDecor = delegate.subDecor;
        WeakHashMap animators = ViewUtils.animators;
        InsetsCompat.requestApplyInsets(subDecor);
        delegate.onActionModeFinished();
    }

    public void openAnnotationEditor() {
        HostActivity activity = (HostActivity) this.state;
        AnnotationEditorFragment editor = Fragments.findAnnotationEditor(activity);
        GameListFragment gameList = Fragments.findGameList(activity);
        if (CommonUtils.isDualPane(activity) && editor != null && gameList != null) {
            editor.refresh();
            FragmentHostManager manager = activity.fragmentManager();
            FragmentTransactionRecord transaction = new FragmentTransactionRecord(manager);
            transaction.hide(gameList);
            transaction.show(editor);
            transaction.commit();
            return;
        }
        activity.startActivityForResult(new Intent(activity, AnnotationEditorActivity.class), 19);
    }

    public void openPositionEditor(boolean eboard) {
        HostActivity activity = (HostActivity) this.state;
        Optional game = ((PgnViewerApplication) target).getGame();
        if (game.isPresent()) {
            FragmentBase fragment;
            IPositionEditorFragment editor;
            if (eboard) {
                EboardPositionEditorFragment found = (EboardPositionEditorFragment) activity.fragmentManager().findFragmentById(R.id.position_editor);
                fragment = found;
                editor = found;
            } else {
                PositionEditorFragment found = (PositionEditorFragment) activity.fragmentManager().findFragmentById(R.id.position_editor);
                fragment = found;
                editor = found;
            }
            String fen;
            if (((ChessGame) game.get()).getStartFen().isPresent()) {
                fen = (String) ((ChessGame) game.get()).getStartFen().get();
            } else {
                fen = new ChessPosition().toFen();
            }
            if (fragment != null) {
                editor.setFen(fen);
                FragmentHostManager manager = activity.fragmentManager();
                FragmentTransactionRecord transaction = new FragmentTransactionRecord(manager);
                transaction.show(fragment);
                transaction.commit();
                return;
            }
            Intent intent;
            if (eboard) {
                intent = new Intent(activity, EboardPositionEditorActivity.class);
            } else {
                intent = new Intent(activity, PositionEditorActivity.class);
            }
            intent.putExtra("com.example.pgnviewer.fen", fen);
            activity.startActivityForResult(intent, 18);
        }
    }

    public boolean onPrepareActionMode(ActionModeBase mode, Menu menu) {
        ViewGroup subDecor = ((DelegateImpl) state).subDecor;
        WeakHashMap animators = ViewUtils.animators;
        InsetsCompat.requestApplyInsets(subDecor);
        ModeCallbackAdapter adapter = (ModeCallbackAdapter) this.target;
        ActionMode.Callback callback = (ActionMode.Callback) adapter.callback;
        WrappedActionMode wrapped = adapter.wrap(mode);
        SimpleMap menus = (SimpleMap) adapter.menus;
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new WrappedMenu((Context) adapter.context, (MenuImpl) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrapped, wrappedMenu);
    }

    public void onTypefaceResult(FontResult result) {
        Handler handler = (Handler) this.state;
        FontCallback callback = (FontCallback) this.target;
        int code = result.result;
        if (code == 0) {
            Typeface typeface = result.typeface;
            handler.post(new TypefaceTask(callback, typeface, (byte) 4, false));
            return;
        }
        handler.post(new ResultTask(callback, code, (byte) 1));
    }

    public void parseConstraintSet(Context context, XmlResourceParser parser) {
        ConstraintSetCompat set = new ConstraintSetCompat();
        int attributeCount = parser.getAttributeCount();
        for (int index = 0; index < attributeCount; index++) {
            if ("".equals(parser.getAttributeName(index))) {
                String attributeValue = parser.getAttributeValue(index);
                int identifier;
                if (attributeValue.contains("/")) {
                    String name = attributeValue.substring(attributeValue.indexOf('/') + 1);
                    identifier = context.getResources().getIdentifier(name, "", context.getPackageName());
                } else {
                    identifier = -1;
                }
                if (identifier == -1) {
                    if (attributeValue.length() > 1) {
                        identifier = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                try {
                    int eventType = parser.getEventType();
                    ConstraintEntry constraint = null;
                    // 0 start document, 1 end document, 2 start tag, 3 end tag
                    for (; eventType != 1; eventType = parser.next()) {
                        if (eventType != 0) {
                            if (eventType != 2) {
                                if (eventType == 3) {
                                    String name = parser.getName();
                                    if ("ConstraintSet".equals(name)) {
                                        break;
                                    }
                                    if (name.equalsIgnoreCase("Constraint")) {
                                        set.constraints.put(constraint.viewId, constraint);
                                        constraint = null;
                                    }
                                }
                            } else {
                                switch (parser.getName()) {
                                    case "Layout":
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.getLineNumber());
                                        }
                                        constraint.layout.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "Motion":
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.getLineNumber());
                                        }
                                        constraint.motion.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "PropertySet":
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.getLineNumber());
                                        }
                                        constraint.propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "Transform":
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.getLineNumber());
                                        }
                                        constraint.transform.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    case "Guideline":
                                        constraint = ConstraintSetCompat.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        constraint.layout.isGuideline = true;
                                        break;
                                    case "Barrier":
                                        constraint = ConstraintSetCompat.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        constraint.layout.helperType = 1;
                                        break;
                                    case "CustomAttribute":
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint "
                                                    + parser.getLineNumber());
                                        }
                                        CustomAttributes.parse(context, parser, constraint.customAttributes);
                                        break;
                                    case "Constraint":
                                        constraint = ConstraintSetCompat.fillFromAttributes(context, Xml.asAttributeSet(parser));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            parser.getName();
                        }
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ((SparseArray) state).put(identifier, set);
                return;
            }
        }
    }

    public PgnGameText pasteFromClipboard() {
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        HostActivity activity = (HostActivity) this.state;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        PgnGameText result = null;
        if (clipboard != null && clipboard.hasText()) {
            String text = clipboard.getText().toString().trim().replaceAll("\n\n", "\n").replaceAll("\n\n", "\n");
            try {
                if (new ChessPosition(text).isValid()) {
                    PgnGameText pasted = new PgnGameText(text);
                    pasted.setTag(TagRoster.FEN, text);
                    return pasted;
                }
                CommonUtils.showMessage(activity, new SpannableString(activity.getString(R.string.error_invalid_fen, text)));
                return null;
            } catch (IllegalArgumentException e) {
                // not a position, so the text is parsed as a game
                int mode = application.mode;
                ChessGame game = new PgnParser().parse(text);
                PgnGameText pasted = new PgnGameText(game);
                if (game.hasErrors()) {
                    CommonUtils.showMessage(activity, new SpannableString(activity.getText(R.string.error_paste_clipboard) + ":\n\n" + text));
                } else {
                    Optional current = application.getGame();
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
                            return result;
                        }
                    }
                    result = pasted;
                }
                return result;
            }
        }
        CommonUtils.showMessage(activity, new SpannableString(activity.getText(R.string.error_paste_clipboard_empty)));
        return null;
    }

    public void performAttach() {
        ((StateRegistry) target).performAttach();
    }

    public void performSave(Bundle outBundle) {
        StateRegistry registry = (StateRegistry) this.target;
        kotlin.collections.b.x0();
        Bundle components = DocumentHelper.bundleOf(Arrays.copyOf(new Pair[0], 0));
        Bundle restored = registry.restoredState;
        if (restored != null) {
            components.putAll(restored);
        }
        synchronized (registry.lock) {
            for (Map.Entry entry : (Set<Map.Entry>) registry.providers.entrySet()) {
                String key = (String) entry.getKey();
                Bundle saved = ((StateProvider) entry.getValue()).saveState();
                components.putBundle(key, saved);
            }
        }
        if (!components.isEmpty()) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
        }
    }

    public void registerSavedStateProvider(String key, StateProvider provider) {
        StateRegistry registry = (StateRegistry) this.target;
        synchronized (registry.lock) {
            if (registry.providers.containsKey(key)) {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            }
            registry.providers.put(key, provider);
        }
    }

    public BaseLoader restartLoader(int id, Bundle args, GameListFragment fragment) {
        LoaderViewModelState model = (LoaderViewModelState) this.state;
        boolean creating = model.creatingLoader;
        BaseLoader prior = null;
        if (!creating) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                LoaderEntry entry = (LoaderEntry) CollectionUtils.get(model.loaders, id);
                return createAndInstallLoader(id, args, fragment, entry != null ? entry.destroy(false) : prior);
            }
            Errors.illegalState("restartLoader must be called on the main thread");
            return null;
        }
        Errors.illegalState("Called while creating a loader");
        return null;
    }

    public void importPositionFromOcr() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("application/x-chess-fen");
        HostActivity activity = (HostActivity) this.state;
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivityOptions(null, null, intent, 65536)) {
            if ("com.example.chessocr".equals(info.activityInfo.packageName)) {
                intent.setPackage(info.activityInfo.packageName);
                try {
                    activity.startActivityForResult(intent, 20);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText((PgnViewerApplication) target, "No app available to retrieve a FEN position", 0).show();
                    return;
                }
            }
        }
        CommonUtils.showMessage(activity, new SpannableString(activity.getString(R.string.error_no_chessocr)));
    }

    public void registerRecreator() {
        if (((StateRegistry) target).isAllowingSavingState) {
            RecreationRegistry recreator = (RecreationRegistry) this.state;
            this.state = recreator == null ? new RecreationRegistry(this) : recreator;
            try {
                RecreationHandler.class.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + RecreationHandler.class.getSimpleName()
                        + " must have default constructor in order to be automatically recreated", e);
            }
            RecreationRegistry registry = (RecreationRegistry) this.state;
            if (registry != null) {
                String name = RecreationHandler.class.getName();
                ((LinkedHashSet) registry.classNames).add(name);
            }
            return;
        }
        Errors.illegalState("Can not perform this action after onSaveInstanceState");
    }

    public void saveGame(int action) {
        Activity activity = (HostActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.games != null && application.getGame().isPresent()
                && CommonUtils.canSaveGame(activity, (ChessGame) application.getGame().get())) {
            Intent intent = new Intent(activity, SaveGameActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("com.example.pgnviewer.numberOfGames", application.games.count());
            extras.putInt("com.example.pgnviewer.gameNo", application.gameNo);
            intent.putExtras(extras);
            intent.setAction("" + action);
            activity.startActivityForResult(intent, 9999);
        }
    }

    public void addStateAnimator(ValueAnimator animator) {
        AnimatorEntry entry = new AnimatorEntry((byte) 15);
        animator.addListener((AnimatorStateListener) state);
        ((ArrayList) target).add(entry);
    }

    public void sendGame() {
        Context context = (HostActivity) this.state;
        if (((PgnViewerApplication) target).isProVersion()) {
            shareGameText("text/plain", R.string.menu_send_game);
            return;
        }
        AppUtils.showBuyPro(context, new SpannableString(context.getText(R.string.buy_pro_version_share_game)));
    }

    public void saveToFavorites() {
        HostActivity activity = (HostActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getPgn().isPresent()) {
            String pgn = (String) application.getPgn().get();
            Uri uri = AppUtils.favoritesUri(application);
            DocumentHelper document = CommonUtils.documentFromUri(application, uri);
            if (document.isFile()) {
                AppUtils.saveToUri((PgnViewerApplication) this.target, (HostActivity) this.state, uri, "", pgn, R.string.favorites_saved);
                if (new AppPreferences(application).isAutoSave()) {
                    application.modified = false;
                }
            } else {
                try {
                    CommonUtils.writeText(activity.getContentResolver(), document, pgn);
                    if (new AppPreferences(application).isAutoSave()) {
                        application.modified = false;
                    }
                    Toast.makeText(application, R.string.favorites_saved, 1).show();
                } catch (IOException | SecurityException e) {
                    Toast.makeText(application, "" + e.getLocalizedMessage(), 1).show();
                    return;
                }
            }
            if (Optional.ofNullable(application.currentUri).isPresent() && !AppUtils.isFavoritesOpen(application)) {
                application.games = AppUtils.loadGames(application, activity, (Uri) Optional.ofNullable(application.currentUri).get());
                GameListFragment gameList = Fragments.findGameList(activity);
                if (gameList != null) {
                    gameList.loadUri((Uri) Optional.ofNullable(application.currentUri).get());
                }
                AppUtils.updateTitle(application, activity);
                return;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        EmojiWatcher watcher = (EmojiWatcher) ((ChessUiHelper) ((CompatProvider) this.state).delegate).state;
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                EmojiRegistry registry = EmojiRegistry.getInstance();
                InitCallbackImpl callback = watcher.initCallback;
                CommonUtils.checkNotNull(callback, "initCallback cannot be null");
                ReentrantReadWriteLock lock = registry.lock;
                ((ReadWriteLock) lock).writeLock().lock();
                try {
                    registry.initCallbacks.remove(callback);
                } finally {
                    ((ReadWriteLock) lock).writeLock().unlock();
                }
            }
            watcher.enabled = enabled;
            if (enabled) {
                EmojiWatcher.processText(watcher.editText, EmojiRegistry.getInstance().getLoadState());
            }
        }
    }

    public void clear() {
        int[] data = (int[]) this.target;
        if (data != null) {
            Arrays.fill(data, -1);
        }
        state = null;
    }

    public void sendEboardLog() {
        HostActivity activity = (HostActivity) this.state;
        Optional game = ((PgnViewerApplication) target).getGame();
        if (activity != null && game.isPresent()) {
            ChessGame current = (ChessGame) game.get();
            File file = new File(new File(activity.getCacheDir(), "logs"), "eboard.log");
            if (current != null) {
                if (file.exists()) {
                    ChessGame logged = new PgnParser().parse(new PgnGameText(current).toPgn());
                    logged.removeComments();
                    logged.removeVariations();
                    try (Writer writer = new FileWriter(file, true);
                            BufferedWriter buffered = new BufferedWriter(writer);
                            PrintWriter out = new PrintWriter(buffered)) {
                        out.println(logged.toPgn());
                    } catch (IOException e) {
                        // the log is sent even if the game could not be appended
                    }
                    CommonUtils.sendFile(activity, file, "PGN Master (3.7.2) e-Board log");
                    return;
                }
                Toast.makeText(activity, activity.getString(R.string.no_eboard_log), 0).show();
            }
        }
    }

    @Override
    public void onGameChanged() {}

    public void shareGame() {
        Context context = (HostActivity) this.state;
        if (((PgnViewerApplication) target).isProVersion()) {
            shareGameText("application/x-chess-pgn", R.string.share_game);
            return;
        }
        AppUtils.showBuyPro(context, new SpannableString(context.getText(R.string.buy_pro_version_share_game)));
    }

    public Bundle consumeRestoredStateForKey(String key) {
        StateRegistry registry = (StateRegistry) this.target;
        if (registry.isRestored) {
            Bundle restored = registry.restoredState;
            if (restored == null) {
                return null;
            }
            Bundle result = restored.containsKey(key) ? Fragments.getBundle(key, restored) : null;
            restored.remove(key);
            if (restored.isEmpty()) {
                registry.restoredState = null;
            }
            return result;
        }
        Errors.illegalState("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state");
        return null;
    }

    public void shareGameText(String type, int titleId) {
        Context context = (HostActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getPgn().isPresent()) {
            String pgn = (String) application.getPgn().get();
            String title = context.getText(titleId).toString();
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(type);
            intent.putExtra("android.intent.extra.TEXT", pgn);
            Intent chooser = Intent.createChooser(intent, title);
            if (chooser != null) {
                context.startActivity(chooser);
            }
        }
    }

    @Override
    public void onMove(ChessMove move, int from, int to, boolean flag) {}

    public void sharePosition(File image) {
        Context context = (HostActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getGame().isPresent()) {
            ChessPosition position = ((ChessGame) application.getGame().get()).getCurrentPosition();
            Optional game = application.getGame();
            if (game.isPresent()) {
                Intent intent;
                if (image != null) {
                    PgnGameText pgn = new PgnGameText((ChessGame) game.get());
                    String fen = position.toFen();
                    int sideToMove = position.getSideToMove();
                    String players = pgn.getPlayers();
                    String date = pgn.getDate();
                    Uri uri = FileProvider.c(context, image);
                    intent = null;
                    if (uri != null) {
                        intent = new Intent().setAction("android.intent.action.SEND");
                        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                        intent.addFlags(524288);
                        // unwrap the context to find the calling activity
                        Context current = context;
                        Activity activity;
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
                        String side = sideToMove == 0 ? "White" : "Black";
                        intent.putExtra("android.intent.extra.TEXT",
                                (CharSequence) new StringBuilder(side).append(" to move!\n").append(players).append(", ")
                                .append((Object) CommonUtils.formatDate(date)).append("").append(fen)
                                .append("\n\nSent from Chess PGN Master http://app.example/share").toString());
                        intent.putExtra("android.intent.extra.SUBJECT", "Position from ".concat(players));
                        ArrayList<Uri> streams = new ArrayList<>();
                        streams.add(uri);
                        intent.setType("image/jpeg");
                        if (streams.size() > 1) {
                            intent.setAction("android.intent.action.SEND_MULTIPLE");
                            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", streams);
                            CommonUtils.migrateStreamsToClipData(intent, streams);
                        } else {
                            intent.setAction("android.intent.action.SEND");
                            if (!streams.isEmpty()) {
                                intent.putExtra("android.intent.extra.STREAM", (Parcelable) streams.get(0));
                                CommonUtils.migrateStreamsToClipData(intent, streams);
                            } else {
                                intent.removeExtra("android.intent.extra.STREAM");
                                intent.setClipData(null);
                                intent.setFlags(intent.getFlags() & ~1);
                            }
                        }
                    }
                } else {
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

    public void copyGameToClipboard() {
        Context context = (HostActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.isProVersion()) {
            if (application.getPgn().isPresent()) {
                String pgn = (String) application.getPgn().get();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("", pgn));
                    if (Build.VERSION.SDK_INT <= 32) {
                        Toast.makeText(context, R.string.clipboard_game_copied, 0).show();
                    }
                }
            }
            return;
        }
        AppUtils.showBuyPro(context, new SpannableString(context.getText(R.string.buy_pro_version_share_game)));
    }

    public void sharePositionImage() {
        HostActivity activity = (HostActivity) this.state;
        GameViewerFragment viewer = Fragments.findGameViewer(activity);
        if (viewer != null) {
            Board board = viewer.board;
            if (board != null) {
                try {
                    File file = createTempImageFile();
                    board.saveImage(file);
                    sharePosition(file);
                    return;
                } catch (IOException e) {
                    CommonUtils.showMessage(activity, new SpannableString("Error creating temporary file. " + e.getMessage()));
                    Log.e("", "unable to create temp file", e);
                    return;
                }
            }
        }
    }

    @Override
    public Object getResult() {
        return (SpanBuilder) target;
    }

    public void copyPositionToClipboard() {
        Context context = (HostActivity) this.state;
        PgnViewerApplication application = (PgnViewerApplication) this.target;
        if (application.getGame().isPresent()) {
            String fen = ((ChessGame) application.getGame().get()).getCurrentPosition().toFen();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", fen));
                if (Build.VERSION.SDK_INT <= 32) {
                    Toast.makeText(context, R.string.clipboard_position_copied, 0).show();
                }
            }
        }
    }

    public void openPreferences() {
        Context context = (HostActivity) this.state;
        Intent intent = new Intent(context, PgnViewerPreferencesActivity.class);
        if (CommonUtils.isLargeScreen(context)) {
            intent.putExtra("com.example.pgnviewer.preferencesResourceId", R.xml.preferences_largescreen);
        } else {
            intent.putExtra("com.example.pgnviewer.preferencesResourceId", R.xml.preferences);
        }
        context.startActivity(intent);
    }

    @Override
    public void onNavigation(int type) {
        if (type == 0) {
            // remember every move after the first one
            ArrayList moves = ((ChessGame) state).getMoves();
            int size = moves.size();
            int count = 0;
            int index = 0;
            while (index < size) {
                Object item = moves.get(index);
                index++;
                ChessMove move = (ChessMove) item;
                if (count > 0) {
                    ((Stack) target).push(move.hashCode());
                }
                count++;
            }
        }
    }

    public Drawable tileify(Drawable drawable, boolean clip) {
        if (drawable instanceof TintWrappedDrawable) {
            TintWrappedDrawable wrapped = (TintWrappedDrawable) drawable;
            Drawable inner = wrapped.drawable;
            if (inner != null) {
                wrapped.setDrawable(tileify(inner, clip));
                return drawable;
            }
        } else {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) drawable;
                int numberOfLayers = layers.getNumberOfLayers();
                Drawable[] drawables = new Drawable[numberOfLayers];
                for (int index = 0; index < numberOfLayers; index++) {
                    int id = layers.getId(index);
                    drawables[index] = tileify(layers.getDrawable(index),
                            id == android.R.id.progress || id == android.R.id.secondaryProgress);
                }
                LayerDrawable result = new LayerDrawable(drawables);
                for (int index = 0; index < numberOfLayers; index++) {
                    result.setId(index, layers.getId(index));
                    if (Build.VERSION.SDK_INT >= 23) {
                        LayerCompat.copyLayerProperties(layers, result, index);
                    }
                }
                return result;
            }
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if ((Bitmap) state == null) {
                    state = bitmap;
                }
                float[] radii = {5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
                RoundRectShape shape = new RoundRectShape(radii, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
                Shader.TileMode repeat = Shader.TileMode.REPEAT;
                Shader.TileMode clamp = Shader.TileMode.CLAMP;
                BitmapShader shader = new BitmapShader(bitmap, repeat, clamp);
                shapeDrawable.getPaint().setShader(shader);
                shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
                if (clip) {
                    return new ClipDrawable(shapeDrawable, 3, 1);
                }
                return shapeDrawable;
            }
        }
        return drawable;
    }

    public BaseLoader createAndInstallLoader(int id, Bundle args, GameListFragment fragment, BaseLoader prior) {
        LoaderViewModelState model = (LoaderViewModelState) this.state;
        LoaderEntry entry;
        try {
            model.creatingLoader = true;
            BaseLoader created = fragment.onCreateLoader(id, args);
            if (created.getClass().isMemberClass() && !Modifier.isStatic(created.getClass().getModifiers())) {
                throw new IllegalArgumentException("Object returned from onCreateLoader must not be a non-static inner member class: "
                        + created);
            }
            entry = new LoaderEntry(id, args, created, prior);
            model.loaders.put(id, entry);
        } finally {
            model.creatingLoader = false;
        }
        LoaderOwner owner = (LoaderOwner) this.target;
        BaseLoader loader = entry.loader;
        LoaderResultObserver observer = new LoaderResultObserver(loader, fragment);
        entry.observe(owner, observer);
        LoaderResultObserver previous = entry.observer;
        if (previous != null) {
            entry.removeObserver(previous);
        }
        entry.owner = owner;
        entry.observer = observer;
        return loader;
    }

    public void destroyLoader(int id) {
        LoaderViewModelState model = (LoaderViewModelState) this.state;
        IntObjectMap loaders = model.loaders;
        if (!model.creatingLoader) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                LoaderEntry entry = (LoaderEntry) CollectionUtils.get(loaders, id);
                if (entry != null) {
                    entry.destroy(true);
                    int[] keys = loaders.keys;
                    int index = CollectionUtils.binarySearch(loaders.size, id, keys);
                    if (index >= 0) {
                        Object[] values = loaders.values;
                        Object value = values[index];
                        Object deleted = CollectionUtils.DELETED;
                        if (value != deleted) {
                            values[index] = deleted;
                            loaders.garbage = true;
                        }
                    }
                }
                return;
            }
            Errors.illegalState("destroyLoader must be called on the main thread");
            return;
        }
        Errors.illegalState("Called while creating a loader");
    }

    @Override
    public boolean handleEmoji(CharSequence text, int start, int end, EmojiInfo info) {
        if ((info.flags & 4) > 0) {
            return true;
        }
        if ((SpanBuilder) target == null) {
            target = new SpanBuilder(text instanceof Spannable ? (Spannable) text : new SpannableString(text));
        }
        EmojiSpanImpl span = new EmojiSpanImpl(info);
        ((SpanBuilder) target).setSpan(span, start, end, 33);
        return true;
    }

    public void dispatchOnFragmentActivityCreated(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentActivityCreated(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentAttached(FragmentBase fragment, boolean onlyRecursive) {
        FragmentHostManager manager = (FragmentHostManager) this.target;
        HostActivity activity = manager.host.activity;
        FragmentBase parent = manager.parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentAttached(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentCreated(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentCreated(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentDestroyed(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentDestroyed(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentDetached(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentDetached(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentPaused(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentPaused(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentPreAttached(FragmentBase fragment, boolean onlyRecursive) {
        FragmentHostManager manager = (FragmentHostManager) this.target;
        HostActivity activity = manager.host.activity;
        FragmentBase parent = manager.parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentPreAttached(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentPreCreated(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentPreCreated(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return (String) state;
            case 21: {
                StringBuilder builder = new StringBuilder(128);
                builder.append("LoaderManager{");
                builder.append(Integer.toHexString(System.identityHashCode(this)));
                builder.append("");
                CollectionUtils.appendClassTag((LoaderOwner) target, builder);
                return builder.append("}}").toString();
            }
            default:
                return super.toString();
        }
    }

    public void dispatchOnFragmentResumed(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentResumed(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentSaveInstanceState(FragmentBase fragment, Bundle outState, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentSaveInstanceState(fragment, outState, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentStarted(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentStarted(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentStopped(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentStopped(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentViewCreated(FragmentBase fragment, View view, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentViewCreated(fragment, view, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public void dispatchOnFragmentViewDestroyed(FragmentBase fragment, boolean onlyRecursive) {
        FragmentBase parent = ((FragmentHostManager) target).parent;
        if (parent != null) {
            parent.getParentManager().lifecycleDispatcher.dispatchOnFragmentViewDestroyed(fragment, true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) state).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            Errors.fail();
        }
    }

    public ChessUiHelper(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    public ChessUiHelper(Object target, Object state, byte kind) {
        this.kind = kind;
        this.target = target;
        this.state = state;
    }

    public ChessUiHelper(Object state, Object target, byte kind, boolean swapped) {
        this.kind = kind;
        this.state = state;
        this.target = target;
    }

    public ChessUiHelper(StyleFactory factory) {
        this.kind = 12;
        this.target = new int[]{Color.rgb(187, 222, 251), Color.rgb(225, 190, 250), Color.rgb(204, 255, 204),
                Color.rgb(255, 255, 204), Color.rgb(178, 250, 234)};
        this.state = new int[]{Color.rgb(13, 71, 161), Color.rgb(100, 58, 144), Color.rgb(0, 102, 51), Color.rgb(153, 102, 0),
                Color.rgb(0, 124, 145)};
    }

    public ChessUiHelper(StateRegistry registry) {
        this.kind = 26;
        this.target = registry;
        this.state = new ChessUiHelper(registry, (byte) 25);
    }

    public ChessUiHelper(FragmentHostManager manager) {
        this.kind = 18;
        this.target = manager;
        this.state = new CopyOnWriteArrayList<>();
    }

    public ChessUiHelper(LoaderOwner owner, ModelStore store) {
        this.kind = 21;
        this.target = owner;
        this.state = (LoaderViewModelState) new CompatProvider(store, LoaderViewModelState.FACTORY).get(LoaderViewModelState.class);
    }

    public ChessUiHelper(EditText editText, byte kind) {
        this.kind = kind;
        switch (kind) {
            case 14: {
                this.target = editText;
                EmojiWatcher watcher = new EmojiWatcher(editText);
                this.state = watcher;
                editText.addTextChangedListener(watcher);
                if (EditableFactoryImpl.instance == null) {
                    synchronized (EditableFactoryImpl.LOCK) {
                        if (EditableFactoryImpl.instance == null) {
                            EditableFactoryImpl factory = new EditableFactoryImpl();
                            try {
                                EditableFactoryImpl.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                        EditableFactoryImpl.class.getClassLoader());
                            } catch (Throwable e) {
                                // the watcher class is optional
                            }
                            EditableFactoryImpl.instance = factory;
                        }
                    }
                }
                editText.setEditableFactory(EditableFactoryImpl.instance);
                return;
            }
            default:
                this.target = editText;
                this.state = new CompatProvider(editText);
                return;
        }
    }

    public ChessUiHelper(HostActivity activity) {
        this.kind = (byte) 23;
        this.state = activity;
        this.target = (PgnViewerApplication) activity.getApplicationContext();
    }

    public ChessUiHelper(byte kind, boolean unused) {
        this.kind = kind;
    }

    public ChessUiHelper(Animation animation) {
        this.kind = (byte) 17;
        this.target = animation;
        this.state = null;
    }

    public ChessUiHelper(Animator animator) {
        this.kind = 17;
        this.target = null;
        AnimatorSet set = new AnimatorSet();
        this.state = set;
        set.play(animator);
    }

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

    public ChessUiHelper(int startColor, int endColor) {
        this.kind = (byte) 19;
        this.target = new int[]{startColor, endColor};
        this.state = new float[]{0.0F, 1.0F};
    }

    public ChessUiHelper(int startColor, int centerColor, int endColor) {
        this.kind = (byte) 19;
        this.target = new int[]{startColor, centerColor, endColor};
        this.state = new float[]{0.0F, 0.5F, 1.0F};
    }

    public ChessUiHelper(EntryRegistry registry, EntryKey key) {
        this.kind = (byte) 3;
        this.state = registry;
        RegistryEntry entry = (RegistryEntry) registry.entries.get(key);
        this.target = entry;
        if (entry == null) {
            entry = new RegistryEntry(key);
            this.target = entry;
            registry.entries.put(key, entry);
            registry.entryList.add(entry);
        }
    }

    public ChessUiHelper(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 20:
                this.target = new SparseIntArray();
                this.state = new SparseIntArray();
                return;
            case 29:
                this.target = new ArrayList<>();
                this.state = new AnimatorStateListener();
                return;
            default:
                this.target = new Rect();
                this.state = new Rect();
                return;
        }
    }
}
