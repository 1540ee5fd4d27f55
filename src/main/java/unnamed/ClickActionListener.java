/*
 * Forwards every click to the target controller's onButtonClicked with true; the stored action
 * code only selects a switch branch, and each branch makes that same call.
 */
package unnamed;

import android.view.View;

public final class ClickActionListener implements View.OnClickListener {
    public final byte actionCode;
    public final EboardController target;

    public ClickActionListener(EboardController target, byte actionCode) {
        this.actionCode = actionCode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        byte code = this.actionCode;
        EboardController target = this.target;
        switch (code) {
            case 0:
                target.onButtonClicked(true);
                return;
            default:
                target.onButtonClicked(true);
                return;
        }
    }
}
