/*
 * Passes a list of master games to the superclass's publishResult on the UI thread. It does so by
 * queueing a Runnable through UiThreadExecutor.runTask with an empty task id and no delay.
 */
package com.talviro.pgnviewer.activity;

import org.androidannotations.api.UiThreadExecutor;

import java.util.List;

/**
 * GameViewerFragment_.publishResult, moved here as it stood. It is left over from another version of the viewer: in
 * this one GameViewerFragment has no publishResult and no MasterGame type exists, and nothing calls it. It overrides
 * nothing, so this file stays outside the build (README, "Outside the build").
 */
final class GameViewerFragment_Library {

    @Override
    public void publishResult(final List<MasterGame> result) {
        // Same pattern as downloadFailure: the superclass call goes through Dispatcher.post with
        // zero delay, and result is final for capture.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GameViewerFragment_.super.publishResult(result);
            }
        }
        , 0L);
    }
}
