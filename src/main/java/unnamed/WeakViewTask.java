package unnamed;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import java.lang.ref.WeakReference;

/**
 * Holds its view only weakly, so a pending task does not keep the view alive. Type 0 wraps an
 * EditText; type 1 wraps a SwitchCompat.
 */
public final class WeakViewTask extends LifecycleHook {
    public final byte type;
    public final WeakReference ref;

    public WeakViewTask(EditText editText) {
        this.type = (byte) 0;
        this.ref = new WeakReference<>(editText);
    }

    @Override
    public final void execute() {
        byte b = this.type;
        WeakReference weakReference = this.ref;
        switch (b) {
            case 0:
                EmojiEditTexts.process((EditText) weakReference.get(), 1);
                return;
            default:
                // A SwitchCompat that has been collected is skipped.
                SwitchCompat switchCompat = (SwitchCompat) weakReference.get();
                if (switchCompat != null) {
                    switchCompat.c();
                    return;
                }
                return;
        }
    }

    /**
     * Only the SwitchCompat variant reacts on start; other types do nothing here.
     */
    @Override
    public void onStart() {
        byte b = this.type;
        WeakReference weakReference = this.ref;
        switch (b) {
            case 1:
                SwitchCompat switchCompat = (SwitchCompat) weakReference.get();
                if (switchCompat != null) {
                    switchCompat.c();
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
