/*
 * Builds and shows the e-board dialog each time show is called. It reads the controller's board
 * id, battery status and board type, and wires a settings button whose listener kind depends on
 * the type. For a connected Chessnut driver that reports stored games, it shows two import buttons
 * that hand off to the viewer fragment. The inflated dialog, the progress bar and the chosen
 * action button are kept in fields.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talviro.chess.eboard.EBoardType;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameViewerFragment;

/**
 * The e-board dialog of the viewer: board id and battery, the settings dialog of the board type
 * (Certabo, DGT Pegasus, ChessLink, iChessOne) and, for a Chessnut board holding stored games, the
 * import into a PGN file with its progress.
 */
public final class EboardHelper {
    public SharedPreferences preferences;
    public boolean reversed;
    public ProgressBar progressBar;
    public Button actionButton;
    public UriHolder dialog;

    public final void show(Activity activity, EboardController controller) {
        if (activity.isFinishing()) {
            return;
        }
        // Preferences and the reversed flag are reread from the controller on every show, so a
        // changed eBoardReversed setting is picked up.
        preferences = controller.preferences;
        reversed = preferences.getBoolean("eBoardReversed", false);
        UriHolder holder = new UriHolder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.eboard_dialog, null);
        holder.setContentView(view);
        holder.setTitle(controller.boardId.isEmpty() ? activity.getString(R.string.action_bluetooth) : controller.boardId);
        TextView status = view.findViewById(R.id.eboard_status);
        BatteryStatus battery = controller.batteryStatus;
        // A negative level, as set by resetState, leaves the status text as inflated.
        if (battery.level >= 0) {
            status.setText(activity.getString(R.string.battery_level, battery.level, String.valueOf(battery.battery)));
        }
        Button settings = view.findViewById(R.id.eboard_settings);
        EBoardType type = controller.getBoardType();
        // Certabo types use kind 0 and Pegasus kind 1 of EboardSettingsClickListener; ChessLink
        // and iChessOne use kinds 0 and 1 of SettingsClickListener. Other types leave the button's
        // visibility untouched.
        switch (type) {
            case CERTABO:
            case CERTABO_USB:
            case CERTABO_BLE:
                settings.setOnClickListener(new EboardSettingsClickListener(this, activity, controller, (byte) 0));
                settings.setVisibility(View.VISIBLE);
                break;
            case DGT_PEGASUS:
                settings.setOnClickListener(new EboardSettingsClickListener(this, activity, controller, (byte) 1));
                settings.setVisibility(View.VISIBLE);
                break;
            case CHESSLINK_BLE:
                settings.setOnClickListener(new SettingsClickListener(this, activity, (byte) 0));
                settings.setVisibility(View.VISIBLE);
                break;
            case ICHESSONE:
                settings.setOnClickListener(new SettingsClickListener(this, activity, (byte) 1));
                settings.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        progressBar = view.findViewById(R.id.eboard_progress);
        // stored games: EBoardController.isEnabled() is true while the board holds OTB games
        boolean storedGames = type == EBoardType.CHESSNUT && controller.connected && controller.boardConnection.isPresent()
                && ((EngineCallbacks) controller.boardConnection.get()).isEnabled();
        // The import buttons also need the viewer fragment, because their handlers call it. In any
        // other fragment, the settings button stays the action button.
        if (storedGames && controller.fragment instanceof GameViewerFragment) {
            GameViewerFragment viewer = (GameViewerFragment) controller.fragment;
            Button existing = view.findViewById(R.id.eboard_import_existing);
            Button created = view.findViewById(R.id.eboard_import_new);
            existing.setVisibility(View.VISIBLE);
            created.setVisibility(View.VISIBLE);
            existing.setOnClickListener(v -> viewer.onOpenFileRequested());
            created.setOnClickListener(v -> viewer.onCreateFileRequested());
            actionButton = existing;
        } else {
            actionButton = settings;
        }
        dialog = holder;
        holder.show();
    }
}
