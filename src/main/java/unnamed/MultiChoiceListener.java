/*
 * Mirrors the checked rows of a multi-choice dialog into the list passed in by the caller, as
 * boxed indices without duplicates, so the caller sees every change as it happens.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

/**
 * Keeps the checked indices of a multi-choice dialog in list: checking adds the index, unchecking
 * removes it.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final List list;
    public final byte kind;

    public MultiChoiceListener(List list, byte kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            // The contains check keeps each index once, even if the same row reports checked
            // twice.
            if (!list.contains(Integer.valueOf(which))) {
                list.add(Integer.valueOf(which));
            }
        } else {
            // Boxing makes this List.remove(Object), so the index value itself is removed rather
            // than the element at that position; unchecking an index not in the list changes
            // nothing.
            list.remove(Integer.valueOf(which));
        }
    }
}
