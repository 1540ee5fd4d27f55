/*
 * Serves as one click handler for many GameListActivity dialogs. The byte mode chosen at
 * construction picks the action, and the button pressed does not matter. Even modes 0 to 14 open
 * or start something through the activity or AndroidHelpers. Odd modes 1 to 13 other than 11, and
 * also 16 and the default, call ChessUiHelper.saveGame with a fixed code. Mode 11 clears the
 * current URL, and 17 drops the modified flag and presses Back.
 */
package unnamed;

import android.content.DialogInterface;

import com.talviro.pgnviewer.activity.GameListActivity;

public final class GameListDialogListener
        implements DialogInterface.OnClickListener {

    public final byte mode;
    public final GameListActivity activity;

    public GameListDialogListener(GameListActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, so every button of a dialog triggers the same action.
        switch (mode) {
            case 0:
                int none = GameListActivity.NONE;

                activity.openFavorites();
                return;
            case 1:
                new ChessUiHelper(activity).saveGame(5);
                return;
            case 2:
                int none2 = GameListActivity.NONE;

                activity.openFileChooser();
                return;
            case 3:
                new ChessUiHelper(activity).saveGame(27);
                return;
            case 4:
                int none3 = GameListActivity.NONE;

                // Mode 4 goes through AndroidHelpers.createDocument with request code 26 rather
                // than through an activity method.
                AndroidHelpers.createDocument(activity, 26);
                return;
            case 5:
                new ChessUiHelper(activity).saveGame(11);
                return;
            case 6:
                int none4 = GameListActivity.NONE;

                activity.createNewGame();
                return;
            case 7:
                new ChessUiHelper(activity).saveGame(6);
                return;
            case 8:
                int none5 = GameListActivity.NONE;

                activity.openDropboxFile();
                return;
            case 9:
                new ChessUiHelper(activity).saveGame(9);
                return;
            case 10:
                int none6 = GameListActivity.NONE;

                activity.showUrlDialog();
                return;
            case 11:
                activity.settings.setCurrentUrl("");
                // This is the only mode that cancels the dialog itself.
                dialog.cancel();
                return;
            case 12:
                int none7 = GameListActivity.NONE;

                activity.deleteGameIndex();
                return;
            case 13:
                new ChessUiHelper(activity).saveGame(12);
                return;
            case 14:
                int none8 = GameListActivity.NONE;

                activity.searchMasterGames();
                return;
            case 16:
                // Back with unsaved changes: save, then post action 7 presses Back again.
                new ChessUiHelper(activity).saveGame(7);
                return;
            case 17:
                // modified is cleared before Back is dispatched, so anything reading it during
                // that press sees false.
                activity.app.modified = false;
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            // Mode 15, any value above 17 and any negative byte land here and save with code 8.
            default:
                new ChessUiHelper(activity).saveGame(8);
        }
    }
}
