package unnamed;

import android.view.View;

import com.talviro.pgnviewer.activity.GameViewerFragment;

public final class GameViewerClickListener implements View.OnClickListener {
   public final byte mode;
   public final GameViewerFragment fragment;

   public GameViewerClickListener(GameViewerFragment fragment, byte mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Modes above 2 all fall through to onDefaultAction.
      switch(this.mode) {
      case 0:
         this.fragment.onPrimaryAction();
         break;
      case 1:
         // Mode 1 selects page 0 first, then refreshes gameView.
         this.fragment.boardPager.select(0);
         this.fragment.gameView.update();
         break;
      case 2:
         this.fragment.onSecondaryAction();
         break;
      default:
         this.fragment.onDefaultAction();
      }

   }
}
