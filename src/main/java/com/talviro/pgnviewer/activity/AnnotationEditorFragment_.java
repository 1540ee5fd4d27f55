package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talviro.pgnviewer.PgnViewerApplication_;
import com.talviro.pgnviewer.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.FragmentBuilder;
import unnamed.HasViews;
import unnamed.OnViewChangedListener;
import unnamed.OnViewChangedNotifier;

/**
 * Binds the editor's views into the fields of AnnotationEditorFragment once its view exists, and
 * clears them when the view is destroyed.
 */
public final class AnnotationEditorFragment_
        extends AnnotationEditorFragment
        implements HasViews, OnViewChangedListener {

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static AnnotationEditorFragment_.Builder builder() {
        return new AnnotationEditorFragment_.Builder();
    }

    /**
     * Runs in onCreate while this fragment's notifier is swapped in. appContext comes from the
     * instance the application stored in its own onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.register(this);
        appContext = PgnViewerApplication_.z();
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
        // Null before onCreateView and after onDestroyView, so every lookup in those windows
        // yields null.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass supplies no view. attachToRoot is false because the
            // fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_annotation_editor, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view hierarchy is gone, and dropping these references lets it be collected.
        // onViewChanged binds them again for the next view.
        contentView_ = null;
        preMoveCommentEditText = null;
        postMoveCommentEditText = null;
        moveLabel = null;
        moveSymbolSpinner = null;
        evaluationSpinner = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        preMoveCommentEditText = ((EditText) hasViews.internalFindViewById(R.id.pre_move_comment));
        postMoveCommentEditText = ((EditText) hasViews.internalFindViewById(R.id.post_move_comment));
        moveLabel = ((TextView) hasViews.internalFindViewById(R.id.label_move));
        moveSymbolSpinner = ((Spinner) hasViews.internalFindViewById(R.id.move_symbol));
        evaluationSpinner = ((Spinner) hasViews.internalFindViewById(R.id.evaluation_symbol));
        // Runs after every field is bound, so initView can use them.
        initView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static class Builder
            extends FragmentBuilder<AnnotationEditorFragment_.Builder, AnnotationEditorFragment> {

    }

}
