/*
 * Binds SaveGameActivity's header fields, result spinner and tag table to views in its layout.
 * onCreate makes the activity's own notifier current while init_ registers the activity and fills
 * application from PgnViewerApplication_.z(), then restores the previous notifier. Every
 * setContentView overload fires that notifier, which calls onViewChanged to look the widgets up in
 * the activity window.
 */
package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.talviro.pgnviewer.PgnViewerApplication_;
import com.talviro.pgnviewer.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SaveGameActivity_
        extends SaveGameActivity
        implements HasViews, OnViewChangedListener {

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the superclass can use application while it creates
        // itself.
        application = PgnViewerApplication_.z();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Finds views in the activity window, returning null for ids absent from the current
        // content view.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The displaced notifier is handed back by replaceNotifier and reinstalled once
        // super.onCreate returns.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // The superclass onCreate already sets save_game and fills its fields; setting it again
        // here would bind fresh, empty fields.
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding here sets every field before control returns from setContentView, so code after
        // that call in the superclass can read them.
        eventField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_event));
        siteField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_site));
        dateField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_date));
        roundField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_round));
        whiteField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_white));
        blackField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_black));
        whiteEloField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_white_elo));
        blackEloField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_black_elo));
        annotatorField = ((EditText) hasViews.internalFindViewById(R.id.ed_header_annotator));
        resultSpinner = ((Spinner) hasViews.internalFindViewById(R.id.ed_result_spinner));
        tagTable = ((TableLayout) hasViews.internalFindViewById(R.id.tagTable));
        // The headers and the tag table are filled by SaveGameActivity.onCreate.
    }

    @Override
    public void setContentView(int layoutResID) {
        // Since the listener is registered before super.onCreate, a setContentView call made
        // inside it dispatches to this override and binds the fields straight away.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
