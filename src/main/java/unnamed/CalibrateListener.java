/*
 * Handles the positive button of three dialogs, chosen by kind, with target and data holding the
 * objects each one needs.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

/**
 * Positive buttons of three dialogs. Kind 0: Certabo "Calibrate" (the driver's special action).
 * Kind 1: the position settings dialog of the e-board position editor (move number field). Kind 2:
 * the corrupt game dialog, which sends the game's PGN.
 */
public final class CalibrateListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object data;
    public final byte kind;

    public CalibrateListener(Object target, Object data, byte kind) {
        this.target = target;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                EboardController controller = (EboardController) data;
                // With no board connection the button does nothing; otherwise the connection is
                // used as EngineCallbacks and flushed.
                if (controller.boardConnection.isPresent()) {
                    ((EngineCallbacks) controller.boardConnection.get()).flush();
                }
                return;
            }
            case 1: {
                EboardPositionEditorFragment fragment = (EboardPositionEditorFragment) target;
                EditText moveNumber = ((View) data).findViewById(R.id.position_move_number);
                // The field is trimmed before parsing, and an empty or non-numeric entry leaves 0:
                // "  12 " gives 12 and "abc" gives 0.
                int number = 0;
                try {
                    number = Integer.parseInt(moveNumber.getText().toString().trim());
                } catch (NumberFormatException e) {
                }
                // The number is passed to updatePositionFromSettings even when it is 0.
                fragment.updatePositionFromSettings(number);
                return;
            }
            default: {
                Activity activity = (Activity) target;
                ChessGame game = (ChessGame) data;
                // The PGN is sent as plain text through the system chooser, titled with the send
                // string, so the user picks the app that receives it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, game.toPgn());
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send)));
            }
        }
    }
}
