/*
 * Text view that reports itself as always focused and ignores long clicks unless edit mode is on.
 * It also swallows index and argument exceptions thrown while measuring, pre-drawing or
 * dispatching touches instead of letting them propagate.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    public boolean editMode = false;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditMode(boolean editMode) {
        // setEditMode only stores the flag; performLongClick reads it.
        this.editMode = editMode;
    }

    @Override
    public final boolean performLongClick() {
        if (editMode) {
            return super.performLongClick();
        } else {
            // Outside edit mode the long click is consumed without any action.
            return true;
        }
    }

    // the view always reports itself as focused
    @Override
    public final boolean isFocused() {
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } catch (IndexOutOfBoundsException e) {

            // measuring the spannable failed, retry with the plain text
            Log.e("MyTextView", "onMeasure is broken, using text instead of spannable");
            // toString drops every span, so the text keeps its characters but loses its styling
            // and any span-based content.
            setText(getText().toString());

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    @Override
    public final boolean onPreDraw() {
        try {
            return super.onPreDraw();
        } catch (IndexOutOfBoundsException e) {
            // Returning false cancels the current drawing pass.
            return false;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {

        // below API 23 an invalid selection is moved to the end of the text
        if (Build.VERSION.SDK_INT < 23) {
            final int selStart = this.getSelectionStart();
            final int selEnd = this.getSelectionEnd();
            if (selStart < 0 || selEnd < 0) {
                // The cast requires the text to be Spannable; the cursor is placed after the last
                // character.
                Selection.setSelection((Spannable) this.getText(), this.getText().length());
            }
        }

        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // The event is reported as not handled.
            return false;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
}
