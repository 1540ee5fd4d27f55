/*
 * Shows the header data of the application's current game as an HTML page in a WebView. buildHtml
 * cleans the date, names and other tags, reverses comma-separated names, and looks up the opening
 * in the eco.bin asset. It then fills a raw template with these values through MessageFormat,
 * HTML-encoding the text fields. buildExtraTags adds one table row for each remaining tag. Back
 * navigation and insets are set up the same way as in HelpActivity.
 */
package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.util.Optional;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import unnamed.ActivityWebViewClient;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.GameFileUtils;
import unnamed.HelpDownloadListener;
import unnamed.ContentHolder;
import unnamed.InsetsListener;
import unnamed.OnBackPressedHandler;

public class InformationActivity extends AppCompatActivity {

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

		// application must be set before buildHtml runs later in onCreate, because it supplies
		// both the game and the theme.
		application = (PgnViewerApplication) getApplicationContext();

		// Apply persisted language preference (same pattern as HelpActivity)
		AppPreferences prefs = new AppPreferences(this);
		AndroidHelpers.setLocale(this, prefs.getLanguage());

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
		backCallback = new OnBackPressedHandler(this, (byte) 3);
		getOnBackPressedDispatcher().addCallback(this, backCallback);
		webView.setDownloadListener(new HelpDownloadListener(this));
		webView.setWebViewClient(new ActivityWebViewClient(this, (byte) 1));
		webView.clearCache(true);
		webView.loadDataWithBaseURL("file:///android_asset/", buildHtml(), "text/html", "utf-8", "");

		GameFileUtils.setupInsets(this);
		View infoView = findViewById(R.id.webViewLayout);
		if (infoView != null) {
			InsetsListener listener = new InsetsListener((byte) 27);
			ViewCompat.setOnApplyWindowInsetsListener(infoView, listener);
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

	public String buildHtml() {
		Optional<ChessGame> game = application.getCurrentGame();
		if(!game.isPresent()) {
			// With no current game the WebView shows this plain text, and no template is read.
			return "No game loaded yet - nothing to show.";
		}

		// Question marks and dots are removed, then the digits are regrouped. "2021.03.15" gives
		// "20210315" and then "2021.03.15"; "2021.03.??" gives "2021.03"; a year alone stays
		// "2021".
		String date = game.get().getDate().replaceAll("[?\\.]", "");
		if(date.length() == 8) {
			date = new StringBuilder(date.substring(0, 4)).
				append(".").
				append(date.substring(4, 6)).
				append(".").
				append(date.substring(6)).toString();
		} else if(date.length() == 6) {
			date = new StringBuilder(date.substring(0, 4)).
				append(".").
				append(date.substring(4)).toString();
		}

		// Every "?" is removed from these tags, so a tag made only of "?" becomes empty.
		String white = game.get().getWhite().replaceAll("\\?", "");
		String black = game.get().getBlack().replaceAll("\\?", "");
		String whiteReversed = reverseNames(white);
		String blackReversed = reverseNames(black);
		String event = game.get().getEvent().replaceAll("\\?", "");
		String site = game.get().getSite().replaceAll("\\?", "");
		String round = game.get().getRound().replaceAll("\\?", "");

		Optional<String> eco = Optional.EMPTY;
		try {
			// The opening table is read from the asset on every call. If opening it fails, eco
			// stays empty and the last placeholder receives "".
			eco = game.get().lookupOpening((Map) ContentHolder.loadInstance(getAssets().open("eco.bin")).value);
		} catch (IOException ignored) {
		}

		java.io.InputStream in = getResources().openRawResource(com.talviro.pgnviewer.R.raw.game_information_template);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			int i;
			i = in.read();
			while(i != -1) {
				out.write(i);
				i = in.read();
			}
			in.close();
		} catch(IOException ex) {
			android.util.Log.e("InformationActivity", "Error reading game_information_template.html", ex);
		}

		String stylesheet = application.isDarkTheme() ? "styledark.css" : "stylelight.css";

		String bodyTemplate = out.toString();
		whiteReversed = white.isEmpty() ? "" : whiteReversed;
		blackReversed = black.isEmpty() ? "" : blackReversed;
		// Elo values are wrapped in parentheses only when present, and a "*" result is shown as
		// "-".
		String whiteElo = game.get().getWhiteElo().isEmpty() ? "" : "(" + game.get().getWhiteElo() + ")";
		String blackElo = game.get().getBlackElo().isEmpty() ? "" : "(" + game.get().getBlackElo() + ")";
		String result = game.get().getResult().equals("*") ? "-" : game.get().getResult();
		// Example: a depth of 41 gives (41 + 1) / 2 = 21 moves, and a depth of 40 gives 20.
		Integer moves = (game.get().getDepth() + 1) / 2;
		// The argument order fixes the template's placeholders. {0} is the stylesheet; {1} to {4}
		// are White's name, reversed name and Elo, then the result; {5} to {7} are the same three
		// for Black. {8} is the event, {9} the site, {10} the moves, {11} the round, {12} the
		// date, {13} the annotator, {14} the extra rows and {15} the opening. {14} and {15} go in
		// unencoded, and the move count is formatted as a locale number.
		String body = MessageFormat.format(
			bodyTemplate,
			stylesheet,
			TextUtils.htmlEncode(white),
			TextUtils.htmlEncode(whiteReversed),
			TextUtils.htmlEncode(whiteElo),
			TextUtils.htmlEncode(result),
			TextUtils.htmlEncode(black),
			TextUtils.htmlEncode(blackReversed),
			TextUtils.htmlEncode(blackElo),
			TextUtils.htmlEncode(event),
			TextUtils.htmlEncode(site),
			moves,
			TextUtils.htmlEncode(round),
			TextUtils.htmlEncode(date),
			TextUtils.htmlEncode(game.get().getAnnotator()),
			buildExtraTags(game.get()),
			eco.orElse("")
			);

		return body;
	}

	/**
	 * Turns each tag other than SetUp and FEN into a two-cell table row, with the key and value
	 * HTML-encoded, in the map's iteration order. An empty map gives "".
	 */
	private String buildExtraTags(ChessGame game)
	{
		StringBuilder extraTags = new StringBuilder();

		for(Map.Entry<String,String> tag : ((Map<String,String>) game.getExtraTags()).entrySet()) {
			if(tag.getKey().equals("SetUp") || tag.getKey().equals("FEN"))
				continue;

			extraTags.append(MessageFormat.format("<tr>\n" +
				"                <td>{0}</td>\n" +
				"                <td>{1}</td>\n" +
				"            </tr>\n", TextUtils.htmlEncode(tag.getKey()), TextUtils.htmlEncode(tag.getValue())));
		}

		return extraTags.toString();
	}

	/**
	 * Splits the name on commas. A name without a comma comes back trimmed. Otherwise the parts
	 * are joined from last to first through appendTwoStrings with a space argument, and the result
	 * is trimmed; an empty name gives "".
	 */
	public static String reverseNames(String name)
	{
		String[] names = name.split(",");
		String reversed;
		if(names.length > 1) {
			reversed = "";
			for(int i = names.length - 1; i >= 0; i--) {
				reversed = unnamed.SerializationUtils.appendTwoStrings(
					(new StringBuilder(reversed)),
					names[i],
					" ");
			}
		} else {
			reversed = name;
		}
		return reversed.trim();
	}
}
