/*
 * Holds one object in value and a byte code in type that says what that object is. Each
 * constructor sets the pair, and most methods cast value to the one kind they work on, so a call
 * on a holder of another kind throws ClassCastException. The kinds include a position-to-text
 * table read from a binary stream and shared through loadInstance, a set of recorded squares that
 * resolveMove turns into a placed piece, and a color-preview row for a BoardPreference. Others are
 * ContentInfo and its Builder, a DrawerLayout, an AppBarLayout or CoordinatorLayout for window
 * insets, menu presenters and handlers, an emoji loader and a DialogFragment observer. All state
 * lives in value, apart from the static instance that holds the table from the first loadInstance
 * call.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import android.view.Menu;
import android.view.inputmethod.InputContentInfo;

import androidx.activity.ComponentActivity;
import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiMetadata;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.preference.BoardPreference;
import com.talviro.pgnviewer.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ContentHolder implements MenuPresenter.Callback, MenuBuilder.Callback, OnApplyWindowInsetsListener, MenuItemHoverListener, AccessibilityViewCommand, Observer, EmojiCompat.MetadataRepoLoader {
    /**
     * Set by loadInanceloadInstance under a lock on the class; volatile, so a thread that sees it
     * non-null also sees the map the constructor filled in.
     */
    public static volatile ContentHolder instance;
    /**
     * Two shared holders made through the flag constructor, so their value is null; only their
     * type codes, 1 and 2, tell them apart.
     */
    public static final ContentHolder TYPE_ONE = new ContentHolder((byte) 1, false);
    public static final ContentHolder TYPE_TWO = new ContentHolder((byte) 2, false);
    /**
     * The CreationExtras key under which ViewModelProvider passes the key of the view model being
     * created to its factory.
     */
    public static final CreationExtras.Key TYPE_TWENTY_TWO = ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY;
    /**
     * Set once by the constructor. toString and onApplyWindowInsets branch on it, and every other
     * method relies on the caller using it only on a holder of the matching kind.
     */
    public final byte type;
    /**
     * Public and not final, so it can be replaced after construction; what it must hold depends on
     * type.
     */
    public Object value;

    /**
     * Code 11 gives the empty square set that resolveMove uses, 28 an access-ordered map, and any
     * other code the platform node provider of a fresh AccessibilityNodeProviderCompat.
     */
    public ContentHolder(byte typeCode) {
        this.type = typeCode;
        switch (typeCode) {
            case 11:
                this.value = new HashSet<>();
                return;
            case 28:
                // Initial capacity 0, load factor 0.75 and access order true: get and put move an
                // entry to the end, so iteration runs from least to most recently used.
                this.value = new LinkedHashMap<>(0, 0.75f, true);
                return;
            default:
                int sdkInt = Build.VERSION.SDK_INT;
                // AccessibilityNodeProviderCompat picks its Api19/Api26 platform provider itself.
                if (sdkInt >= 26) {
                    this.value = new AccessibilityNodeProviderCompat().getProvider();
                } else {
                    this.value = new AccessibilityNodeProviderCompat().getProvider();
                }
                return;
        }
    }

    /**
     * value is left null; the boolean only selects this overload.
     */
    public ContentHolder(byte typeCode, boolean unusedFlag) {
        this.type = typeCode;
    }

    public ContentHolder(Object initialValue, byte typeCode) {
        this.type = typeCode;
        this.value = initialValue;
    }

    /**
     * Type 24, used by appendLine. A missing direct parent directory is created with mkdir, which
     * makes only that one level and not any missing ancestors.
     */
    public ContentHolder(File file) {
        this.type = (byte) 24;
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }
        this.value = file;
    }

    public ContentHolder(Context context) {
        this.type = (byte) 20;
        // Keeps the application context rather than the one passed in, so a holder made from an
        // Activity does not keep that Activity alive; load later passes it to
        // DefaultEmojiCompatConfig.create.
        this.value = context.getApplicationContext();
    }

    public ContentHolder(EditText editText) {
        this.type = (byte) 21;
        this.value = new ChessUiHelper(editText, (byte) 14);
    }

    public ContentHolder(TextView textView) {
        this.type = (byte) 23;
        this.value = new EmojiTextViewHelper(textView);
    }

    public ContentHolder(ContentInfo contentInfo) {
        this.type = (byte) 16;
        // Calling getClass() on a null argument throws NullPointerException, so null is rejected
        // before it is stored for getClip, getFlags, getSource and getWrapped.
        contentInfo.getClass();
        this.value = contentInfo;
    }

    public ContentHolder(ClipData clipData, int source) {
        this.type = (byte) 15;
        // Type 15: a ContentInfo.Builder that setLinkUri, setExtras and setFlags fill in and that
        // build turns into a ContentInfoCompat. ContentInfo is a platform class from API 31.
        this.value = new ContentInfo.Builder(clipData, source);
    }

    public ContentHolder(Uri contentUri, ClipDescription clipDescription, Uri linkUri) {
        this.type = (byte) 27;
        int sdkInt = Build.VERSION.SDK_INT;
        // The platform InputContentInfo exists from API 25; older devices get the compat class,
        // built from the same three arguments.
        if (sdkInt >= 25) {
            this.value = new InputContentInfo(contentUri, clipDescription, linkUri);
        } else {
            this.value = new InputContentInfoCompat(contentUri, clipDescription, linkUri);
        }
    }

    /**
     * Builds the shared table from the first stream passed in. On later calls the stream is not
     * read, only closed, and the existing table is returned. The null check runs outside and again
     * inside the lock, so threads racing on the first call build the table only once.
     */
    public static ContentHolder loadInstance(InputStream stream) {
        if (instance == null) {
            synchronized (ContentHolder.class) {
                if (instance == null) {
                    instance = new ContentHolder(stream);
                }
            }
        }
        // Closed whether or not it was read. When it was read, the constructor's
        // try-with-resources has already closed it, and a second close has no effect under the
        // Closeable contract.
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        return instance;
    }

    /**
     * Fills columns startX to stopX and rows 0 to 199 of bitmap with one color. The row
     * constructor passes 0 to 199 for the left half and 200 to 399 for the right half of a 400 by
     * 200 bitmap. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public static void drawColorBar(String colorString, Bitmap bitmap, int startX, int stopX) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(colorString));
        paint.setStyle(Paint.Style.FILL);
        new Canvas(bitmap).drawRect(startX, 0.0f, stopX, 199.0f, paint);
    }

    /**
     * Returns -1 when piece is 1 on an index above 55, or 129 on an index below 8. Otherwise
     * piece comes back unchanged. normalize(60, 1) gives -1; normalize(40, 1) gives 1.
     */
    public static int normalize(int targetIndex, int piece) {
        if ((piece == 1 && targetIndex > 55) || (piece == 129 && targetIndex < 8)) {
            return -1;
        }
        return piece;
    }

    /**
     * Type 0: reads records until the data runs out and keys each description by its
     * ChessPosition. A record is eight ints and a hash int for the position, an int length, then
     * that many bytes, with every int big-endian as DataInputStream reads it. A record with a
     * 3-byte description takes 32+4+4+3 = 43 bytes.
     */
    public ContentHolder(InputStream in)
    {
        this.type = (byte) 0;
        HashMap<ChessPosition, String> map = (HashMap<ChessPosition, String>) new HashMap();
        this.value = map;
        try {
            // Closing the DataInputStream also closes the BufferedInputStream and the stream that
            // was passed in.
            try (DataInputStream dataIn = new DataInputStream(new BufferedInputStream(in))) {
                while (true) {
                    // each record: 8 ints, one more int, then a length-prefixed byte string
                    int[] squares = new int[8];
                    for (int i = 0; i < 8; i++) {
                        squares[i] = dataIn.readInt();
                    }
                    int hash = dataIn.readInt();
                    ChessPosition pos = new ChessPosition(squares, hash);
                    int len = dataIn.readInt();
                    byte[] buf = new byte[len];
                    for (int i = 0; i < len; i++) {
                        buf[i] = dataIn.readByte();
                    }
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String desc = new String(buf);
                    // A later record with an equal position replaces the earlier one, going by
                    // ChessPosition's equals and hashCode.
                    map.put(pos, desc);
                }
            }
        } catch (EOFException ignored) {
            // end of data reached
        } catch (IllegalArgumentException | IOException e) {
            Log.e("PGN", "Error reading eco.bin", e);
        }
    }

    /**
     * Type 3: a ViewModelProvider over the given store and factory with empty creation extras.
     * getClass() rejects a null store with NullPointerException before the provider is made.
     */
    public ContentHolder(ViewModelStore viewModelStore, ViewModelProvider.Factory factory)
    {
        this.type = 3;
        viewModelStore.getClass();
        CreationExtras.Empty extras = CreationExtras.Empty.INSTANCE;
        extras.getClass();
        this.value = new ViewModelProvider(viewModelStore, factory, extras);
   }

   /**
    * Type 10: fills one row of a color list for preference. The entry value at index holds two
    * specs separated by a space, and each spec is either a '#' color or a drawable name. The first
    * spec paints the left half of the preview and the second the right half. For "#FFFFFF wood",
    * the left half is filled white and the right half is painted with the drawable named wood.
    */
   public ContentHolder(BoardPreference preference, View view, int index) {
        this.type = (byte) 10;
        // Must be stored before drawDrawable runs, because drawDrawable reads the preference back
        // from value.
        this.value = preference;
        ImageView imageView = (ImageView) view.findViewById(R.id.colors_list_view_row_image_view);
        RadioButton button = (RadioButton) view.findViewById(R.id.colors_list_view_row_radio_button);
        // The button's id becomes the entry index, so a listener can tell which entry the button
        // stands for.
        button.setId(index);
        if (index == preference.selectedIndex) {
            button.setChecked(true);
        }
        String[] tokens = ((String) preference.getEntryValues()[index]).split(" ");
        String leftSpec = tokens[0];
        String rightSpec = tokens[1];
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        if (leftSpec.startsWith("#")) {
            drawColorBar(leftSpec, bitmap, 0, 199);
        } else {
            drawDrawable(leftSpec, bitmap, 0, 199);
        }
        if (rightSpec.startsWith("#")) {
            drawColorBar(rightSpec, bitmap, 200, 399);
        } else {
            drawDrawable(rightSpec, bitmap, 200, 399);
        }
        imageView.setImageBitmap(bitmap);
        // Added to the preference's list of buttons; the change listener receives this holder
        // together with code 0.
        preference.radioButtons.add(button);
        button.setOnCheckedChangeListener(new RadioCheckedListener(this, (byte) 0));
   }

   public ViewModel getViewModel(Class modelClass) {
        // The key ("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonical name) and the
        // local/anonymous class check are ViewModelProvider.get's own.
        return ((ViewModelProvider) this.value).get(modelClass);
   }

   /**
    * Type 24. Appends line and a line separator to the file, opening and closing it on every call.
    * Any IOException, including failure to open the file, is swallowed.
    */
   public void appendLine(String line) {
        FileWriter writer;
        // On success, the PrintWriter, BufferedWriter and FileWriter are closed in that order.
        // After a failure, each catch below closes its own layer again, adds any close error to
        // the first error as suppressed, and rethrows. An IOException ends in the outer catch, and
        // any other throwable leaves the method.
        try {
            writer = new FileWriter((File) this.value, true);
            try {
                BufferedWriter buffered = new BufferedWriter(writer);
                try {
                    PrintWriter printWriter = new PrintWriter(buffered);
                    try {
                        printWriter.println(line);
                        printWriter.close();
                        buffered.close();
                        writer.close();
                    } catch (Throwable error) {
                        try {
                            printWriter.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                } catch (Throwable bufferedError) {
                    try {
                        buffered.close();
                    } catch (Throwable closeError) {
                        bufferedError.addSuppressed(closeError);
                    }
                    throw bufferedError;
                }
            } catch (Throwable writerError) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Throwable closeError) {
                        writerError.addSuppressed(closeError);
                    }
                }
                throw writerError;
            }
        } catch (IOException ignored) {
            // write errors are ignored
        }
   }

   /**
    * value must be the ComponentActivity; invalidateMenu makes it rebuild its options menu.
    */
   public void refresh() {
        ((ComponentActivity) this.value).invalidateMenu();
   }

   public boolean onPerformAction(int action, int action_flags, Bundle bundle) {
        return false;
   }

   /**
    * Type 11: value is the set of recorded squares, each stored with the piece code squares held
    * there when it was recorded. With isDrop true, squares[targetIndex] is recorded and 0
    * returned. With isDrop false, the piece for targetIndex is chosen from the set and returned
    * through normalize, or -1 when none can be chosen. One record gives its piece, and two records
    * whose codes lie on opposite sides of 7 are tested against chessPosition. With three records,
    * the one on targetIndex is preferred.
    */
   public int resolveMove(ChessPosition chessPosition, int[] squares, int targetIndex, boolean isDrop) {
        if (isDrop) {
            int piece = squares[targetIndex];
            // An empty square, code 0, is recorded as -1, so choosing that record later returns
            // -1.
            if (piece == 0) {
                piece = -1;
            }
            ((HashSet) this.value).add(new SquarePiece(targetIndex, piece));
            return 0;
        } else if (!((HashSet) this.value).isEmpty()) {
            // A single record is taken and the set cleared. With code 1 recorded and targetIndex
            // 60, normalize turns the result into -1.
            if (((HashSet) this.value).size() == 1) {
                int piece = ((SquarePiece) ((HashSet) this.value).toArray()[0]).piece;
                ((HashSet) this.value).clear();
                return normalize(targetIndex, piece);
            } else if (((HashSet) this.value).size() == 2 && (((SquarePiece) ((HashSet) this.value).toArray()[0]).piece < 7) != (((SquarePiece) ((HashSet) this.value).toArray()[1]).piece < 7)) {
                Iterator it = ((HashSet) this.value).iterator();
                int result = -1;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    SquarePiece entry = (SquarePiece) it.next();
                    PgnBuilder generator = new PgnBuilder(squares);
                    // First pass: each recorded piece is put on targetIndex of a PgnBuilder made
                    // from squares. Code 1 is shown as 5 when targetIndex is above 55, and 129 as
                    // 133 when it is below 8. The first board that matches chessPosition wins and
                    // clears the whole set. The result keeps the recorded code, so in those two
                    // cases normalize returns -1. HashSet order decides which record is tried
                    // first.
                    generator.setSquare(targetIndex, (entry.piece == 1 && targetIndex > 55) ? 5 : (entry.piece == 129 && targetIndex < 8) ? 133 : entry.piece, squares);
                    if (generator.matchesBoard(chessPosition)) {
                        result = entry.piece;
                        ((HashSet) this.value).clear();
                        break;
                    }
                }
                // Second pass, only when the first found no match: pieces are tried unchanged, and
                // a match removes just that record, leaving the other one in the set.
                if (result == -1) {
                    Iterator secondPassIt = ((HashSet) this.value).iterator();
                    while (true) {
                        if (!secondPassIt.hasNext()) {
                            break;
                        }
                        SquarePiece entry = (SquarePiece) secondPassIt.next();
                        PgnBuilder generator = new PgnBuilder(squares);
                        generator.setSquare(targetIndex, entry.piece, squares);
                        if (generator.matchesBoard(chessPosition)) {
                            result = entry.piece;
                            ((HashSet) this.value).remove(entry);
                            break;
                        }
                    }
                }
                // Last resort: the record on targetIndex itself is taken if there is one;
                // otherwise result stays -1 and both records stay in the set.
                if (result == -1) {
                    Iterator lastResortIt = ((HashSet) this.value).iterator();
                    while (true) {
                        if (!lastResortIt.hasNext()) {
                            break;
                        }
                        SquarePiece entry = (SquarePiece) lastResortIt.next();
                        if (entry.square == targetIndex) {
                            result = entry.piece;
                            ((HashSet) this.value).remove(entry);
                            break;
                        }
                    }
                }
                return normalize(targetIndex, result);
            } else {
                // With three records, the one on targetIndex is taken if present. Otherwise the
                // last element of the set's array is taken, and HashSet gives that position no
                // particular record. Either way, only the chosen record is removed. Four or more
                // records clear the set and return -1.
                if (((HashSet) this.value).size() == 3) {
                    Iterator it = ((HashSet) this.value).iterator();
                    SquarePiece match = null;
                    int piece = -1;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        SquarePiece candidate = (SquarePiece) it.next();
                        if (candidate.square == targetIndex) {
                            match = candidate;
                            piece = candidate.piece;
                            break;
                        }
                    }
                    if (match != null) {
                        ((HashSet) this.value).remove(match);
                    } else {
                        SquarePiece last = (SquarePiece) ((HashSet) this.value).toArray()[((HashSet) this.value).size() - 1];
                        piece = last.piece;
                        ((HashSet) this.value).remove(last);
                    }
                    return normalize(targetIndex, piece);
                }
                ((HashSet) this.value).clear();
            }
        }
        return -1;
   }

   /**
    * value is a BaseMenuPresenter. Closing a submenu also closes its root menu, and the close is
    * then passed on to the presenter's own callback if it has one.
    */
   @Override
   public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (menu instanceof SubMenuBuilder) {
            menu.getRootMenu().close(false);
        }
        MenuPresenter.Callback callback = ((BaseMenuPresenter) this.value).getCallback();
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
   }

   public ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
   }

   public ContentInfoCompat build() {
        return ContentInfoCompat.toContentInfoCompat(((ContentInfo.Builder) this.value).build());
   }

   /**
    * value is the DrawerLayout. The drawer view is closed only when it is open and not locked
    * open, and true is returned just in that case; the arguments are not read.
    */
   @Override
   public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        DrawerLayout drawerLayout = (DrawerLayout) this.value;
        if (drawerLayout.isDrawerOpen(view)) {
            if (drawerLayout.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawerLayout.closeDrawer(view);
                return true;
            }
            return false;
        }
        return false;
   }

   public void onStateChanged(int state) {
   }

   @Override
   public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // ActionMenuView's item-click listener (Toolbar's menu providers, then its own listener)
        // is private to appcompat: there is no public way to reach it from here.
        return false;
   }

   @Override
   public void onItemHoverExit(MenuBuilder menu, MenuItem menuItem) {
        // CascadingMenuPopup's sub-menu hover handler is private: value holds that Handler.
        ((Handler) this.value).removeCallbacksAndMessages(menu);
   }

   /**
    * Type 7 holds an AppBarLayout, and every other type a CoordinatorLayout. Both branches only
    * adjust drawing and layout, and the insets passed in are returned unchanged whatever the
    * children consumed.
    */
   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.type) {
            case 7:
                AppBarLayout appBarLayout = (AppBarLayout) this.value;
                // An AppBarLayout that does not fit system windows stores null instead of the
                // insets. (Its stored insets and top inset are package-private: the new insets
                // stand for them.)
                WindowInsetsCompat newInsets = appBarLayout.getFitsSystemWindows() ? insets : null;
                if (newInsets != null) {
                    // Drawing is turned on only when there is a status bar foreground and the top
                    // inset is positive; a top inset of 0 leaves willNotDraw true.
                    appBarLayout.setWillNotDraw(!(appBarLayout.getStatusBarForeground() != null && newInsets.getSystemWindowInsetTop() > 0));
                    appBarLayout.requestLayout();
                    break;
                }
                break;
            default:
                WindowInsetsCompat dispatchedInsets = insets;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.value;
                // CoordinatorLayout stores the insets and its status-bar flag in private fields
                // (setWindowInsets is package-private): the public getter is compared.
                if (!Objects.equals(coordinatorLayout.getLastWindowInsets(), insets)) {
                    boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
                    // The view has to draw when it has a top inset or a background; with neither,
                    // willNotDraw is set.
                    coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
                    // Insets go child by child, in index order, to the behavior of each child that
                    // fits system windows. Each behavior gets what the one before left over, and
                    // the loop stops once the insets are consumed.
                    if (!dispatchedInsets.isConsumed()) {
                        int childCount = coordinatorLayout.getChildCount();
                        int i = 0;
                        while (true) {
                            if (i >= childCount) {
                                break;
                            }
                            View child = coordinatorLayout.getChildAt(i);
                            if (child.getFitsSystemWindows() && ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior() != null) {
                                dispatchedInsets = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior().onApplyWindowInsets(coordinatorLayout, child, dispatchedInsets);
                                if (dispatchedInsets.isConsumed()) {
                                    break;
                                }
                            }
                            i++;
                        }
                    }
                    coordinatorLayout.requestLayout();
                    break;
                }
                break;
        }
        return insets;
   }

   public Object getResult() {
        return this;
   }

   public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
   }

   public ContentInfo getWrapped() {
        return (ContentInfo) this.value;
   }

   @Override
   public void onItemHoverEnter(MenuBuilder menu, MenuItem menuItemImpl) {
        // CascadingMenuPopup's showing-menu list and its hover runnable are private to appcompat:
        // value holds the hover Handler, whose pending runnables are cleared.
        Handler handler = (Handler) this.value;
        handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onMenuModeChange(MenuBuilder menu) {
        // ActionMenuView's menu-builder callback is private: nothing to forward to.
   }

   /**
    * value holds the one sequence to exclude. A span whose text equals it exactly is marked as
    * having a glyph and gets false back; every other span gets true.
    */
   public boolean handleSpan(CharSequence charSequence, int start, int end, EmojiMetadata state) {
        // emoji2 1.2 has no exclusion flag on the metadata (flags & 3 | 4 in later versions):
        // the excluded sequence is marked as one the system font draws.
        if (TextUtils.equals(charSequence.subSequence(start, end), (String) this.value)) {
            state.setHasGlyph(true);
            return false;
        }
        return true;
   }

   public void onSelected(int i) {
   }

   public void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) this.value).setLinkUri(uri);
   }

   public int getSource() {
        return ((ContentInfo) this.value).getSource();
   }

   /**
    * value is the AnalysisPanel. Only the first score is used, and only when it has at least one
    * move. It replaces the analysis with an equal position, checking the engine analysis first, so
    * when both share a position only the engine analysis changes. analysisChanged is set even when
    * neither position matched.
    */
   public void onAnalysisUpdate(List scores) {
        AnalysisPanel panel = (AnalysisPanel) this.value;
        if (scores.size() <= 0 || ((EvaluationScore) scores.get(0)).moves.size() <= 0) {
            return;
        }
        MoveAnalysis analysis = panel.moveAnalysis;
        EvaluationScore evaluationScore = (EvaluationScore) scores.get(0);
        if (evaluationScore.position.equals(analysis.engineAnalysis.position)) {
            analysis.engineAnalysis = evaluationScore;
            Log.d("q9", "updating engine move analysis: " + analysis.engineAnalysis.position.toFen() + "; score=" + analysis.engineAnalysis.scoreText);
        } else if (evaluationScore.position.equals(analysis.textAnalysis.position)) {
            analysis.textAnalysis = evaluationScore;
            Log.d("q9", "updating text move analysis: " + analysis.textAnalysis.position.toFen() + "; score=" + analysis.textAnalysis.scoreText);
        }
        panel.analysisChanged = true;
    }

    public void onScrolled(int i, float f) {
    }

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
        // ConcurrencyHelpers' named background factory is package-private in emoji2.
        ThreadFactory threadFactory = runnable -> new Thread(runnable, "EmojiCompatInitializer");
        // Core size 0, at most one thread and a 15-second keep-alive. With an unbounded queue,
        // tasks run one at a time on a single thread that ends after 15 idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // EmojiCompatInitializer's doLoad: the default font-provider config, loaded on this
        // executor; its metadata loader is protected in EmojiCompat.Config, so EmojiCompat.init
        // runs it and reports back through an init callback.
        threadPoolExecutor.execute(() -> {
            try {
                // DefaultEmojiCompatConfig.create returns null when no emoji font provider is
                // found; that case is turned into the failure reported to loaderCallback.
                FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create((Context) this.value);
                if (config == null) {
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                }
                // Any further loading work of the config runs on the same single-thread executor.
                config.setLoadingExecutor(threadPoolExecutor);
                // Only failures are passed on to loaderCallback, and each failure also shuts the
                // executor down.
                config.registerInitCallback(new EmojiCompat.InitCallback() {
                    @Override
                    public void onFailed(Throwable throwable) {
                        loaderCallback.onFailed(throwable);
                        threadPoolExecutor.shutdown();
                    }
                });
                EmojiCompat.init(config);
            } catch (Throwable t) {
                // Any throwable from creating or starting the config, including the null case
                // above, is reported and shuts the executor down the same way.
                loaderCallback.onFailed(t);
                threadPoolExecutor.shutdown();
            }
        });
   }

   /**
    * value is the BaseMenuPresenter. Only a SubMenuBuilder is forwarded, to the presenter's
    * callback; any other menu, or a missing callback, gives false.
    */
   @Override
   public boolean onOpenSubMenu(MenuBuilder menu) {
        BaseMenuPresenter presenter = (BaseMenuPresenter) this.value;
        // The presenter's own menu field is protected: a sub-menu is what gets forwarded.
        if (menu instanceof SubMenuBuilder) {
            MenuItem menuItemImpl = ((SubMenuBuilder) menu).getItem();
            MenuPresenter.Callback callback = presenter.getCallback();
            if (callback != null) {
                return callback.onOpenSubMenu(menu);
            }
        }
        return false;
   }

   public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) this.value).setExtras(bundle);
   }

   /**
    * value is the DialogFragment, and changedValue is its new LifecycleOwner. With a non-null
    * owner and a fragment that shows a dialog, a view without a parent becomes the dialog's
    * content view, and nothing happens when there is no dialog. A view that already has a parent
    * is reported through Logger2 instead.
    */
   @Override
   public void onChanged(Object changedValue) {
        LifecycleOwner lifecycleOwner = (LifecycleOwner) changedValue;
        DialogFragment fragment = (DialogFragment) this.value;
        if (lifecycleOwner == null || !fragment.getShowsDialog()) {
            return;
        }
        View view = fragment.requireView();
        if (view.getParent() == null) {
            if (fragment.getDialog() != null) {
                if (FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                    Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + fragment.getDialog());
                }
                fragment.getDialog().setContentView(view);
                return;
            }
            return;
        }
        Logger2.report("DialogFragment can not be attached to a container view");
   }

   /**
    * Type 16 prints the wrapped ContentInfo inside ContentInfoCompat{...}; type 0 and every other
    * type use Object's default form.
    */
   @Override
   public String toString() {
        byte typeCode = this.type;
        if (typeCode != 0) {
            if (typeCode != 16) {
                return super.toString();
            }
            return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
        }
        return super.toString();
   }

   public void setFlags(int flags) {
        ((ContentInfo.Builder) this.value).setFlags(flags);
   }

    public AccessibilityNodeInfoCompat getFragmentAt(int index) {
        return null;
    }

    /**
     * value must be the BoardPreference. The drawable is looked up by name in the app's package,
     * so wood becomes <package>:drawable/wood, and getIdentifier returns 0 when no such drawable
     * exists. The resulting paint fills the same rectangle as drawColorBar.
     */
    public void drawDrawable(String name, Bitmap bitmap, int startX, int stopX) {
        BoardPreference preference = (BoardPreference) this.value;
        int drawableId = preference.getContext().getResources()
                .getIdentifier(preference.appContext.getPackageName() + ":drawable/" + name, null, null);
        Paint paint = AndroidHelpers.createTiledPaint(preference.getContext(), drawableId);
        new Canvas(bitmap).drawRect(startX, 0.0f, stopX, 199.0f, paint);
    }

    public AccessibilityNodeInfoCompat getFragmentOrNull(int index) {
        return null;
    }

    /** Type 11: a square lifted or dropped on an occupancy-only e-board, with the piece it held. */
    public static final class SquarePiece {
        /**
         * SquarePiece does not override equals or hashCode, so the set keeps records by identity:
         * recording the same square twice keeps two entries.
         */
        public final int square;
        /**
         * A code taken from squares, or -1 when the recorded square was empty.
         */
        public final int piece;

        public SquarePiece(int square, int piece) {
            this.square = square;
            this.piece = piece;
        }
    }

    /** What onAnalysisUpdate updates: the analyses of one move and whether they changed. */
    public static final class AnalysisPanel {
        /**
         * Holds the engine and text analyses whose positions onAnalysisUpdate compares against.
         */
        public MoveAnalysis moveAnalysis;
        /**
         * Set to true by onAnalysisUpdate whenever the first score of a list has a move.
         */
        public boolean analysisChanged;
    }

    /** The engine's and the move text's evaluation of one move. */
    public static final class MoveAnalysis {
        public EvaluationScore engineAnalysis;
        public EvaluationScore textAnalysis;
    }
}
