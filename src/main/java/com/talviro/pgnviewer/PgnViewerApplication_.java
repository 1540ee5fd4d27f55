/*
 * Stores the running application in a static field during onCreate, so z() returns it to the
 * activities and fragments.
 */
package com.talviro.pgnviewer;

public final class PgnViewerApplication_ extends PgnViewerApplication {

    private static PgnViewerApplication INSTANCE_;

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

    public static PgnViewerApplication z() {
        return INSTANCE_;
    }

}
