/*
 * Watches an EditText inside a TextInputLayout. After every edit, it passes the text to layout
 * methods and tracks the field's line count. When the count drops below the last recorded one, the
 * field's minimum height is set to the layout's t0 value; any change in count is then recorded.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

public final class TextInputWatcher implements TextWatcher {
   public final TextInputLayout inputLayout;
   public final EditText editText;
   public int lastLineCount;

   public TextInputWatcher(TextInputLayout inputLayout, EditText editText) {
      this.inputLayout = inputLayout;
      this.editText = editText;
      // Seeding from the current count means the first edit is compared with the state at
      // construction.
      this.lastLineCount = editText.getLineCount();
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      this.inputLayout.u(!this.inputLayout.A0, false);
      if (this.inputLayout.k) {
         this.inputLayout.n(editable);
      }

      if (this.inputLayout.s) {
         this.inputLayout.v(editable);
      }

      EditText field = this.editText;
      int lineCount = field.getLineCount();
      int previousLineCount = this.lastLineCount;
      if (lineCount != previousLineCount) {
         // For example, 3 lines becoming 2 resets the minimum height, while 2 becoming 3 only
         // updates lastLineCount.
         if (lineCount < previousLineCount) {
            WeakHashMap viewMap = ViewCompat.weakViewMap;
            int minimumHeight = field.getMinimumHeight();
            int targetHeight = this.inputLayout.t0;
            if (minimumHeight != targetHeight) {
               field.setMinimumHeight(targetHeight);
            }
         }

         this.lastLineCount = lineCount;
      }

   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
