/*
 * Makes a row's radio buttons act as a single choice and commits the choice to the list
 * preference, running its change listener first and then closing its dialog. The preference is
 * reached through the owner according to kind.
 */
package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talviro.chess.view.preference.BoardPreference;
import com.talviro.chess.view.preference.PiecesPreference;

import java.util.List;

/**
 * Radio button of a row in the board colours (kind 0, owner a ContentHolder row) or piece set
 * (kind 1, owner a ChessEngineAdapter row) list: checking it selects that entry and closes the
 * dialog. The button id is the row position.
 */
public final class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final byte kind;

    public RadioCheckedListener(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When the other buttons carry this listener, unchecking them below calls it again with
        // isChecked false, and returning here stops those calls from committing anything.
        if (!isChecked)
            return;
        ListPreference preference;
        List radioButtons;
        switch (kind) {
            // Kind 0 needs a ContentHolder owner holding a BoardPreference; every other kind needs
            // a ChessEngineAdapter owner whose target is a PiecesPreference.
            case 0: {
                BoardPreference boardPreference = (BoardPreference) ((ContentHolder) owner).value;
                preference = boardPreference;
                radioButtons = boardPreference.radioButtons;
                break;
            }
            default: {
                PiecesPreference piecesPreference = (PiecesPreference) ((ChessEngineAdapter) owner).target;
                preference = piecesPreference;
                radioButtons = piecesPreference.radioButtons;
                break;
            }
        }
        for (Object radioButton : radioButtons) {
            if (radioButton != buttonView)
                ((RadioButton) radioButton).setChecked(false);
        }
        // The button id must equal the row position, or this index picks another entry or throws.
        String value = preference.getEntryValues()[buttonView.getId()].toString();
        // Preference.callChangeListener is protected; its body is called directly.
        Preference.OnPreferenceChangeListener changeListener = preference.getOnPreferenceChangeListener();
        // A listener that returns false vetoes the value, which is then not stored, but the dialog
        // still closes.
        if (changeListener == null || changeListener.onPreferenceChange(preference, value))
            preference.setValue(value);
        if (preference.getDialog() != null)
            preference.getDialog().dismiss();
    }
}
