/*
 * Comparator whose ordering is picked by the mode byte. It orders strings past their first four
 * characters, views by elevation or by top edge, prefetch tasks by priority, solver variables by
 * id, and plain strings naturally for any other mode.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.WeakHashMap;

public final class SortOrderComparator implements Comparator {

    public final byte mode;

    public SortOrderComparator(byte mode) {
        this.mode = mode;
    }


    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                String str = (String) obj;
                String str2 = (String) obj2;
                int minLength = Math.min(str.length(), str2.length());
                // Characters before index 4 are ignored: "abcdX1" sorts before "zzzzX2" because
                // '1' < '2' at index 5. Strings no longer than four characters compare by length
                // alone.
                for (int i = 4; i < minLength; i++) {
                    char charAt = str.charAt(i);
                    char charAt2 = str2.charAt(i);
                    if (charAt != charAt2) {
                        if (charAt < charAt2) {
                            return -1;
                        }
                        return 1;
                    }
                }
                int length = str.length();
                int length2 = str2.length();
                if (length == length2) {
                    return 0;
                }
                // When the overlapping tails are equal, the shorter string comes first.
                return length < length2 ? -1 : 1;
            case 1:
                View view = (View) obj;
                View view2 = (View) obj2;
                WeakHashMap weakHashMap = ViewCompat.propertyAnimatorMap;
                float m = ViewCompatApi21.getZ(view);
                float m2 = ViewCompatApi21.getZ(view2);
                // Higher Z comes first, giving descending elevation.
                if (m > m2) {
                    return -1;
                }
                return m < m2 ? 1 : 0;
            case 2:
                PrefetchTask task1 = (PrefetchTask) obj;
                PrefetchTask task2 = (PrefetchTask) obj2;
                RecyclerView view1 = task1.view;
                // Tasks without a view sort last, then immediate tasks come first, then higher
                // viewVelocity first, then smaller distanceToItem first.
                if ((view1 == null) != (task2.view == null)) {
                    return view1 == null ? 1 : -1;
                }
                boolean z = task1.immediate;
                if (z != task2.immediate) {
                    return z ? -1 : 1;
                }
                // Subtracting task1 from task2 puts the larger velocity first; velocities 5 and 9
                // give 9 - 5 = 4, so task1 sorts after task2.
                int i2 = task2.viewVelocity - task1.viewVelocity;
                if (i2 != 0) {
                    return i2;
                }
                int i3 = task1.distanceToItem - task2.distanceToItem;
                if (i3 != 0) {
                    return i3;
                }
                return 0;
            case 3:
                SolverVariable solverVariable = (SolverVariable) obj;
                SolverVariable solverVariable2 = (SolverVariable) obj2;
                return solverVariable.id - solverVariable2.id;
            case 4:
                View view3 = (View) obj;
                View view4 = (View) obj2;
                // Sorts by ascending top edge, so views higher on screen come first.
                return view3.getTop() - view4.getTop();
            default:
                String str3 = (String) obj;
                String str4 = (String) obj2;
                return str3.compareTo(str4);
        }
    }
}
