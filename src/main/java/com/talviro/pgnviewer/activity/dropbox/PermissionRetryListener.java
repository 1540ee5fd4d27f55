/*
 * Dialog button handler that asks again for the download permissions with request code 0, which
 * the activity's onRequestPermissionsResult resolves to the DOWNLOAD action.
 */
package com.talviro.pgnviewer.activity.dropbox;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionRetryListener implements DialogInterface.OnClickListener {
    public final SelectDropboxFileActivity activity;

    public PermissionRetryListener(SelectDropboxFileActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity,
                SelectDropboxFileActivity.FileAction.DOWNLOAD.getPermissions(),
                0);
    }
}
