/*
 * Re-applies EmojiCompat to one view once EmojiCompat finishes loading. The view is held only
 * through a WeakReference, so a pending callback does not keep it in memory. Type 0 holds an
 * EditText and type 1 a SwitchCompat, and each callback casts the referent by type and skips a
 * view that has been collected.
 */
package unnamed;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

public final class WeakViewTask extends EmojiCompat.InitCallback {
    public final byte type;
    public final WeakReference ref;

    public WeakViewTask(EditText editText) {
        this.type = (byte) 0;
        this.ref = new WeakReference<>(editText);
    }

    @Override
    public final void onInitialized() {
        byte b = this.type;
        WeakReference weakReference = this.ref;
        switch (b) {
            case 0:
                EditText editText = (EditText) weakReference.get();
                // An EditText no longer attached to a window is skipped; otherwise its current
                // editable text is run through EmojiCompat in place.
                if (editText != null && editText.isAttachedToWindow()) {
                    EmojiCompat.get().process(editText.getEditableText());
                }
                return;
            default:
                SwitchCompat switchCompat = (SwitchCompat) weakReference.get();
                if (switchCompat != null) {
                    // Setting the on and off texts to their own current values makes the switch
                    // pass them through its text setters again.
                    switchCompat.setTextOn(switchCompat.getTextOn());
                    switchCompat.setTextOff(switchCompat.getTextOff());
                    return;
                }
                return;
        }
    }

    /**
     * Only the SwitchCompat variant reacts to a failed init; other types do nothing here.
     */
    @Override
    public void onFailed(Throwable throwable) {
        byte b = this.type;
        WeakReference weakReference = this.ref;
        switch (b) {
            case 1:
                SwitchCompat switchCompat = (SwitchCompat) weakReference.get();
                if (switchCompat != null) {
                    switchCompat.setTextOn(switchCompat.getTextOn());
                    switchCompat.setTextOff(switchCompat.getTextOff());
                    return;
                }
                return;
            default:
                return;
        }
    }

    public WeakViewTask(SwitchCompat switchCompat) {
        this.type = (byte) 1;
        this.ref = new WeakReference<>(switchCompat);
    }
}
