/*
 * Applies the paste dialog's replace-or-merge choice when OK is pressed: it reads the static flag
 * of ReplaceOrMergeListener and the activity and application held by the ChessUiHelper, then
 * reloads the game viewer.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.activity.GameViewerFragment;

/**
 * OK of the paste dialog (kind 1): with "replace" the pasted game is shown, with "merge" its moves
 * are added to the current game (ChessGame.appendGame, variations and a summary comment
 * included), which is shown again. Either way the game is marked modified.
 */
public final class PasteClickListener implements DialogInterface.OnClickListener {
    public final byte kind;
    public final ChessUiHelper helper;
    public final GameRecord pasted;
    public final ChessGame current;

    public PasteClickListener(ChessUiHelper helper, GameRecord pasted, ChessGame current, byte kind) {
        this.kind = kind;
        this.helper = helper;
        this.pasted = pasted;
        this.current = current;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The helper's state and target fields must hold the activity and the application, or
        // these casts throw ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) helper.state;
        PgnViewerApplication application = (PgnViewerApplication) helper.target;
        ChessGame game = pasted.game;
        if (ReplaceOrMergeListener.merge) {
            // The merge changes the current game in place before the viewer is looked up, so the
            // game stays merged even when no viewer is found.
            current.appendGame(pasted.game, true, true);
            game = current;
        }
        GameViewerFragment viewer = FragmentUtils.getGameViewerFragment(activity);
        // Without a game viewer fragment nothing is shown and the modified flag keeps its old
        // value.
        if (viewer != null) {
            application.modified = true;
            viewer.loadGameIntoView(game);
        }
    }
}
