/*
 * Click listener that runs one of four GameViewerFragment actions, chosen by the mode byte fixed
 * at construction.
 */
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
      // Mode 0 steps back, 1 forward, 2 opens the previous game; modes above 2 the next game.
      switch(this.mode) {
      case 0:
         this.fragment.resetBoardAfterDelay();
         break;
      // Mode 1 sets the auto-advance delay to 0 before calling stepBack on the board.
      case 1:
         this.fragment.autoAdvanceController.setDelay(0);
         this.fragment.board.stepBack();
         break;
      case 2:
         this.fragment.goToPreviousGame();
         break;
      // Every other mode, including negative bytes, goes to the next game.
      default:
         this.fragment.goToNextGame();
      }

   }
}
