/*
 * Applies check changes from the position editor's toggles to a PositionEditorFragment, with kind
 * choosing the effect. Kinds 0, 2 and 3, and any other value, each store one castling right and
 * then reapply the setup options at the fragment's current move number. Kind 1 only enables or
 * disables the Chess960 picker.
 */
package unnamed;

import android.widget.CompoundButton;

import com.talviro.pgnviewer.activity.PositionEditorFragment;

public final class PositionEditorCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PositionEditorFragment p;

    public final byte kind;

    public PositionEditorCheckListener(PositionEditorFragment p, byte kind){
        this.p = p;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(kind) {
            case 0: {
                p.blackCastleLong = isChecked;
                // Setup is reapplied after the flag is stored, so it reads the new castling right.
                p.applySetupOptions(p.moveNumber);
                break;
            }
            case 1: {
                p.chess960Picker.setEnabled(isChecked);
                break;
            }
            case 2: {
                p.whiteCastleShort = isChecked;
                p.applySetupOptions(p.moveNumber);
                break;
            }
            case 3: {
                p.whiteCastleLong = isChecked;
                p.applySetupOptions(p.moveNumber);
                break;
            }

            // Any kind outside 0 to 3 lands here and sets black's short castling.
            default:{
                p.blackCastleShort = isChecked;
                p.applySetupOptions(p.moveNumber);
            }
        }


    }
}
