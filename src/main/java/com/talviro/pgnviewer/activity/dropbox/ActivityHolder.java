/*
 * Wraps the file-picking activity so that list rows can reach it through the adapter.
 */
package com.talviro.pgnviewer.activity.dropbox;

public final class ActivityHolder {
    public final SelectDropboxFileActivity activity;
    public ActivityHolder(SelectDropboxFileActivity activity) {
        this.activity = activity;
    }
}
