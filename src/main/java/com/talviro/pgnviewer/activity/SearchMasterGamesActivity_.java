package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.PgnViewerApplication_;
import com.talviro.pgnviewer.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.HasViews;
import unnamed.OnViewChangedListener;
import unnamed.OnViewChangedNotifier;

/**
 * Activity that binds the master-game search form each time its content view is set.
 */
public final class SearchMasterGamesActivity_
        extends SearchMasterGamesActivity
        implements HasViews, OnViewChangedListener {

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.register(this);
        PgnViewerApplication_.z();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks up straight in the activity's window, so this returns views only after
        // setContentView.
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
        // Set after super.onCreate, so the form fields are still unbound while the superclass
        // onCreate runs.
        setContentView(R.layout.search_master_games);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        whiteEditText = ((EditText) hasViews.internalFindViewById(R.id.search_white));
        blackEditText = ((EditText) hasViews.internalFindViewById(R.id.search_black));
        ignoreColorsCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.search_ignore_colors));
        eventEditText = ((EditText) hasViews.internalFindViewById(R.id.search_event));
        siteEditText = ((EditText) hasViews.internalFindViewById(R.id.search_site));
        roundEditText = ((EditText) hasViews.internalFindViewById(R.id.search_round));
        resultWhiteWinsCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_white_wins));
        resultDrawCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_draw));
        resultBlackWinsCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_black_wins));
        resultUnspecifiedCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_unspecified));
        yearFromEditText = ((EditText) hasViews.internalFindViewById(R.id.search_year_from));
        monthFromEditText = ((EditText) hasViews.internalFindViewById(R.id.search_month_from));
        dayFromEditText = ((EditText) hasViews.internalFindViewById(R.id.search_day_from));
        yearToEditText = ((EditText) hasViews.internalFindViewById(R.id.search_year_to));
        monthToEditText = ((EditText) hasViews.internalFindViewById(R.id.search_month_to));
        dayToEditText = ((EditText) hasViews.internalFindViewById(R.id.search_day_to));
        ecoFromEditText = ((EditText) hasViews.internalFindViewById(R.id.search_eco_from));
        ecoToEditText = ((EditText) hasViews.internalFindViewById(R.id.search_eco_to));
        Button searchHeaderButton = ((Button) hasViews.internalFindViewById(R.id.search_header));
        Button searchPositionButton = ((Button) hasViews.internalFindViewById(R.id.search_position));
        positionBoard = ((Board) hasViews.internalFindViewById(R.id.search_position_board));
        sideToMoveTextView = ((TextView) hasViews.internalFindViewById(R.id.side_to_move));
        // Runs once every field above is bound, so initSearchForm can read and fill them.
        initSearchForm();
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three overloads notify, so any content change rebinds the form and reruns
        // initSearchForm.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams attrs) {
        super.setContentView(view, attrs);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
