package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils.RelativePadding;

/**
 * What data and extra hold depends on the constructor and type. Each method casts them to its own
 * role's types.
 */
public final class ViewCallbackHelper implements OnApplyWindowInsetsListener {
    public final byte type;
    public Object data;
    public Object extra;

    /**
     * Only type 2 creates its own collections. Other types leave data and extra null.
     */
    public ViewCallbackHelper(byte type) {
        this.type = type;
        switch (type) {
            case 2:
                this.data = new SimpleArrayMap(0);
                this.extra = new LongSparseArray();
            default:
        }
    }

    public ViewCallbackHelper(Object data, Object extra, byte type) {
        this.type = type;
        this.data = data;
        this.extra = extra;
    }

    public ViewCallbackHelper(EdgeMeasurer data) {
        this.type = 1;
        this.data = data;
        GravityMatcher matcher = new GravityMatcher();
        matcher.flags = 0;
        this.extra = matcher;
    }

    /**
     * Stores the info as the second entry of the holder's record and sets flag 8 on it.
     *
     * @param viewHolder    The ViewHolder whose information is being saved
     * @param itemHolderInfo The information to save
     */
    public void recordInfo(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo itemHolderInfo) {
        SimpleArrayMap arrayMap = (SimpleArrayMap) this.data;
        RecyclablePair recyclablePair = (RecyclablePair) arrayMap.get(viewHolder);
        if (recyclablePair == null) {
            recyclablePair = RecyclablePair.obtain();
            arrayMap.put(viewHolder, recyclablePair);
        }
        recyclablePair.second = itemHolderInfo;
        // Flag 8 marks that the second entry is present. popInfo clears it.
        recyclablePair.count |= 8;
    }

    public synchronized void stopEngine() {
        String engine = (String) this.data;
        if (engine != null) {
            this.setPositionAndGo(engine, -1);
            // Clearing data makes a second call send nothing.
            this.data = null;
        }
    }

    /**
     * Checks the children from start towards end (end excluded) against the parent bounds.
     *
     * @param start   index of the first child to check
     * @param end     index at which the scan stops
     * @param fromDir flags of a preferred match; the first such child is returned at once
     * @param flags   flags of an acceptable match; the last such child is kept
     * @return the preferred match, else the last acceptable match, or null
     */
    public View findTarget(int start, int end, int fromDir, int flags) {
        GravityMatcher helper = (GravityMatcher) this.extra;
        EdgeMeasurer layout = (EdgeMeasurer) this.data;
        int left = layout.getEndPadding();
        int right = layout.getAvailableSpace();
        // The step follows the direction of the range, so start > end scans backwards and start ==
        // end checks no child.
        int next = end > start ? 1 : -1;
        View acceptableMatch = null;
        for (int i = start; i != end; i += next) {
            final View child;
            switch (layout.direction) {
                case 0:
                    child = layout.layoutHost.getChildAt(i);
                    break;

                default:
                    child = layout.layoutHost.getChildAt(i);
            }

            int childStart = layout.getStartEdge(child);
            int childEnd = layout.getEndEdge(child);
            helper.anchorX = left;
            helper.anchorY = right;
            helper.valueX = childStart;
            helper.valueY = childEnd;
            // A zero flag set skips that check.
            if (fromDir != 0) {
                helper.flags = fromDir;
                if (helper.matches()) {
                    return child;
                }
            }
            if (flags != 0) {
                helper.flags = flags;
                if (helper.matches()) {
                    acceptableMatch = child;
                }
            }
        }
        return acceptableMatch;
    }


    /**
     * @return whether the view's bounds match the flag set 24579 against the parent bounds.
     */
    public boolean isViewFullyVisible(View view) {
        GravityMatcher helper = (GravityMatcher) this.extra;
        EdgeMeasurer layout = (EdgeMeasurer) this.data;
        int left = layout.getEndPadding();
        int right = layout.getAvailableSpace();
        int childStart = layout.getStartEdge(view);
        int childEnd = layout.getEndEdge(view);
        helper.anchorX = left;
        helper.anchorY = right;
        helper.valueX = childStart;
        helper.valueY = childEnd;
        helper.flags = 24579;
        return helper.matches();
    }

    /**
     * Returns the info recorded for the holder under the given flag (4 for the first entry,
     * 8 for the second) and clears that flag. Once neither flag is left, the record is
     * removed from the store and recycled.
     *
     * @param viewHolder the ViewHolder whose information is retrieved
     * @param flag       4 or 8
     * @return the recorded info, or null if there is none for the flag
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder viewHolder, int flag) {
        SimpleArrayMap arrayMap = (SimpleArrayMap) this.data;
        int index = arrayMap.indexOfKey(viewHolder);
        RecyclerView.ItemAnimator.ItemHolderInfo result = null;
        if (index >= 0) {
            RecyclablePair recyclablePair = (RecyclablePair) arrayMap.valueAt(index);
            // A missing record, or one without the flag, yields null and leaves the store
            // unchanged.
            if (recyclablePair != null && (recyclablePair.count & flag) != 0) {
                recyclablePair.count &= ~flag;
                RecyclerView.ItemAnimator.ItemHolderInfo info;
                if (flag == 4) {
                    info = recyclablePair.first;
                } else {
                    if (flag != 8) {
                        ArgumentChecker.fail("Must provide flag PRE or POST");
                        return result;
                    }
                    info = recyclablePair.second;
                }

                result = info;
                // 12 is flags 4 and 8 together. Once both entries are taken, the record is
                // removed, emptied and returned to the pool, even if flag 1 is still set.
                if ((recyclablePair.count & 12) == 0) {
                    arrayMap.removeAt(index);
                    recyclablePair.count = 0;
                    recyclablePair.first = null;
                    recyclablePair.second = null;
                    RecyclablePair.pool.release(recyclablePair);
                }
            }
        }

        return result;
    }

    /**
     * Removes the ViewHolder from the store.
     *
     * @param viewHolder The View to process.
     */
    public void removeViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Entries are marked deleted instead of being removed, and garbage records that a
        // compaction is due. Only the last matching entry is marked.
        LongSparseArray layoutParams = (LongSparseArray) this.extra;
        int i = layoutParams.size() - 1;
        int index = i;
        if (i >= 0) {
            while (true) {
                if (viewHolder == layoutParams.valueAt(index)) {
                    // LongSparseArray's values, DELETED marker and garbage flag are private:
                    // removeAt marks the entry deleted the same way.
                    layoutParams.removeAt(index);
                    break;
                }

                if (index - 1 < 0) {
                    break;
                }

                --index;
            }
        }

        RecyclablePair recyclablePair = (RecyclablePair) ((SimpleArrayMap) this.data).remove(viewHolder);
        if (recyclablePair != null) {
            recyclablePair.count = 0;
            recyclablePair.first = null;
            recyclablePair.second = null;
            RecyclablePair.pool.release(recyclablePair);
        }

    }


    /**
     * Clears flag 1 of the holder's record, if the store has one.
     *
     * @param viewHolder The ViewHolder to process.
     */
    public void unmarkPreLayout(RecyclerView.ViewHolder viewHolder) {
        RecyclablePair recyclablePair = (RecyclablePair) ((SimpleArrayMap) this.data).get(viewHolder);
        if (recyclablePair != null) {
            // Only flag 1 is cleared. The record stays in the store even when no flags are left.
            recyclablePair.count &= ~1;
        }

    }

    public void stopProcess() {
        UciEngine uciEngine = (UciEngine) this.extra;
        // Only a process that is running and has not exited is destroyed. running is cleared even
        // when the process reference is null.
        if (uciEngine != null && uciEngine.running && !uciEngine.hasExited()) {
            Process process = (Process) uciEngine.process;
            if (process != null) {
                process.destroy();
                Log.d("bd", "uci process killed");
            }

            uciEngine.running = false;

        }

    }

    public void setPositionAndGo(String fen, int millis) {
        // stop and isready come before the new position, so that any search in progress ends
        // before the position changes.
        this.sendCommand("stop");
        this.sendCommand("isready");
        this.sendCommand("position fen " + fen);
        // Zero or a negative time means an unbounded search. Otherwise the search time is in
        // milliseconds, for example 500 gives "go movetime 500".
        if (millis <= 0) {
            this.sendCommand("go infinite");
        } else {
            this.sendCommand("go movetime " + millis);
        }

    }

    /**
     * Synchronized so that each command is written as one line and lines from different threads do
     * not interleave.
     */
    public synchronized boolean sendCommand(String command) {
        return ((UciEngine) this.extra).writeLine(command);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // BottomSheetBehavior's insets callback: the behavior's inset flags and fields (w, o..v, m)
        // and its J() (updatePeekHeight) are private to material; the lines stay as they were.
//        BottomSheetHolder callback = (BottomSheetHolder) this.data;
//        Padding initialPadding = (Padding) this.extra;

//        int initialPaddingLeft = initialPadding.start;
//        int initialPaddingRight = initialPadding.end;
//        int initialPaddingBottom = initialPadding.bottom;

//        WindowInsets2 compatInsets = insets.impl;
//        InsetsCompat systemBarsInsets = compatInsets.getInsets(4 | 2 | 1);
//        InsetsCompat imeInsets = compatInsets.getInsets(32);
//        BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>) callback.behavior;
//        behavior.w = systemBarsInsets.top;
//        boolean paddingBottomSystemWindowInsets = behavior.o;
//        boolean paddingLeftSystemWindowInsets = behavior.p;
//        boolean paddingRightSystemWindowInsets = behavior.q;
//        boolean paddingChanged = false;
//        boolean marginLeftSystemWindowInsets = behavior.s;
//        boolean marginRightSystemWindowInsets = behavior.t;
//        boolean marginTopSystemWindowInsets = behavior.u;
//        final boolean isRtl = GameFileUtils.isRtl(view);
//        int newBottomPadding = view.getPaddingBottom();
//        int newLeftPadding = view.getPaddingLeft();
//        int newRightPadding = view.getPaddingRight();
//        if (paddingBottomSystemWindowInsets) {
//            newBottomPadding = (behavior.v = insets.getBottomInset()) + initialPaddingBottom;
//        }
//        if (paddingLeftSystemWindowInsets) {
//            // In RTL the start padding sits on the right, so the left padding starts from the
//            // initial end padding, and the right padding mirrors this.
//            newLeftPadding = (isRtl ? initialPaddingRight : initialPaddingLeft) + systemBarsInsets.left;
//        }
//        if (paddingRightSystemWindowInsets) {
//            newRightPadding = (isRtl ? initialPaddingLeft : initialPaddingRight) + systemBarsInsets.right;
//        }

//        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
//        // Margins are written only when they differ, so the layout params are set again only on a
//        // real change.
//        if (marginLeftSystemWindowInsets && marginParams.leftMargin != systemBarsInsets.left) {
//            marginParams.leftMargin = systemBarsInsets.left;
//            paddingChanged = true;
//        }
//        if (marginRightSystemWindowInsets && marginParams.rightMargin != systemBarsInsets.right) {
//            marginParams.rightMargin = systemBarsInsets.right;
//            paddingChanged = true;
//        }
//        if (marginTopSystemWindowInsets && marginParams.topMargin != systemBarsInsets.top) {
//            marginParams.topMargin = systemBarsInsets.top;
//            paddingChanged = true;
//        }

//        if (paddingChanged) {
//            view.setLayoutParams(marginParams);
//        }
//        view.setPadding(newLeftPadding, view.getPaddingTop(), newRightPadding, newBottomPadding);

//        if (callback.applyGestureInsets) {
//            behavior.m = imeInsets.bottom;
//        }

//        if (paddingBottomSystemWindowInsets || callback.applyGestureInsets) {
//            behavior.J();
//        }

        return insets;
    }

    @Override
    public String toString() {
        switch (type) {
            case 4:
                return "Bounds{lower=" + (Insets) data + " upper=" + (Insets) extra + "}";
            default:
                return super.toString();
        }
    }


}
