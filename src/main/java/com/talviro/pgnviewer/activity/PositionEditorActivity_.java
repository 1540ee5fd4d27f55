/*
 * Hooks PositionEditorActivity into the view-change notifier without binding any views itself.
 * During onCreate its own notifier is current, so init_ registers the activity there; afterwards
 * each setContentView overload notifies it, and onViewChanged does nothing.
 */
package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talviro.pgnviewer.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PositionEditorActivity_
        extends PositionEditorActivity
        implements HasViews, OnViewChangedListener {

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's window, so lookups succeed only after a content view has been
        // set.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, which is restored once super.onCreate
        // returns.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // The superclass onCreate already sets activity_position_editor with its toolbar and
        // fragment; setting it again here would drop both.
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // PositionEditorActivity.onCreate sets up its views itself.
    }

    @Override
    public void setContentView(int layoutResID) {
        // Because registration happens before super.onCreate, a setContentView call made inside it
        // already dispatches here and fires the notifier; the other two overloads do the same for
        // view arguments.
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
