/*
 * Lists the entries of a preference as selectable rows, with kind 0 treating the wrapped
 * preference as a board preference and any other kind as a pieces preference. Each getView call
 * inflates a fresh row and attaches a RowClickListener carrying this adapter, the row position and
 * the same kind. Pieces rows also get a radio button and a preview bitmap, cached per entry value
 * in the preference's bitmap cache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.ListPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.talviro.chess.view.preference.BoardPreference;
import com.talviro.chess.view.preference.PiecesPreference;
import com.talviro.pgnviewer.R;

import java.util.HashMap;

public final class PreferenceListAdapter extends BaseAdapter {

    public final ListPreference preference;
    /**
     * Decides the cast applied to the preference in every method: 0 means BoardPreference,
     * anything else PiecesPreference.
     */
    public final byte kind;

    /**
     * creates a list adapter that wraps a preference.
     *
     * @param preference The preference to wrap
     */
    public PreferenceListAdapter(ListPreference preference, byte kind) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public int getCount() {
        switch (this.kind){
            case 0:
                return ((BoardPreference)this.preference).getEntries().length;
            default:
                return ((PiecesPreference)this.preference).getEntries().length;
        }

    }

    @Override
    public Object getItem(final int i) {
        // Rows are built from the preference directly, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int i) {
        switch (this.kind){
            case 0:
                return i;
            default:
                return (long) i;
        }

    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final byte kind = this.kind;

        switch (kind){
            case 0:
                final BoardPreference boardPref = (BoardPreference)this.preference;
                LayoutInflater inflater = LayoutInflater.from(boardPref.getContext());
                // convertView is never reused, so every call inflates a new row.
                View listPrefView = inflater.inflate(R.layout.colors_list_preference_row, parent, false);

                listPrefView.setTag(new ContentHolder(boardPref, listPrefView, position));
                listPrefView.setClickable(true);
                listPrefView.setOnClickListener(new RowClickListener(this, position, (byte) 0));

                return listPrefView;
            default:
                final PiecesPreference piecesPref = (PiecesPreference)this.preference;

                LayoutInflater inflater1 = LayoutInflater.from(piecesPref.getContext());
                View listPrefView1 = inflater1.inflate(R.layout.pieces_list_preference_row, parent, false);
                final ChessEngineAdapter lh = new ChessEngineAdapter();
                lh.target= piecesPref;

                ImageView piecesImageView = listPrefView1.findViewById(R.id.pieces_list_view_row_image_view);
                RadioButton radioButton =  listPrefView1.findViewById(R.id.pieces_list_view_row_radio_button);
                // The button's id is replaced by the row position, so each row's button carries a
                // distinct id equal to its index.
                radioButton.setId(position);
                Bitmap bmp;
                if (position == piecesPref.selectedIndex) {
                    radioButton.setChecked(true);
                }
                HashMap<String, Bitmap> x = piecesPref.bitmapCache;
                String key = (String) piecesPref.getEntryValues()[position];
                // Previews are keyed by entry value, so rebuilding a row reuses its bitmap instead
                // of drawing it again.
                if (x.containsKey(key)) {
                    piecesImageView.setImageBitmap(x.get(key));
                } else {
                    bmp = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
                    Paint p;
                    String lowerKey = key.toLowerCase();
                    // Resolves a drawable named after the lowercased entry value, in the package
                    // given by the preference's package context; a missing name yields id 0 from
                    // getIdentifier.
                    final int id = piecesPref.getContext().getResources()
                            .getIdentifier(piecesPref.packageContext.getPackageName()+":drawable/" + lowerKey, null, null);
                    p = AndroidHelpers.createTiledPaint(piecesPref.getContext(),id);
                    Canvas c = new Canvas(bmp);

                    c.drawRect(0, 0, 599, 199, p);
                    piecesImageView.setImageBitmap(bmp);
                    x.put(key, bmp);
                }
                // Each call appends the new button, so the preference's list grows with every row
                // built.
                piecesPref.radioButtons.add(radioButton);
                radioButton.setOnCheckedChangeListener(
                        new RadioCheckedListener(lh, (byte) 1)

                );

                // The row's tag and the radio listener share one helper whose target is the pieces
                // preference.
                listPrefView1.setTag(lh);
                listPrefView1.setClickable(true);
                listPrefView1.setOnClickListener(new RowClickListener(this, position, (byte) 1));


                return listPrefView1;
        }

    }

}
