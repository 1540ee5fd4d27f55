/*
 * Shows a non-cancelable progress dialog while an analysis task runs and reports back to the
 * target fragment when the dialog closes. onCreate starts the task only if it was assigned before
 * the fragment was created, and onStart dismisses the dialog whenever no task is set. The cancel
 * button cancels and clears the task before dismissing. onDismiss then calls the target's
 * onActivityResult only while a task is still set, so a cancelled run sends no result.
 */
package com.talviro.pgnviewer.activity.blunder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talviro.pgnviewer.R;

import unnamed.AnalysisTask;

public class TaskFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Request code passed to the target fragment's onActivityResult when the dialog is dismissed
     * with a task still set.
     */
    public byte analysisCode;
    public AnalysisTask task;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // The guard is needed because the dialog may not exist yet in onCreate, and
        // setCancelable(false) above covers that case.
        if (getDialog() != null)
            getDialog().setCancelable(false);
        // Retained, so the running analysis survives a configuration change.
        setRetainInstance(true);
        if (task != null) {
            task.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_progress, container);
        progressBar = rootView.findViewById(R.id.progress);
        getDialog().setTitle(R.string.blunder_analysis_title);

        ((TextView) rootView.findViewById(R.id.progress_number)).setText(R.string.blunder_analysis_message);
        ((Button) rootView.findViewById(R.id.button_cancel)).setOnClickListener(this);
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // keep a retained dialog from being dismissed when its view is destroyed
        if (getDialog() != null) {
            if (getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (task == null)
            dismiss();
    }

    @Override
    public void onClick(View v) {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        // Until the fragment is resumed the dialog stays open, and the next onStart dismisses it
        // because the task is now null.
        if (isResumed())
            dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The result code is always 0 and no Intent is sent, so the target can tell which analysis
        // finished only from analysisCode.
        Fragment target = getTargetFragment();
        if (task != null && target != null)
            target.onActivityResult(analysisCode, 0, null);
    }

}
