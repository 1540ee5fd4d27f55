/*
 * Binds AnnotationEditorFragment's two comment fields, move label and both symbol spinners to
 * views in its content view, and releases them when that view goes away. During onCreate it makes
 * its own OnViewChangedNotifier current, so init_ registers the fragment with that notifier and
 * fills application from PgnViewerApplication_.z(). onCreateView keeps or inflates the content
 * view, and onViewCreated then fires the notifier, which calls onViewChanged with this fragment as
 * the view source.
 */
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotationEditorFragment_
        extends AnnotationEditorFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Beans stored by class through putBean; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static AnnotationEditorFragment_.Builder builder() {
        return new AnnotationEditorFragment_.Builder();
    }

    /**
     * Runs while onViewChangedNotifier_ is the current notifier, so the listener lands there;
     * application is set before super.onCreate, so the superclass can already use it.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = PgnViewerApplication_.z();
    }

    public <T> T getBean(Class<T> clazz) {
        Object object = beans_.get(clazz);
        return ((T) object);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier it displaced, which is put back after creation
        // so that registrations made elsewhere later do not reach this fragment.
        OnViewChangedNotifier onViewChangedNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_annotation_editor only when the superclass supplies no view of its
        // own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_annotation_editor, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With contentView_ null, internalFindViewById returns null until the next onCreateView,
        // and the cleared fields stop holding the destroyed views.
        contentView_ = null;
        preMoveComment = null;
        postMoveComment = null;
        moveLabel = null;
        moveSymbolSpinner = null;
        evaluationSymbolSpinner = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        preMoveComment = ((EditText) hasViews.internalFindViewById(R.id.pre_move_comment));
        postMoveComment = ((EditText) hasViews.internalFindViewById(R.id.post_move_comment));
        moveLabel = ((TextView) hasViews.internalFindViewById(R.id.label_move));
        moveSymbolSpinner = ((Spinner) hasViews.internalFindViewById(R.id.move_symbol));
        evaluationSymbolSpinner = ((Spinner) hasViews.internalFindViewById(R.id.evaluation_symbol));
        // The adapters are set up by AnnotationEditorFragment.onViewCreated.
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on every listener registered with this notifier, here the fragment
        // itself, so the lookups search contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static class Builder
            extends FragmentBuilder<AnnotationEditorFragment_.Builder, AnnotationEditorFragment> {

        @Override
        public AnnotationEditorFragment build() {
            // Instantiates the subclass rather than AnnotationEditorFragment, so the binding in
            // this class applies, and passes on the arguments collected by the builder.
            AnnotationEditorFragment_ fragment_ = new AnnotationEditorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
