/*
 * Shows the bundled help page in a WebView under an action bar. loadHelpHtml reads the raw help
 * resource and fills its MessageFormat placeholders with the stylesheet for the current theme, a
 * version string and an edition suffix. onCreate loads the result with the assets folder as its
 * base URL. The home button steps back through the page history before it closes the screen.
 */
package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import unnamed.ActivityWebViewClient;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.GameFileUtils;
import unnamed.HelpDownloadListener;
import unnamed.InsetsListener;
import unnamed.OnBackPressedHandler;

public class HelpActivity extends AppCompatActivity {

	public AppPreferences preferences;
	public WebView webView;
	public OnBackPressedHandler backCallback;
	public PgnViewerApplication application;
	@SuppressWarnings("unused")
	public static final int REQUEST_NONE = 0;

	public void onCloseClick(android.view.View view) {
		finish();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// application and preferences are set first because loadHelpHtml, which runs later in
		// onCreate, reads both.
		application = (PgnViewerApplication) getApplicationContext();
		preferences = new AppPreferences(this);

		// Apply persisted language preference
		AndroidHelpers.setLocale(this, preferences.getLanguage());

		setTitle(R.string.menu_help_license);
		setContentView(R.layout.webview);

		// Set up toolbar as action bar
		androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}

		webView = findViewById(R.id.webView);

		// Handle back press
		backCallback = new OnBackPressedHandler(this, (byte) 2);
		getOnBackPressedDispatcher().addCallback(this, backCallback);
		webView.setDownloadListener(new HelpDownloadListener(this));
		webView.setWebViewClient(new ActivityWebViewClient(this, (byte) 0));
		webView.clearCache(true);
		// With the asset base URL, relative references in the page, such as the stylesheet name,
		// resolve to files in the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", loadHelpHtml(), "text/html", "utf-8", "");

		GameFileUtils.setupInsets(this);
		View helpView = findViewById(R.id.webViewLayout);
		if (helpView != null) {
			InsetsListener listener = new InsetsListener((byte) 27);
			ViewCompat.setOnApplyWindowInsetsListener(helpView, listener);
		}
	}

	@Override public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public String loadHelpHtml() {
		java.io.InputStream in = getResources().openRawResource(R.raw.help);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			int i;
			// Copies the resource one byte at a time. On a read error the page is built from the
			// bytes read so far.
			i = in.read();
			while(i != -1) {
				out.write(i);
				i = in.read();
			}
			in.close();
		} catch(IOException ex) {
			Log.e("HelpActivity", "Error reading help.html", ex);
		}

		String stylesheet = application.isDarkTheme() ?
			"styledark.css" :
			"stylelight.css";

		// toString decodes the bytes with the platform default charset.
		String bodyTemplate = out.toString();
		// {0} receives the stylesheet, {1} the version and {2} either " Pro" or an empty string.
		// MessageFormat treats single quotes in the template as quoting, so a literal apostrophe
		// must be written twice.
		String body = MessageFormat.format(
			bodyTemplate,
			stylesheet,
			"3.7.2",
			preferences.isProVersion() ? " Pro" : "");

		return body;
	}

}
