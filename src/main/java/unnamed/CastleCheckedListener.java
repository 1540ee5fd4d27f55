/*
 * Copies one castling checkbox into the matching flag of the e-board position editor fragment,
 * chosen by kind.
 */
package unnamed;

import android.widget.CompoundButton;

import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

/**
 * The castling boxes of the e-board position settings dialog: kinds 0 to 3 are white short, white
 * long, black short and black long. The dialog's OK applies them.
 */
public final class CastleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EboardPositionEditorFragment fragment;
    public final byte kind;

    public CastleCheckedListener(EboardPositionEditorFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the flag is stored here; nothing is rebuilt, so ticking a box does not change any
        // shown position by itself.
        switch (kind) {
            case 0:
                fragment.whiteCastleShort = isChecked;
                return;
            case 1:
                fragment.whiteCastleLong = isChecked;
                return;
            case 2:
                fragment.blackCastleShort = isChecked;
                return;
            // Kind 3 and any value outside 0 to 2 land here and set the black long flag.
            default:
                fragment.blackCastleLong = isChecked;
        }
    }
}
