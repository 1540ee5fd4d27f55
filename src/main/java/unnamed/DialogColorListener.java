package unnamed;

import android.content.DialogInterface;

import com.talviro.pgnviewer.R;

public final class DialogColorListener implements DialogInterface.OnShowListener {
    public final byte type;
    public final AlertDialog2 dialog;
    public final BaseActivity activity;

    public DialogColorListener(AlertDialog2 dialog, BaseActivity activity, byte type) {
        this.type = type;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Buttons -1, -2 and -3 are the positive, negative and neutral dialog buttons. Types 0, 2
        // and unknown values recolor only the positive button.
        byte type = this.type;
        BaseActivity activity = this.activity;
        AlertDialog2 dialog = this.dialog;
        switch (type) {
            case 0:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
            case 1:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-2).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-3).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
            case 2:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
            case 3:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-2).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                dialog.getButton(-3).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                // Type 3 also calls show() on the dialog after recoloring all three buttons.
                dialog.show();
                break;
            default:
                dialog.getButton(-1).setTextColor(ContextDrawables.getColor(activity, R.color.secondaryColor));
                break;
        }

    }
}
