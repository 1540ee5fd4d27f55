/*
 * Extends GameViewerFragment with view binding, a UI-thread hop for live-update errors and
 * long-press shortcuts on the move buttons. onCreate makes its own notifier current while init_
 * registers the fragment and fills app from PgnViewerApplication_.z(), then restores the previous
 * notifier. After the superclass onCreateView and onViewCreated run, the notifier calls
 * onViewChanged, which looks up each widget inside contentView_, chooses the navigation button ids
 * from a preference and attaches the long-click listeners. onDestroyView drops the view references
 * again, and Builder creates instances that carry their arguments.
 */
package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.EngineEvaluationView;
import com.talviro.chess.view.MyTextView;
import com.talviro.pgnviewer.PgnViewerApplication_;
import com.talviro.pgnviewer.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Binds the viewer's views and long-click handlers, and hands downloadFailure to the Dispatcher
 * (publishResult, left over from another version, is in GameViewerFragment_Library.java).
 */
public final class GameViewerFragment_
        extends GameViewerFragment
        implements HasViews, OnViewChangedListener {

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static GameViewerFragment_.Builder builder() {
        return new GameViewerFragment_.Builder();
    }

    /**
     * Runs before super.onCreate, so app is already set when the superclass creates itself.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PgnViewerApplication_.z();
    }

    @Override
    public void onLiveUpdateError(final String error) {
        // Hands the superclass handler to the UI thread with no delay, so a live-update error
        // reported from a background thread still reaches views on the main thread; error is
        // captured as a final parameter.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches GameViewerFragment's handler; calling
                // onLiveUpdateError on this would re-enter the override and post another task each
                // time.
                GameViewerFragment_.super.onLiveUpdateError(error);
            }
        }
        , 0L);
    }

    public <T> T getBean(Class<T> clazz) {
        Object object = beans_.get(clazz);
        return ((T) object);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so every lookup in
        // onViewChanged yields null at those times.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The displaced notifier comes back after super.onCreate, so only registrations made
        // during this fragment's creation go to onViewChangedNotifier_.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No fallback layout is inflated here: whatever the superclass returns is stored, and a
        // null return leaves every later lookup null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be released; the fields stay
        // null until onViewChanged binds a new view.
        contentView_ = null;
        engineOutputView = null;
        increaseMultipvButton = null;
        decreaseMultipvButton = null;
        engineLayout = null;
        commentsLayout = null;
        commentsView = null;
        openingExplorerLayout = null;
        openingExplorerList = null;
        moveListView = null;
        moveListScroll = null;
        buttonBar = null;
        coloringButtonBar = null;
        materialLayout = null;
        materialWhiteView = null;
        materialBlackView = null;
        evaluationView = null;
        playButton = null;
        hintButton = null;
        previousMoveButton = null;
        nextMoveButton = null;
        nextGameButton = null;
        previousGameButton = null;
        playPauseEngineButton = null;
        threatButton = null;
        addEngineVariationButton = null;
        variationList = null;
        colorToggleGroup = null;
        clearColorButton = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        engineOutputView = ((TextView) hasViews.internalFindViewById(R.id.engine_output));
        increaseMultipvButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.increase_multipv));
        decreaseMultipvButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.decrease_multipv));
        engineLayout = ((View) hasViews.internalFindViewById(R.id.engineLayout));
        commentsLayout = ((View) hasViews.internalFindViewById(R.id.commentsLayout));
        commentsView = ((TextView) hasViews.internalFindViewById(R.id.comments));
        openingExplorerLayout = ((View) hasViews.internalFindViewById(R.id.openingExplorerLayout));
        openingExplorerList = ((ListView) hasViews.internalFindViewById(R.id.openingExplorer));
        moveListView = ((MyTextView) hasViews.internalFindViewById(R.id.movelist));
        moveListScroll = ((ScrollView) hasViews.internalFindViewById(R.id.movelistScrollView));
        buttonBar = ((View) hasViews.internalFindViewById(R.id.buttonbar));
        coloringButtonBar = ((View) hasViews.internalFindViewById(R.id.coloringButtonbar));
        materialLayout = ((View) hasViews.internalFindViewById(R.id.material));
        materialWhiteView = ((TextView) hasViews.internalFindViewById(R.id.materialWhite));
        materialBlackView = ((TextView) hasViews.internalFindViewById(R.id.materialBlack));
        // The long-click handlers below read this field when pressed, not when attached, so they
        // act on whichever Board was bound last.
        board = ((Board) hasViews.internalFindViewById(R.id.board));
        evaluationView = ((EngineEvaluationView) hasViews.internalFindViewById(R.id.graphical_evaluation));
        hasViews.internalFindViewById(R.id.full_board_layout);
        playButton = ((ImageButton) hasViews.internalFindViewById(R.id.play));
        hintButton = ((ImageButton) hasViews.internalFindViewById(R.id.hint));
        // The move and game buttons trade places with "swapNavigationButtons", as in onCreateView.
        boolean swap = settings.preferences.getBoolean("swapNavigationButtons", false);
        // Worked example: with the preference false the order is previous move 1, next move 2,
        // next game 4, previous game 3; with it true it is 3, 4, 2, 1. settings must already be
        // set when this runs, since its preferences are read here.
        previousMoveButton = ((ImageButton) hasViews.internalFindViewById(swap ? R.id.nav_button_3 : R.id.nav_button_1));
        nextMoveButton = ((ImageButton) hasViews.internalFindViewById(swap ? R.id.nav_button_4 : R.id.nav_button_2));
        nextGameButton = ((ImageButton) hasViews.internalFindViewById(swap ? R.id.nav_button_2 : R.id.nav_button_4));
        previousGameButton = ((ImageButton) hasViews.internalFindViewById(swap ? R.id.nav_button_1 : R.id.nav_button_3));
        playPauseEngineButton = ((ImageButton) hasViews.internalFindViewById(R.id.play_pause_engine));
        threatButton = ((ImageButton) hasViews.internalFindViewById(R.id.threat));
        addEngineVariationButton = ((ImageButton) hasViews.internalFindViewById(R.id.add_engine_variation));
        variationList = ((ListView) hasViews.internalFindViewById(R.id.variationList));
        colorToggleGroup = ((MaterialButtonToggleGroup) hasViews.internalFindViewById(R.id.colorToggleGroup));
        clearColorButton = ((MaterialButton) hasViews.internalFindViewById(R.id.clearCurrentColor));
        // The lookup may return null, for a layout without that id or a missing content view, so
        // the listener is attached only to a button that was found.
        if (previousMoveButton!= null) {
            previousMoveButton.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    // A long press on previous move sends the board to its start; returning true
                    // consumes the press so no ordinary click follows.
                    GameViewerFragment_.this.board.goToStart();
                    return true;
                }
            }
            );
        }
        if (nextMoveButton!= null) {
            nextMoveButton.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    // A long press on next move calls goToRoot on the board, again consuming the
                    // press.
                    GameViewerFragment_.this.board.goToRoot();
                    return true;
                }
            }
            );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source once the superclass has
        // finished its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static class Builder
            extends FragmentBuilder<GameViewerFragment_.Builder, GameViewerFragment> {

        @Override
        public GameViewerFragment build() {
            // Builds the subclass so the binding and handlers here are in place, with the
            // arguments collected by FragmentBuilder.
            GameViewerFragment_ fragment_ = new GameViewerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
