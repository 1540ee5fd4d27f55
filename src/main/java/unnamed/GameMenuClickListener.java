package unnamed;

import android.content.DialogInterface;

import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.util.List;

public final class GameMenuClickListener implements DialogInterface.OnClickListener {
    public final PgnDataFile pgnFile;
    public final int position;
    public final List items;
    public final GameViewerFragment viewer;

    public GameMenuClickListener(GameViewerFragment viewer, PgnDataFile pgnFile, int position, List items) {
        this.pgnFile = pgnFile;
        this.position = position;
        this.items = items;
        this.viewer = viewer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button is ignored. Every click calls readGameFromPgnOrDb with the file, position
        // and items captured at creation.
        int position = this.position;
        List items = this.items;
        viewer.readGameFromPgnOrDb(pgnFile, position, items);
    }
}
