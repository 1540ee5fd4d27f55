/*
 * Frame layout that shows its checked state as a highlight background, so it can be used wherever
 * Android expects a Checkable view.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.talviro.pgnviewer.R;

import androidx.core.content.ContextCompat;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

    public final Context context;
    public boolean checked = false;

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Unchecking sets the background to null, which also removes any background the layout had
        // before.
        this.setBackground(checked ? new ColorDrawable(ContextCompat.getColor(context, R.color.colorActivatedHighlight)) : null);
    }

    @Override
    public final void toggle() {
        // toggle goes through setChecked, so the background follows the new state.
        setChecked(!checked);
    }
}
