/*
 * Runnable that acts on a game viewer according to kind: 0 refreshes the game list, and any other
 * value shows a toast naming the current mode.
 */
package unnamed;

import android.widget.Toast;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameViewerFragment;

public final class ViewerToastTask implements Runnable {
	public final byte kind;
	public final GameViewerFragment viewer;

	public ViewerToastTask(GameViewerFragment viewer, byte kind) {
		this.kind = kind;
		this.viewer = viewer;
	}

	@Override
	public final void run() {
		byte kind = this.kind;
		GameViewerFragment gameViewer = this.viewer;
		switch(kind) {
		case 0: {
			gameViewer.notifyGameListChanged();
			return;
		}
		default: {
			// Does nothing when the fragment has no view. Guess mode is checked before the op
			// mode, and an op mode other than 0 or 1 shows no toast.
			if(gameViewer.getView() != null) {
				CharSequence message = null;
				if(gameViewer.isGuessMode()) {
					message = gameViewer.getString(R.string.guess_the_move_mode);
				}
				else if(gameViewer.settings.getOpMode() == 0) {
					message = gameViewer.getString(R.string.view_mode);
				}
				else if(gameViewer.settings.getOpMode() == 1) {
					message = gameViewer.getString(R.string.edit_mode);
				}

				if(message != null) {
					// Cancelling the previous toast first makes repeated mode changes replace the
					// message instead of queueing.
					if(gameViewer.toast != null) {
						gameViewer.toast.cancel();
					}

					// Duration 0 is Toast.LENGTH_SHORT.
					gameViewer.toast = Toast.makeText(gameViewer.getContext(), message, 0);
					gameViewer.toast.show();
				}
			}
			break;
		}
		}
	}
}
