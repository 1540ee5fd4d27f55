/*
 * Binds one row of the Dropbox file list and acts on taps. Tapping a folder sets it as the
 * activity's current path, pushes it onto the shared folder stack and reloads the listing. Tapping
 * a file saves the folder stack to preferences and records the file as pending. It then either
 * starts the save flow or first asks for the download permissions. The adapter must set metadata
 * before a tap, and a row whose metadata is neither a file nor a folder, including null, ignores
 * taps.
 */
package com.talviro.pgnviewer.activity.dropbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.talviro.pgnviewer.R;

import unnamed.AndroidHelpers;
import unnamed.DropboxFilesAdapter;

public final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ImageView icon;
    public final TextView label;
    public final DropboxFilesAdapter adapter;
    public Metadata metadata;


    public FileViewHolder(DropboxFilesAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        icon = (ImageView) itemView.findViewById(R.id.image);
        label = (TextView) itemView.findViewById(R.id.text);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActivityHolder holder = adapter.browser;
        if (metadata instanceof FolderMetadata) {
            FolderMetadata folder = (FolderMetadata) metadata;
            SelectDropboxFileActivity activity = holder.activity;
            // The folder's lowercased Dropbox path becomes both the current path and the new top
            // of the stack, which the folder-up menu item later pops.
            String path = activity.currentPath = folder.getPathLower();
            SelectDropboxFileActivity.folderStack.add(path);
            activity.loadCurrentFolder();
            return;
        }
        if (metadata instanceof FileMetadata) {
            FileMetadata file = (FileMetadata) metadata;
            SelectDropboxFileActivity activity = holder.activity;
            // Saved before leaving the list, so the activity's next onCreate reopens this folder.
            AndroidHelpers.saveStringStack(activity, "lastDropboxV2Path", SelectDropboxFileActivity.folderStack);
            activity.pendingFile = file;
            SelectDropboxFileActivity.FileAction action = SelectDropboxFileActivity.FileAction.DOWNLOAD;
            for (String permission : action.getPermissions()) {
                // -1 is PackageManager.PERMISSION_DENIED, and the first missing permission ends
                // the check.
                if (ContextCompat.checkSelfPermission(activity, permission) == -1) {
                    // explain the request first unless the system asks for a rationale on every permission
                    for (String requested : action.getPermissions()) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, requested);
                        if (!showRationale) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("This app requires storage access to download and upload files.");
                            // OK asks for the same permissions again through the listener, while
                            // Cancel only closes the dialog and leaves pendingFile set.
                            PermissionRetryListener listener = new PermissionRetryListener(activity);
                            builder.setPositiveButton("OK", listener);
                            builder.setNegativeButton("Cancel", null);
                            builder.create().show();
                            return;
                        }
                    }
                    // Request code 0 is DOWNLOAD's ordinal, which onRequestPermissionsResult maps
                    // back to that action.
                    ActivityCompat.requestPermissions(activity,
                            SelectDropboxFileActivity.FileAction.DOWNLOAD.getPermissions(), 0);
                    return;
                }
            }
            // Every permission is already granted, so the save-location picker opens directly.
            activity.startSaveFile(action);
        }
    }
}
