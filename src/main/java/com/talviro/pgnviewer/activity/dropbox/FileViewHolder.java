package com.talviro.pgnviewer.activity.dropbox;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.talviro.pgnviewer.R;

import unnamed.Api23Compat;
import unnamed.Api31Compat;
import unnamed.Api32Compat;
import unnamed.AndroidHelpers;
import unnamed.ContextDrawables;
import unnamed.DialogParams;
import unnamed.DropboxFilesAdapter;
import unnamed.ItemHolder;
import unnamed.MoveMatch;

/**
 * List row for one Dropbox entry. Tapping a folder opens it, and tapping a file starts the
 * download once storage permission is settled.
 */
public final class FileViewHolder extends ItemHolder implements View.OnClickListener {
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
            // The path is lowercase, and pushing it keeps the stack top equal to currentPath.
            String path = activity.currentPath = folder.getPathLower();
            SelectDropboxFileActivity.folderStack.add(path);
            activity.loadCurrentFolder();
            return;
        }
        if (metadata instanceof FileMetadata) {
            FileMetadata file = (FileMetadata) metadata;
            SelectDropboxFileActivity activity = holder.activity;
            // The stack is saved only here, so the next launch reopens the folder a file was last
            // picked from.
            AndroidHelpers.putStringStackPref(activity, "lastDropboxV2Path", SelectDropboxFileActivity.folderStack);
            // This is set before any permission prompt so that onRequestPermissionsResult and
            // onActivityResult can find it.
            activity.pendingFile = file;
            SelectDropboxFileActivity.FileAction action = SelectDropboxFileActivity.FileAction.DOWNLOAD;
            for (String permission : action.getPermissions()) {
                // -1 is PackageManager.PERMISSION_DENIED. One missing permission is enough to
                // request all of the action's permissions.
                if (ContextDrawables.checkSelfPermission(activity, permission) == -1) {
                    // explain the request first unless the system asks for a rationale on every permission
                    for (String requested : action.getPermissions()) {
                        int sdk = Build.VERSION.SDK_INT;
                        boolean showRationale;
                        // Below API 33 POST_NOTIFICATIONS is treated as having no rationale.
                        if (sdk >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", requested)) {
                            if (sdk >= 32) {
                                showRationale = Api32Compat.shouldShowRequestPermissionRationale(activity, requested);
                            } else if (sdk == 31) {
                                showRationale = Api31Compat.shouldShowRequestPermissionRationale(activity, requested);
                            } else if (sdk >= 23) {
                                showRationale = Api23Compat.shouldShowRequestPermissionRationale(activity, requested);
                            } else {
                                showRationale = false;
                            }
                        } else {
                            showRationale = false;
                        }
                        if (!showRationale) {
                            MoveMatch builder = new MoveMatch(activity);
                            DialogParams params = (DialogParams) builder.params;
                            params.message = "This app requires storage access to download and upload files.";
                            // OK repeats the request through PermissionRetryListener. Cancel has
                            // no listener and leaves pendingFile set.
                            PermissionRetryListener listener = new PermissionRetryListener(activity);
                            params.positiveButtonText = "OK";
                            params.positiveButtonListener = listener;
                            builder.setNegativeButton("Cancel");
                            builder.create().show();
                            return;
                        }
                    }
                    // Code 0 is the DOWNLOAD ordinal, which onRequestPermissionsResult reads back.
                    ContextDrawables.requestPermissions(activity,
                            SelectDropboxFileActivity.FileAction.DOWNLOAD.getPermissions(), 0);
                    return;
                }
            }
            activity.startSaveFile(action);
        }
    }
}
