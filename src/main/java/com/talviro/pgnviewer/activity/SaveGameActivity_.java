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

import unnamed.HasViews;
import unnamed.OnViewChangedListener;
import unnamed.OnViewChangedNotifier;

/**
 * Activity that binds the header editors and tag table each time its content view is set.
 */
public final class SaveGameActivity_
        extends SaveGameActivity
        implements HasViews, OnViewChangedListener {

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * appContext is read from the instance the application stored in its onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.register(this);
        appContext = PgnViewerApplication_.z();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned by replace is put back after super.onCreate, so the swap covers
        // only init_ and the superclass onCreate.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replace(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replace(onViewChangedNotifier);
        // Set after super.onCreate, so none of the header fields are bound while the superclass
        // onCreate runs.
        setContentView(R.layout.save_game);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        eventEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_event));
        siteEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_site));
        dateEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_date));
        roundEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_round));
        whiteEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_white));
        blackEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_black));
        whiteEloEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_white_elo));
        blackEloEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_black_elo));
        annotatorEditText = ((EditText) hasViews.internalFindViewById(R.id.ed_header_annotator));
        resultSpinner = ((Spinner) hasViews.internalFindViewById(R.id.ed_result_spinner));
        tagTable = ((TableLayout) hasViews.internalFindViewById(R.id.tagTable));
        // Both init calls run only after every field above is bound.
        initHeaders();
        initTagTable();
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three overloads notify, so any content change rebinds the fields and reruns both
        // init calls.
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
