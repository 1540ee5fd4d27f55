/*
 * Serves as one shared object for many unrelated platform and library callback interfaces, told
 * apart only by the byte type code fixed at construction; the static KIND_ fields hold shared
 * instances for codes 1 to 4 and 6 to 9. Most callback methods do nothing or return a fixed
 * answer, so one instance can be passed wherever a no-op or pass-through listener is needed.
 * Static helpers work on 64-bit bitboards, picking out the lowest set bit by table lookup. Another
 * helper turns a move's squares into the board's LED numbering and wraps them in byte frames.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.Log;
import android.animation.TypeEvaluator;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.core.util.Preconditions;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.profileinstaller.ProfileInstaller;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.MarkerEdgeTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapePath;

import com.talviro.chess.pgn.wrapper.ChessMove;

public class MultiTypeStyle implements ProfileInstaller.DiagnosticsCallback, MoveListener2, MenuPresenter.Callback, ViewModelProvider.Factory, TypeEvaluator<Number>, ActivityResultHandler {

    /**
     * Indexed by a power of two taken modulo 37; the powers 2^0 to 2^31 all leave different
     * remainders mod 37, so each isolated bit lands on its own slot.
     */
    public static final int[] TRAILING_BIT_TABLE = new int[]{32, 0, 1, 26, 2, 23, 27, 0, 3, 16, 24, 30, 28, 11, 0, 13, 4, 7, 17,
            0, 25, 22, 31, 15, 29, 10, 12, 6, 0, 21, 14, 9, 5, 20, 8, 19, 18};

    /**
     * Has 64 entries, indexed by the top six bits of the 32-bit product formed in lowestBitIndex.
     */
    public static final int[] DEBRUIJN_TABLE = new int[]{63, 30, 3, 32, 59, 14, 11, 33, 60, 24, 50, 9, 55, 19, 21, 34, 61, 29,
            2, 53, 51, 23, 41, 18, 56, 28, 1, 43, 46, 27, 0, 35, 62, 31, 58, 4, 5, 49, 54, 6, 15, 52, 12, 40, 7, 42, 45, 16,
            25, 57, 48, 13, 10, 39, 8, 44, 20, 47, 38, 22, 17, 37, 36, 26};

    public static final MultiTypeStyle KIND_4;

    public static final MultiTypeStyle KIND_1;

    public static final MultiTypeStyle KIND_2;

    public static final MultiTypeStyle KIND_3;

    public static final MultiTypeStyle KIND_6;

    public static final MultiTypeStyle KIND_7;

    public static final MultiTypeStyle KIND_8;

    public static final MultiTypeStyle KIND_9;

    static {
        // The type byte is final, so these shared instances never change kind.
        KIND_1 = new MultiTypeStyle((byte) 1);
        KIND_2 = new MultiTypeStyle((byte) 2);
        KIND_3 = new MultiTypeStyle((byte) 3);
        KIND_4 = new MultiTypeStyle((byte) 4);
        KIND_6 = new MultiTypeStyle((byte) 6);
        KIND_7 = new MultiTypeStyle((byte) 7);
        KIND_8 = new MultiTypeStyle((byte) 8);
        KIND_9 = new MultiTypeStyle((byte) 9);
    }

    /**
     * Selects per-kind behaviour, as in toString.
     */
    public final byte type;

    public MultiTypeStyle(byte t) {
        type = t;
    }

    /**
     * Reads a calendar item style's attributes and returns a new style of kind 13, validating the
     * margins on the way.
     */
    public static MultiTypeStyle fromStyleRes(Context context, int styleResId) {
        // A styleResId of 0 throws IllegalArgumentException before any attribute is read.
        Preconditions.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray a = context.obtainStyledAttributes(styleResId, com.google.android.material.R.styleable.MaterialCalendarItem);
        int marginLeft = a.getDimensionPixelOffset(0, 0);
        int marginTop = a.getDimensionPixelOffset(2, 0);
        int marginRight = a.getDimensionPixelOffset(1, 0);
        int marginBottom = a.getDimensionPixelOffset(3, 0);
        // The margins are copied into a Rect before recycle(), so the non-negative checks below
        // never read the recycled TypedArray.
        Rect margin = new Rect(marginLeft, marginTop, marginRight, marginBottom);
        MaterialResources.getColorStateList(context, a, 4);
        MaterialResources.getColorStateList(context, a, 9);
        MaterialResources.getColorStateList(context, a, 7);
        a.getDimensionPixelSize(8, 0);
        int itemShapeAppearance = a.getResourceId(5, 0);
        int itemShapeAppearanceOverlay = a.getResourceId(6, 0);
        ShapeAppearanceModel.builder(context, itemShapeAppearance, itemShapeAppearanceOverlay).build();
        a.recycle();
        // A negative margin makes the checks below throw IllegalArgumentException instead of
        // returning this style.
        MultiTypeStyle style = new MultiTypeStyle((byte) 13);
        Preconditions.checkArgumentNonnegative(margin.left);
        Preconditions.checkArgumentNonnegative(margin.top);
        Preconditions.checkArgumentNonnegative(margin.right);
        Preconditions.checkArgumentNonnegative(margin.bottom);
        return style;
    }

    /**
     * Looks up a table entry for the lowest set bit of l, folding the 64-bit value down to a 6-bit
     * index.
     */
    public static int lowestBitIndex(long l) {
        // l ^ (l - 1) keeps the lowest set bit and every bit below it, so 0b1000 becomes 0b1111;
        // for l = 0 the result has all 64 bits set.
        l ^= l - 1L;
        // The high word is folded onto the low word, because >>> binds tighter than ^. After the
        // multiply, the unsigned shift by 26 keeps six bits, always a table index from 0 to 63.
        int i = (int)(l ^ l >>> 32) * 2015959759;
        return DEBRUIJN_TABLE[i >>> 26];
    }

    /**
     * Splits one set bit off l and returns its index, l with that bit cleared, and the single-bit
     * mask. For l = 0 it returns index 64 and passes bb2 through untouched.
     */
    public static SquareBits splitLowestBit(long l, long bb2) {
        if (l == 0L) {
            return new SquareBits(64, l, bb2);
        } else {
            int index = 0;
            long loHalf = l;
            // If the low word is empty, the search moves to the high word and adds 32 to the
            // index.
            if ((l & 0xFFFFFFFFL) == 0L) {
                index += 32;
                loHalf = l >>> 32;
            }

            // The cast keeps 32 bits with sign extension, and loHalf & -loHalf then isolates the
            // lowest set bit. With l = 1L << 32, index starts at 32 and loHalf is 1; 1 % 37
            // selects TRAILING_BIT_TABLE[1], which is 0, so bb2 = 1L << 32 and the remainder is 0.
            loHalf = (int) loHalf;
            loHalf = loHalf & -loHalf;
            index += TRAILING_BIT_TABLE[(int)(loHalf % 37L)];
            bb2 = 1L << index;
            return new SquareBits(index, l & ~bb2, bb2);
        }
    }

    /**
     * Maps each move square to the board's LED numbering and wraps it in a fixed six-byte frame.
     * When a is true, the from square's frame comes before the to square's, giving twelve bytes.
     */
    public static byte[] buildLedMessage(boolean reversed, ChessMove mo, boolean a) {
        Log.d("mm", "send LEDs for move=" + mo.getFromSquare() + "-" + mo.getToSquare() + ", reversed=" + reversed);
        int toSquare = mo.getTo();
        // Unreversed keeps the file and flips the rank (7 - s / 8); reversed mirrors the file and
        // keeps the rank. Square 0 therefore becomes 56 unreversed and 7 reversed.
        byte to = (byte)((reversed ? 7 - toSquare % 8 : toSquare % 8) + 8 * (reversed ? toSquare / 8 : 7 - toSquare / 8));
        if(a) {
            int fromSquare = mo.getFrom();
            byte from = (byte)((reversed ? 7 - fromSquare % 8 : fromSquare % 8) + 8 * (reversed ? fromSquare / 8 : 7 - fromSquare / 8));
            return new byte[] {96, 4, 1, from, from, 0, 96, 4, 1, to, to, 0};
        } else {
            return new byte[] {96, 4, 1, to, to, 0};
        }
    }

    /**
     * Returning false reports that this callback did not handle the submenu.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder event) {
        return false;
    }

    /**
     * Builds the ViewModel by reflection through the library's NewInstanceFactory, which needs a
     * public no-argument constructor.
     */
    @Override
    public ViewModel create(Class clazz) {
        // FragmentManagerViewModel(true) is package-private in androidx.fragment
        return new ViewModelProvider.NewInstanceFactory().create(clazz);
    }

    /**
     * Linear interpolation between a and b at fraction f: a = 0, b = 10, f = 0.25 gives 2.5. The
     * result is always boxed as a Float, whatever the input types.
     */
    @Override
    public Number evaluate(float f, Number a, Number b) {
        return a.floatValue() + f * (b.floatValue() - a.floatValue());
    }

    /**
     * Flag 64 is PackageManager.GET_SIGNATURES, which makes getPackageInfo fill in signatures; an
     * unknown package name throws NameNotFoundException.
     */
    public Signature[] getSigningSignatures(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = pm.getPackageInfo(packageName, 64);
        return packageInfo.signatures;
    }

    @Override
    public void onResultReceived(int requestCode, Object data) {
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
    }

    // Kind 29: GameViewerFragment.NO_OP_LISTENER, which drops task results while the fragment is detached.
    @Override
    public void onTaskResult(int resultCode, Intent intent) {
    }

    /**
     * Strips both comments and every NAG from the given move; the square indices and capture flag
     * are ignored.
     */
    @Override
    public void onMove(com.talviro.chess.pgn.ChessMove bc, int fromIdx, int toIdx, boolean capture) {
        bc.setPreMoveComment("");
        bc.setPostMoveComment("");
        bc.clearNags();
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onCloseMenu(MenuBuilder owner, boolean count) {
    }

    @Override
    public void onSelect(int id) {
    }

    /**
     * The creation extras are ignored, so this overload builds exactly what create(Class) does.
     */
    @Override
    public ViewModel create(Class clazz, CreationExtras aa) {
        return this.create(clazz);
    }

    /**
     * Converts the Kotlin class to its Java class and then goes through the same factory path.
     */
    public ViewModel createFor(kotlin.reflect.KClass type, CreationExtras aa) {
        return this.create(kotlin.jvm.JvmClassMappingKt.getJavaClass(type), aa);
    }

    public boolean isSubtype() {
        return ((Object) this) instanceof MarkerEdgeTreatment;
    }

    public void onDrawOutline(float progressFraction, float position, float backProgress, ShapePath finish) {
        finish.lineTo(progressFraction, (float) 0);
    }

    /**
     * Only type 9 has its own text; every other kind prints the default Object form.
     */
    @Override
    public String toString() {
        switch (type) {
            case 9:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
