/*
 * Stores one per-view value under a fixed tag key. At or above minSdk, type picks a direct setter
 * in ViewCompatApi or ViewCompatTextApi. Below it, the old value is read from the view tag and
 * compared with the new one, and only on a change is an accessibility delegate ensured, the tag
 * written and a notification sent with changeId. Callers must pass values of the class that type
 * expects.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

/**
 * Compat entry for a specific tag field.
 */
public final class ViewTagCompatEntry {
    /**
     * 0 and any value other than 1 or 2 handle Boolean values; 1 and 2 handle CharSequence values
     * through different helper classes.
     */
    public final byte type;
    public final int key;
    public final Class valueType;
    public final byte changeId;
    /**
     * Compared with Build.VERSION.SDK_INT; stored as a byte, so API levels up to 127 keep their
     * value.
     */
    public final byte minSdk;

    public ViewTagCompatEntry(int key, Class valueType, int changeId, int minSdk, byte type) {
        this.type = type;
        this.key = key;
        this.valueType = valueType;
        this.changeId = (byte)changeId;
        this.minSdk = (byte)minSdk;
    }

    public final void setTagIfChanged(View view, Object value) {

        /* On new enough API levels the value is set directly. */
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            // value must match type, Boolean for 0 and the default case and CharSequence for 1 and
            // 2, or the cast throws ClassCastException.
            switch (this.type) {
                case 0:
                    ViewCompatApi.setTagBoolean(view, (Boolean)value);
                    break;
                case 1:
                    ViewCompatApi.setTagText(view, (CharSequence)value);
                    break;
                case 2:
                    ViewCompatTextApi.setTagText(view, (CharSequence)value);
                    break;
                default:
                    ViewCompatApi.setTagBooleanDefault(view, (Boolean)value);
            }
        } else {

            /* For older APIs we need to check if there is a change at all and notify about it
               via the AccessibilityDelegate.
               */
            /* Retrieve the current value. */
            Object currentValue = null;
            if (Build.VERSION.SDK_INT >= this.minSdk) {
                switch (this.type) {
                    case 0:
                        currentValue = ViewCompatApi.getTagBoolean(view);
                        break;
                    case 1:
                        currentValue = ViewCompatApi.getTagText(view);
                        break;
                    case 2:
                        currentValue = ViewCompatTextApi.getTagText(view);
                        break;
                    default:
                        currentValue = ViewCompatApi.getTagBooleanDefault(view);
                }
            } else {
                // A tag of a class other than valueType is ignored, leaving currentValue null.
                int key = this.key;
                Object tag = view.getTag(key);
                if (this.valueType.isInstance(tag))
                    currentValue = tag;
            }
            /* Check if there is a change compared to the current value; a missing flag counts as false. */
            boolean changed = false;
            // For Boolean types null counts as false, so a missing tag and Boolean.FALSE compare
            // equal and nothing is written; TextUtils.equals gives no such leeway, so a missing
            // tag against "" counts as a change.
            switch (this.type) {
                case 0: {
                    Boolean currentFlag = (Boolean) currentValue;
                    Boolean newFlag = (Boolean) value;
                    changed = (currentFlag != null && currentFlag) != (newFlag != null && newFlag);
                    break;
                }
                case 1:
                    changed = !TextUtils.equals((CharSequence)currentValue,  (CharSequence) value);
                    break;
                case 2:
                    changed = !TextUtils.equals((CharSequence)currentValue,  (CharSequence) value);
                    break;
                default: {
                    Boolean currentFlag = (Boolean) currentValue;
                    Boolean newFlag = (Boolean) value;
                    changed = (currentFlag != null && currentFlag) != (newFlag != null && newFlag);
                }
            }
            /* If there is a change, notify the view. */
            if (changed) {
                /* Wrap an already installed delegate so that it is kept. */
                AccessibilityDelegateWrapper compat = null;
                View.AccessibilityDelegate d = ViewAccessibilitySupport.getAccessibilityDelegate(view);
                if (d != null) {
                    // A delegate that is already a PlatformDelegateBridge hands back its compat
                    // object instead of being wrapped a second time.
                    if (d instanceof PlatformDelegateBridge) {
                        compat = ((PlatformDelegateBridge) d).compat;
                    } else {
                        compat = new AccessibilityDelegateWrapper(d);
                    }
                }
                if
                    (compat == null) {
                    compat = new AccessibilityDelegateWrapper();
                }
                // The delegate is installed and the tag written before notifyViewChanged, so the
                // notification with changeId sees the new value on the view.
                ViewAccessibilitySupport.setAccessibilityDelegate(view, compat);
                view.setTag(this.key, value);
                ViewAccessibilitySupport.notifyViewChanged(view, this.changeId);
            }
        }
    }
}
