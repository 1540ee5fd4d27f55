/*
 * Binds PositionEditorFragment's board, the six piece views, its buttons and the Chess960 number
 * picker to views in its content view, and clears them when that view is destroyed. onCreate makes
 * the fragment's own notifier current so init_ registers the fragment with it, then puts the
 * previous one back. onCreateView keeps the superclass view or inflates fragment_position_editor,
 * and onViewCreated fires the notifier, which calls onViewChanged to look each widget up inside
 * contentView_.
 */
package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.talviro.chess.view.Board;
import com.talviro.chess.view.PieceSurfaceView;
import com.talviro.pgnviewer.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PositionEditorFragment_
        extends PositionEditorFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Holds beans keyed by class for putBean and getBean; an absent class yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static PositionEditorFragment_.Builder builder() {
        return new PositionEditorFragment_.Builder();
    }

    private void init_(Bundle savedInstanceState) {
        // Only registers the listener; this fragment receives no application reference.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public <T> T getBean(Class<T> clazz) {
        Object object = beans_.get(clazz);
        return ((T) object);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups made at those times find
        // nothing.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so registrations made outside
        // this creation step do not reach onViewChangedNotifier_.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fallback layout is inflated only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_position_editor, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing contentView_ makes later lookups return null, and clearing the fields drops the
        // destroyed widgets until onViewChanged binds new ones.
        contentView_ = null;
        board = null;
        kingView = null;
        queenView = null;
        rookView = null;
        bishopView = null;
        knightView = null;
        pawnView = null;
        setPositionButton = null;
        whiteBlackButton = null;
        initialClearButton = null;
        chess960Picker = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the id maps to that widget type in the layout; a different type throws
        // ClassCastException here.
        board = ((Board) hasViews.internalFindViewById(R.id.board));
        kingView = ((PieceSurfaceView) hasViews.internalFindViewById(R.id.king));
        queenView = ((PieceSurfaceView) hasViews.internalFindViewById(R.id.queen));
        rookView = ((PieceSurfaceView) hasViews.internalFindViewById(R.id.rook));
        bishopView = ((PieceSurfaceView) hasViews.internalFindViewById(R.id.bishop));
        knightView = ((PieceSurfaceView) hasViews.internalFindViewById(R.id.knight));
        pawnView = ((PieceSurfaceView) hasViews.internalFindViewById(R.id.pawn));
        setPositionButton = ((View) hasViews.internalFindViewById(R.id.button_set_position));
        whiteBlackButton = ((ImageSurfaceView) hasViews.internalFindViewById(R.id.white_black));
        initialClearButton = ((ImageSurfaceView) hasViews.internalFindViewById(R.id.initial_clear));
        chess960Picker = ((NumberPicker) hasViews.internalFindViewById(R.id.chess960NumberPicker));
        // The listeners and the board are set up by PositionEditorFragment.onCreateView.
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Invokes onViewChanged with this fragment as the HasViews, after the superclass step has
        // run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static class Builder
            extends FragmentBuilder<PositionEditorFragment_.Builder, PositionEditorFragment> {

        @Override
        public PositionEditorFragment build() {
            // Creates the subclass so the binding above applies, carrying the arguments collected
            // by FragmentBuilder.
            PositionEditorFragment_ fragment_ = new PositionEditorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
