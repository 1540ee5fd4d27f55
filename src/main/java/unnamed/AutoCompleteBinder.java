/*
 * Opens a spinner view's popup when clicked. The first spinner view is handed to the superclass,
 * while the dropdown popup is what getHelper reports. performClick shows the popup with the view's
 * text direction and alignment only if the internal popup is not already showing.
 */
package unnamed;

public final class AutoCompleteBinder extends PopupForwardingListener {

    public final CompatSpinnerView editText;
    public final DropdownPopup helper;

    public AutoCompleteBinder(CompatSpinnerView delegate, CompatSpinnerView helper, DropdownPopup viewBackgroundHelper){
        super(helper);
        editText = delegate;
        this.helper = viewBackgroundHelper;
    }

    @Override
    public final boolean performClick() {
        if(!editText.getInternalPopup().isShowing()){
            int textDirection = editText.getTextDirection();
            int textAlignment = editText.getTextAlignment();
            editText.popup.show(textDirection, textAlignment);
        }
        // Reports the click as handled whether or not the popup was opened.
        return true;
    }

    @Override
    public final ShowablePopup getHelper() {
        return helper;
    }
}
