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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Dispatcher;
import unnamed.FragmentBuilder;
import unnamed.HasViews;
import unnamed.MasterGame;
import unnamed.OnViewChangedListener;
import unnamed.OnViewChangedNotifier;

/**
 * Binds the viewer's views and long-click handlers, and hands downloadFailure and publishResult to
 * the Dispatcher.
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
     * appContext is read from the instance the application stored in its onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.register(this);
        appContext = PgnViewerApplication_.z();
    }

    @Override
    public void downloadFailure(final String error) {
        // The superclass call is wrapped in a Runnable and passed to Dispatcher.post with zero
        // delay. error is final so the anonymous class can capture it.
        Dispatcher.post("", new Runnable() {


            @Override
            public void run() {
                GameViewerFragment_.super.downloadFailure(error);
            }
        }
        , 0L);
    }

    /**
     * Unchecked cast. Returns null when no bean was put for clazz.
     */
    public <T> T getBean(Class<T> clazz) {
        Object object = beans_.get(clazz);
        return ((T) object);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so every lookup then yields null.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned by replace is put back after super.onCreate, so the swap covers
        // only init_ and the superclass onCreate.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replace(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replace(onViewChangedNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback layout here, so the view comes only from the superclass. If it is
        // null, the framework skips onViewCreated and none of the fields get bound.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view field bound in onViewChanged is cleared here so the destroyed hierarchy can
        // be collected. A field added there needs clearing here too.
        contentView_ = null;
        engineOutput = null;
        increaseMultiPvButton = null;
        decreaseMultiPvButton = null;
        engineView = null;
        commentsView = null;
        comments = null;
        openingExplorerView = null;
        openingExplorer = null;
        moveList = null;
        moveListScrollView = null;
        buttonBar = null;
        coloringButtonbar = null;
        materialView = null;
        materialWhite = null;
        materialBlack = null;
        board = null;
        evaluationView = null;
        boardLayout = null;
        playButton = null;
        hintButton = null;
        previousMove = null;
        nextMove = null;
        nextGameButton = null;
        previousGameButton = null;
        playPauseEngineButton = null;
        threatButton = null;
        addEngineVariationButton = null;
        variationList = null;
        colorToggleGroup = null;
        clearCurrentColorButton = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        engineOutput = ((TextView) hasViews.internalFindViewById(R.id.engine_output));
        increaseMultiPvButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.increase_multipv));
        decreaseMultiPvButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.decrease_multipv));
        engineView = ((View) hasViews.internalFindViewById(R.id.engineLayout));
        commentsView = ((View) hasViews.internalFindViewById(R.id.commentsLayout));
        comments = ((TextView) hasViews.internalFindViewById(R.id.comments));
        openingExplorerView = ((View) hasViews.internalFindViewById(R.id.openingExplorerLayout));
        openingExplorer = ((ListView) hasViews.internalFindViewById(R.id.openingExplorer));
        moveList = ((MyTextView) hasViews.internalFindViewById(R.id.movelist));
        moveListScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.movelistScrollView));
        buttonBar = ((View) hasViews.internalFindViewById(R.id.buttonbar));
        coloringButtonbar = ((View) hasViews.internalFindViewById(R.id.coloringButtonbar));
        materialView = ((View) hasViews.internalFindViewById(R.id.material));
        materialWhite = ((TextView) hasViews.internalFindViewById(R.id.materialWhite));
        materialBlack = ((TextView) hasViews.internalFindViewById(R.id.materialBlack));
        board = ((Board) hasViews.internalFindViewById(R.id.board));
        evaluationView = ((EngineEvaluationView) hasViews.internalFindViewById(R.id.graphical_evaluation));
        boardLayout = ((View) hasViews.internalFindViewById(R.id.full_board_layout));
        playButton = ((ImageButton) hasViews.internalFindViewById(R.id.play));
        hintButton = ((ImageButton) hasViews.internalFindViewById(R.id.hint));
        previousMove = ((ImageButton) hasViews.internalFindViewById(R.id.previous_move));
        nextMove = ((ImageButton) hasViews.internalFindViewById(R.id.next_move));
        nextGameButton = ((ImageButton) hasViews.internalFindViewById(R.id.next_game));
        previousGameButton = ((ImageButton) hasViews.internalFindViewById(R.id.previous_game));
        playPauseEngineButton = ((ImageButton) hasViews.internalFindViewById(R.id.play_pause_engine));
        threatButton = ((ImageButton) hasViews.internalFindViewById(R.id.threat));
        addEngineVariationButton = ((ImageButton) hasViews.internalFindViewById(R.id.add_engine_variation));
        variationList = ((ListView) hasViews.internalFindViewById(R.id.variationList));
        colorToggleGroup = ((MaterialButtonToggleGroup) hasViews.internalFindViewById(R.id.colorToggleGroup));
        clearCurrentColorButton = ((MaterialButton) hasViews.internalFindViewById(R.id.clearCurrentColor));
        // Null when the layout in use has no such id, and the listener is then skipped. The same
        // holds for nextMove below.
        if (previousMove!= null) {
            previousMove.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    GameViewerFragment_.this.onPreviousMoveButtonLongClick();
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not fire as well.
                    return true;
                }
            }
            );
        }
        if (nextMove!= null) {
            nextMove.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    GameViewerFragment_.this.onNextMoveButtonLongClick();
                    return true;
                }
            }
            );
        }
        // Called last, once all views are bound and the long-click listeners are set.
        calledAfterViewInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void publishResult(final List<MasterGame> result) {
        // Same pattern as downloadFailure: the superclass call goes through Dispatcher.post with
        // zero delay, and result is final for capture.
        Dispatcher.post("", new Runnable() {


            @Override
            public void run() {
                GameViewerFragment_.super.publishResult(result);
            }
        }
        , 0L);
    }

    /**
     * Keyed by class, so a second bean for the same class replaces the first.
     */
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static class Builder
            extends FragmentBuilder<GameViewerFragment_.Builder, GameViewerFragment> {

    }

}
