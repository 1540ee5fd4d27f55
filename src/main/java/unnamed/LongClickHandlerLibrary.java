/*
 * Starts continuous stepping of a NumberPicker on a long press of one of its buttons. It clears
 * focus, then posts the picker's single reusable step runnable with its direction taken from the
 * id of the pressed view.
 */
package unnamed;

import android.view.View;

import com.talviro.pgnviewer.R;

import net.simonvt.widget.NumberPicker;

/**
 * The library branch of LongClickHandler (the default kind: long-press stepping of the R8-merged simonvt NumberPicker,
 * which is not on the class path and whose members here are non-public internals), moved here as it stood. This file
 * stays outside the build (README, "Outside the build"); the app creates only kinds 0 and 1, which LongClickHandler
 * keeps.
 */
final class LongClickHandlerLibrary implements View.OnLongClickListener {
   public final byte kind;
   public final Object target;

   LongClickHandlerLibrary(Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final boolean onLongClick(View view) {
      // Every kind takes this branch and treats target as the picker.
      switch(this.kind) {
      default:
         NumberPicker picker = (NumberPicker)this.target;
         View input = picker.c;
         input.clearFocus();
         // Any view other than the increment button counts as decrement.
         if (view.getId() == R.id.np_increment) {
            input.clearFocus();
            picker.k();
            // One runnable per picker, created lazily and reused; only its direction changes.
            LongPressStepRunnable step = picker.A;
            if (step == null) {
               step = new LongPressStepRunnable(picker);
               picker.A = step;
            }

            step.increment = true;
            // Posting on the picker runs the step on its UI thread after onLongClick has returned.
            picker.post(step);
         } else {
            input.clearFocus();
            picker.k();
            LongPressStepRunnable step = picker.A;
            if (step == null) {
               step = new LongPressStepRunnable(picker);
               picker.A = step;
            }

            step.increment = false;
            picker.post(step);
         }
      }

      // Returning true consumes the long press, so no ordinary click follows it.
      return true;
   }
}
