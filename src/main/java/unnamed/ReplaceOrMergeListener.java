/*
 * Holds the paste choice in a static field shared by all instances; the constructor resets it, so
 * each newly built listener starts at replace.
 */
package unnamed;

import android.widget.RadioGroup;

import com.talviro.pgnviewer.R;

/**
 * The replace-or-merge choice of the paste dialog (RadioGroup replace_or_merge): replace, the
 * default, shows the pasted game; merge adds its moves to the current game. The choice is read by
 * PasteClickListener when OK is pressed.
 */
public final class ReplaceOrMergeListener implements RadioGroup.OnCheckedChangeListener {
    public static boolean merge;

    public ReplaceOrMergeListener() {
        merge = false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than paste_merge means replace.
        merge = checkedId == R.id.paste_merge;
    }
}
