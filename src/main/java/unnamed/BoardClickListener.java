/*
 * Opens the position editor from the master-game search screen, carrying that screen's current
 * FEN.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.talviro.pgnviewer.activity.PositionEditorActivity_;
import com.talviro.pgnviewer.activity.SearchMasterGamesActivity;

/**
 * Click listener of the master-game search board (kind 3): a tap opens the position editor
 * (request 18) on the position searched for; the edited FEN comes back in
 * SearchMasterGamesActivity.onActivityResult.
 */
public final class BoardClickListener implements View.OnClickListener {
    public final byte kind;
    /**
     * Always cast to SearchMasterGamesActivity in onClick; kind does not change what a click does.
     */
    public final Object target;

    public BoardClickListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        SearchMasterGamesActivity activity = (SearchMasterGamesActivity) target;
        Intent intent = new Intent(activity, PositionEditorActivity_.class);
        intent.putExtra("com.talviro.pgnviewer.fen", activity.fen);
        // Started for a result, so the edited position comes back under request code 18.
        activity.startActivityForResult(intent, 18);
    }
}
