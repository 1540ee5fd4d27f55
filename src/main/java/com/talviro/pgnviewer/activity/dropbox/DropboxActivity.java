/*
 * Provides the base for the Dropbox screens. refresh first looks for an access token in the
 * private preferences, then in the result of a finished sign-in; a new token is saved and the
 * options menu is rebuilt. With a token, refresh puts a new client into FragmentUtils.client, then
 * calls the subclass's loadCurrentFolder, which can use that client.
 */
package com.talviro.pgnviewer.activity.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import unnamed.DropboxConfig;
import unnamed.FragmentUtils;

/**
 * Base of the Dropbox screens: on resume the stored token (or the one the sign-in just handed
 * back) sets up the Dropbox client, and the current folder is loaded.
 */
public abstract class DropboxActivity extends AppCompatActivity {

    public abstract void loadCurrentFolder();

    public DropboxActivity getStateHelper() {
        return this;
    }

    /**
     * Without a token (not signed in) nothing is loaded.
     */
    public void refresh() {
        SharedPreferences prefs = getSharedPreferences("dropbox-prefs", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                // apply writes the token in the background, so later refreshes read it from the
                // preferences instead of from Auth.
                prefs.edit().putString("access-token", accessToken).apply();
                invalidateOptionsMenu();
            }
        }
        if (accessToken != null) {
            // The request config is created once and reused by every later client.
            if (DropboxConfig.requestConfig == null)
                DropboxConfig.requestConfig = DbxRequestConfig.newBuilder("pgnviewer").build();
            FragmentUtils.client = new DbxClientV2(DropboxConfig.requestConfig, accessToken);
            loadCurrentFolder();
        }
    }
}
