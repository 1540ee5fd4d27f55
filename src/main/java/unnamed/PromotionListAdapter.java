/*
 * Supplies the promotion piece choices to a list. getView inflates a row and shows the piece code
 * at that position in its PieceSurfaceView. Every position has its own view type, so a recycled
 * view comes back only for the same position and already shows the right piece. Data set observers
 * are ignored, so changes to pieces are never announced.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.talviro.chess.view.PieceSurfaceView;
import com.talviro.pgnviewer.R;

import java.util.ArrayList;
import java.util.List;

public final class PromotionListAdapter implements ListAdapter {
    /**
     * Must be an ArrayList, since getCount, getView and getViewTypeCount cast it to one.
     */
    public List pieces; // Integer piece codes
    public Context context;

    @Override
    public final boolean areAllItemsEnabled() {
        // False makes the list query isEnabled for each row, and isEnabled returns true for all
        // rows.
        return false;
    }

    @Override
    public final boolean isEnabled(int i) {
        return true;
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    
    }

    @Override
    public final int getCount() {
        return ((ArrayList)pieces).size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the position itself, not the piece code.
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Integer j = (Integer)((ArrayList)pieces).get(i);
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.promotion_list_item, null);
            PieceSurfaceView pieceSurfaceView = (PieceSurfaceView)view.findViewById(R.id.pieceItem);
            pieceSurfaceView.setPiece(j);
            pieceSurfaceView.setBorder(false);
        }
        return view;
    }

    @Override
    public final int getItemViewType(int i) {
        // One type per position, matching getViewTypeCount.
        return i;
    }

    @Override
    public final int getViewTypeCount() {
        return ((ArrayList)pieces).size();
    }

    @Override
    public final boolean isEmpty() {
        // Reports non-empty even when pieces has no entries.
        return false;
    }
}
