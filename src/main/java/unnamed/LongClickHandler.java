/*
 * Long-click listener for two kinds of target: kind 0 on an EboardPositionEditorFragment and kind
 * 1 on a GameViewerFragment. It shows the fragment's two multipv buttons and schedules a
 * TaskRunnable2 on the fragment's handler three seconds later. The target is cast according to
 * kind, so the two must match.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;


/**
 * Kinds 0 and 1 show two buttons on a fragment and post a delayed task. The library kind (repeated
 * stepping on the simonvt NumberPicker) is in LongClickHandlerLibrary.java, outside the build.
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
         // A null token removes every pending callback and message on this handler, so repeated
         // long-clicks restart the 3000 ms wait instead of stacking tasks.
         editorHandler.removeCallbacksAndMessages((Object)null);
         editor.increaseMultipvButton.show();
         editor.decreaseMultipvButton.show();
         editorHandler.postDelayed(new TaskRunnable2(editor, (byte)9), 3000L);
         break;
      case 1:
         GameViewerFragment viewer = (GameViewerFragment)this.target;
         Handler viewerHandler = viewer.handler;
         viewerHandler.removeCallbacksAndMessages((Object)null);
         viewer.increaseMultipvButton.show();
         viewer.decreaseMultipvButton.show();
         viewerHandler.postDelayed(new TaskRunnable2(viewer, (byte)13), 3000L);
         break;
      }

      // Returning true consumes the long click for every kind, including kinds that do nothing.
      return true;
   }
}
