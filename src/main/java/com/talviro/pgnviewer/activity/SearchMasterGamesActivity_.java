/*
 * Binds SearchMasterGamesActivity's search form (player, event, result, date and ECO fields, the
 * position board and the side-to-move label) and then calls initSearchForm. onCreate registers the
 * activity with its own notifier during super.onCreate and afterwards sets the search_master_games
 * layout. That setContentView call fires the notifier, whose onViewChanged looks up the widgets in
 * the activity window before initSearchForm runs.
 */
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchMasterGamesActivity_
        extends SearchMasterGamesActivity
        implements HasViews, OnViewChangedListener {

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        PgnViewerApplication_.z();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity window, so results depend on the content view set most recently.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The displaced notifier is restored after super.onCreate; that does not stop the
        // notification below, since setContentView fires the onViewChangedNotifier_ field
        // directly.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // Sets the layout after the notifier swap, and the override below then binds the fields
        // and initialises the form in one step.
        setContentView(R.layout.search_master_games);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every cast expects the layout's widget type for that id; a mismatch throws
        // ClassCastException during setContentView.
        whiteField = ((EditText) hasViews.internalFindViewById(R.id.search_white));
        blackField = ((EditText) hasViews.internalFindViewById(R.id.search_black));
        ignoreColorsCheck = ((CheckBox) hasViews.internalFindViewById(R.id.search_ignore_colors));
        eventField = ((EditText) hasViews.internalFindViewById(R.id.search_event));
        siteField = ((EditText) hasViews.internalFindViewById(R.id.search_site));
        roundField = ((EditText) hasViews.internalFindViewById(R.id.search_round));
        whiteWinsCheck = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_white_wins));
        drawCheck = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_draw));
        blackWinsCheck = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_black_wins));
        unspecifiedResultCheck = ((CheckBox) hasViews.internalFindViewById(R.id.search_result_unspecified));
        yearFromField = ((EditText) hasViews.internalFindViewById(R.id.search_year_from));
        monthFromField = ((EditText) hasViews.internalFindViewById(R.id.search_month_from));
        dayFromField = ((EditText) hasViews.internalFindViewById(R.id.search_day_from));
        yearToField = ((EditText) hasViews.internalFindViewById(R.id.search_year_to));
        monthToField = ((EditText) hasViews.internalFindViewById(R.id.search_month_to));
        dayToField = ((EditText) hasViews.internalFindViewById(R.id.search_day_to));
        ecoFromField = ((EditText) hasViews.internalFindViewById(R.id.search_eco_from));
        ecoToField = ((EditText) hasViews.internalFindViewById(R.id.search_eco_to));
        Button searchHeaderButton = ((Button) hasViews.internalFindViewById(R.id.search_header));
        Button searchPositionButton = ((Button) hasViews.internalFindViewById(R.id.search_position));
        // positionBoard and sideToMoveLabel come from the same layout as the header fields, so one
        // setContentView binds both parts of the form.
        positionBoard = ((Board) hasViews.internalFindViewById(R.id.search_position_board));
        sideToMoveLabel = ((TextView) hasViews.internalFindViewById(R.id.side_to_move));
        // Runs after every field above is assigned, and again on each setContentView call, since
        // every overload notifies.
        initSearchForm();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload calls the superclass first, so the new views exist before onViewChanged
        // searches for them.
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
