/*
 * Handles a positive click on several dialogs through one listener class, choosing its action by
 * the kind byte. Each kind expects host and target of particular types and casts them: adding a
 * game tag, saving a picked color, storing a URL, applying game edits, starting an engine player,
 * setting a move number, or launching game analysis. Most branches read the current game from the
 * application and do nothing when none is present.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.PositionEditorFragment;
import com.talviro.pgnviewer.activity.SaveGameActivity;
import com.talviro.pgnviewer.activity.blunder.TaskFragment;
import com.talviro.util.Optional;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ColorPreference;

import java.util.ArrayList;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{
	/**
	 * Chooses the branch in onClick: 0 to 5 have their own cases and any other value falls to the
	 * tag-adding default.
	 */
	public final byte kind;
	/**
	 * Its type depends on kind: a view, color picker, text field, list of choices, position or
	 * activity.
	 */
	public final Object target;
	/**
	 * Usually the activity, fragment or preference the action applies to; cast by each branch.
	 */
	public final Object host;

	// The style argument is not used.
	public DialogClickHandler(MultiTypeStyle style, AppCompatActivity activity, GameViewerFragment fragment)
	{
		this.kind = 0;
		this.target = activity;
		this.host = fragment;
	}

	public DialogClickHandler(Object host, Object target, byte kind)
	{
		this.kind = kind;
		this.target = target;
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface d, int i)
	{
		switch(kind)
		{
			// The default branch expects host to be a SaveGameActivity and target the dialog's
			// content view.
			default:
			{
				SaveGameActivity saveGameActivity = (SaveGameActivity) host;

				Optional opt = saveGameActivity.application.getCurrentGame();

				if (opt.isPresent())
				{
					ChessGame game = (ChessGame) opt.get();
					EditText et = (EditText) ((View) target).findViewById(R.id.custom_dialog_content);
					// Trims the typed name and turns double quotes into single ones, so '  "Club"
					// ' becomes 'Club' with single quotes.
					String name = et.getText().toString().trim().replaceAll("\"", "'");

					if (!name.isEmpty())
					{
						// An existing tag of that name is not added again; the user is told with a
						// long toast instead.
						if (game.hasTagNamed(name))
						{
							Toast.makeText(saveGameActivity.application, R.string.tag_already_defined, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The row is added to the screen and the tag set on the game, both
							// with an empty value.
							saveGameActivity.addTagRow(name, "");
							game.setExtraTag(name, "");
						}
					}
				}
			}
			return;
			case 1:
			{
				ColorPreference pref = (ColorPreference) host;
				int color = ((ColorPickerView) target).getColor();
				// The new color is stored only if the preference's change listener accepts it.
				if (pref.callChangeListener(color)) pref.setColor(color);
			}
			return;
			case 2:
			{
				// The trimmed text is saved as the current URL before onCreateLiveGamesFile is
				// called.
				String code = ((EditText) target).getText().toString().trim();
				GameListActivity ac = (GameListActivity) host;
				ac.settings.setCurrentUrl(code);
				ac.onCreateLiveGamesFile();
			}
			return;
			case 3:
			{
				GameListActivity ac = (GameListActivity) host;
				Optional opt = ac.app.getCurrentGame();

				if (opt.isPresent())
				{
					ContentHolder log = AndroidHelpers.getLogFile(ac);
					// Target holds the chosen option codes as Integers; 0 and 1 are handled, any
					// other code is skipped, and they run in list order.
					ArrayList items = (ArrayList) target;
					ChessGame game = (ChessGame) opt.get();

					for (Object item : items)
					{
						switch ((Integer) item)
						{
							case 0:
							{
								// Each edit writes a log header first and checks the game's
								// validity afterwards.
								AndroidHelpers.logGameHeader(log, game, "stripComments");
								game.reverseVariations();
								AndroidHelpers.checkGameValid(ac, game);
							}
							break;
							case 1:
							{
								AndroidHelpers.logGameHeader(log, game, "stripVariations");
								game.visitAllVariations();
								AndroidHelpers.checkGameValid(ac, game);
							}
							break;
						}
					}

					if (game != null)
					{
						// The edited game is reloaded into the viewer and the application is
						// marked modified.
						FragmentUtils.getGameViewerFragment(ac).loadGameIntoView(game);
						ac.app.modified = true;
					}
				}

			}
			return;
			case 4:
			{
				ListView lw = ((AlertDialog) d).getListView();
				// The checked row of the single-choice list picks how the engine plays from the
				// target position; with no row checked the list gives ListView.INVALID_POSITION.
				int checked = lw.getCheckedItemPosition();
				GameViewerFragment view = (GameViewerFragment) host;
				view.startEngineAsPlayer((ChessPosition) target, checked);
				d.dismiss();
			}
			return;
			case 5:
			{
				PositionEditorFragment editor = (PositionEditorFragment) host;
				View ac = (View) target;
				EditText et = (EditText) ac.findViewById(R.id.position_move_number);

				try
				{
					// Input is clamped to 1..999, so "1500" gives 999 and "0" gives 1; text that
					// fails to parse keeps the previous move number, which is still applied below.
					editor.moveNumber = Integer.parseInt(et.getText().toString());
					if (editor.moveNumber > 999) editor.moveNumber = 999;
					if (editor.moveNumber < 1) editor.moveNumber = 1;
				}
				catch (NumberFormatException e)
				{
				}

				editor.applySetupOptions(editor.moveNumber);
			}
			return;
			case 0:
			{
				AppCompatActivity context = (AppCompatActivity) target;
				PgnViewerApplication application = (PgnViewerApplication) context.getApplicationContext();

				if (application.getCurrentGame().isPresent())
				{
					// The task and its fragment point to each other so the fragment can drive the
					// task and the task can report to it.
					AnalysisTask at = new AnalysisTask(context, (ChessGame) application.getCurrentGame().get());
					TaskFragment taskFragment = new TaskFragment();
					taskFragment.task = at;
					taskFragment.analysisCode = 3;
					at.taskFragment = taskFragment;

					// The game viewer fragment becomes the target with request code 0.
					taskFragment.setTargetFragment((GameViewerFragment) host, 0);

					// Show the task fragment as a dialog
					FragmentManager fragments = context.getSupportFragmentManager();
					taskFragment.show(fragments, "analysistask");

					// The screen is kept on once the analysis dialog is shown.
					AndroidHelpers.setKeepScreenOn(context, true);
				}
			}
		}
	}
}
