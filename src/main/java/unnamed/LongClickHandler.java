package unnamed;

import android.os.Handler;
import android.view.View;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

import net.simonvt.widget.NumberPicker;

/**
 * Kinds 0 and 1 show two buttons on a fragment and post a delayed task; any other kind starts
 * repeated stepping on a NumberPicker.
 */
public final class LongClickHandler implements View.OnLongClickListener {
   public final byte kind;
   public final Object target;

   public LongClickHandler(Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final boolean onLongClick(View view) {
      switch(this.kind) {
      case 0:
         EboardPositionEditorFragment editor = (EboardPositionEditorFragment)this.target;
         Handler editorHandler = editor.handler;
         // Clearing pending messages first restarts the 3000 ms delay on each long press instead
         // of stacking tasks.
         editorHandler.removeCallbacksAndMessages((Object)null);
         editor.increaseMultipvButton.setVisible(true);
         editor.decreaseMultipvButton.setVisible(true);
         editorHandler.postDelayed(new TaskRunnable2(editor, (byte)9), 3000L);
         break;
      case 1:
         GameViewerFragment viewer = (GameViewerFragment)this.target;
         Handler viewerHandler = viewer.handler;
         // Same pattern as kind 0, for the viewer's forward and back buttons.
         viewerHandler.removeCallbacksAndMessages((Object)null);
         viewer.forwardButton.setVisible(true);
         viewer.backButton.setVisible(true);
         viewerHandler.postDelayed(new TaskRunnable2(viewer, (byte)13), 3000L);
         break;
      default:
         NumberPicker picker = (NumberPicker)this.target;
         View input = picker.c;
         input.clearFocus();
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

      // Returning true consumes the long click in every branch.
      return true;
   }
}
