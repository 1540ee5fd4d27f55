/*
 * Hosts the annotation editor fragment on its own screen and reports the outcome through the
 * activity result. The fragment casts this activity to Action when attached and calls invoke after
 * saving, which marks the application's game as modified. The set button saves through the
 * fragment and then finishes with RESULT_OK; cancel and the home button finish without saving. The
 * layout must be inflated before FragmentUtils is asked for the fragment, because populateViews
 * reads the fragment's views.
 */
package com.talviro.pgnviewer.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;


import unnamed.Action;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.FragmentUtils;
import unnamed.GameFileUtils;

public class AnnotationEditorActivity extends AppCompatActivity implements Action {

	public static final int REQUEST_NONE = 0;

	@Override public void invoke()
	{
		((PgnViewerApplication) getApplicationContext()).modified = true;
		setResult(android.app.Activity.RESULT_OK);
	}

	public void onCancelAnnotationClick(android.view.View view)
	{
		setResult(android.app.Activity.RESULT_CANCELED);
		finish();
	}

	public void onSetAnnotationClick(android.view.View view)
	{
		AnnotationEditorFragment f = FragmentUtils.getAnnotationEditorFragment(this);

		// saveAnnotation writes the edited texts and symbols into the current game and, while the
		// fragment is attached, calls invoke on this activity.
		f.saveAnnotation();

		setResult(android.app.Activity.RESULT_OK);
		finish();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Apply persisted language preference
		AppPreferences prefs = new AppPreferences(this);
		// The locale is applied before setContentView and setTitle, so the inflated layout and the
		// title use the chosen language.
		AndroidHelpers.setLocale(this, prefs.getLanguage());

		setContentView(R.layout.activity_annotation_editor);

		// Set up toolbar as action bar
		androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setElevation(0);
			bar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.menu_edit_annotation);

		FragmentUtils.getAnnotationEditorFragment(this).populateViews();

		GameFileUtils.setupInsets(this);
		View annotationEditorLayout = findViewById(R.id.annotation_editor_fragment);
		if (annotationEditorLayout != null) {
			ViewCompat.setOnApplyWindowInsetsListener(annotationEditorLayout, (v, insets) -> {
				// The editor keeps clear of the system bars at the sides and the bottom.
				Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				// The layout's own top padding is kept; only left, right and bottom take the
				// system bar sizes, and the insets are returned so child views still receive them.
				v.setPadding(bars.left, v.getPaddingTop(), bars.right, bars.bottom);
				return insets;
			});
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			// This path finishes without saving and does not call setResult.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
