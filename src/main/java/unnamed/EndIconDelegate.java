/*
 * Base for end-icon behaviours of a text input layout. The constructor copies the layout, icon
 * button and context out of the host, so a subclass works through these fields. Every hook
 * defaults to a no-op, a zero resource id or a null listener, so a subclass overrides only what it
 * needs.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class EndIconDelegate {

	public final Context context;
	public final TextInputLayout inputLayout;
	public final CheckableImageButton endIconView;
	public final EndIconHost iconHost;

	public EndIconDelegate(EndIconHost endIconHost) {
		inputLayout = endIconHost.textInputLayout;
		iconHost = endIconHost;
		context = endIconHost.getContext();
		endIconView = endIconHost.endIconView;
	}

	public void onAttach() {
	}

	public void onDetach() {
	}

	public int getIconDrawableResId() {
		return 0;
	}

	public int getIconContentDescriptionResId() {
		return 0;
	}

	public View.OnFocusChangeListener getEditTextFocusListener() {
		return null;
	}

	public View.OnClickListener getIconClickListener() {
		return null;
	}

	public View.OnFocusChangeListener getIconFocusListener() {
		return null;
	}

	public DelegateInfo getDelegateInfo() {
		return null;
	}

	/**
	 * By default the delegate accepts any mode value.
	 */
	public boolean isEnabledFor(int mode) {
		return true;
	}

	/**
	 * True only for subclasses that also implement DoubleTapHandler.
	 */
	public boolean isEditTextDelegate() {
		return this instanceof DoubleTapHandler;
	}

	public boolean hasEditText() {
		return false;
	}

	public void onEditTextAttached(EditText editText) {
	}

	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoWrapper info) {
	}

	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	public void onFocusChanged(boolean hasFocus) {
	}

	/**
	 * Hands the reset to the host, passing false to refreshIconState.
	 */
	public final void resetEndIconState() {
		iconHost.refreshIconState(false);
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
