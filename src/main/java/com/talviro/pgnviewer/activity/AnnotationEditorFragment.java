/*
 * Edits the annotations of the current move of the application's current game: a text before the
 * move, a text after it, and two symbol codes chosen from spinners. onAttach takes the application
 * and the host as an Action. onCreateView and onViewCreated bind the views and adapters.
 * populateViews copies the game's values into the views, and saveAnnotation copies them back,
 * validates the game and calls invoke on the host. moveNag and evaluationNag hold the chosen codes
 * as numbers, and zero means none.
 */
package com.talviro.pgnviewer.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.util.Optional;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import unnamed.Action;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.ContentHolder;
import unnamed.EvaluationAdapter;
import unnamed.FragmentUtils;
import unnamed.SymbolSelectionListener;

public class AnnotationEditorFragment extends Fragment {

	/**
	 * Set to the host in onAttach and cleared in onDetach, so a save after detaching updates the
	 * game without notifying anyone.
	 */
	public Action changeListener;
	public EvaluationAdapter evaluationAdapter;
	public ArrayAdapter moveSymbolAdapter;
	public Spinner moveSymbolSpinner;
	public Spinner evaluationSymbolSpinner;
	public EditText preMoveComment;
	public EditText postMoveComment;
	public PgnViewerApplication application;
	public ContentHolder logger;
	public AppPreferences preferences;
	public Typeface figurineTypeface;

	/**
	 * saveAnnotation passes this to applyNags with a lower bound of 0, so a value of 0 adds no
	 * symbol.
	 */
	public char moveNag;
	/**
	 * saveAnnotation adds 11 before storing this value: 3 becomes 14, while 0 becomes 11 and adds
	 * nothing.
	 */
	public char evaluationNag;

	public TextView moveLabel;
	/**
	 * findNagSymbol maps codes to entries by position, so the order matters: code 1 gives "!" and
	 * code 6 gives "?!".
	 */
	public static final String[] moveSymbols = { "!", "?", "!!", "??", "!?", "?!" };
	/**
	 * Read with offset 11, so code 12 gives "=" and code 19 gives the last entry.
	 */
	public static final String[] evaluationSymbols = {
		"=", "\u221E", "\u2A72", "\u2A71",
		"\u00b1", "\u2213", "+\u2212", "\u2212+",
	};

	public AnnotationEditorFragment()
	{
		moveNag = 0;
		evaluationNag = 0;
	}

	/**
	 * Returns the entry for the first value between offset+1 and offset+symbols.length, or "" if
	 * no value is in that range. With offset 0 and value 3 the index is 3 - 1 = 2, which gives
	 * "!!". A value equal to the offset fails c > offset.
	 */
	public static String findNagSymbol(ChessGame game, String[] symbols, int offset)
	{
		for(char c : game.getBoardArray()) {
			int index = c - (offset + 1);
			if(c > offset && index < symbols.length)
				return symbols[index];
		}
		return "";
	}

	@Override public void onStart()
	{
		super.onStart();
		application = (PgnViewerApplication) requireActivity().getApplicationContext();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// When the saved flag is true and the fragment is not hidden, one transaction removes
			// this fragment and shows the game list fragment, if one is found.
			if (savedInstanceState.getBoolean("isVisible", false) && !isHidden()) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(this);
				GameListFragment glf = FragmentUtils.getGameListFragment(getActivity());
				if (glf != null) {
					ft.show(glf);
				}
				ft.commit();
			}
		}
	}

	@Override public void onAttach(Context activity)
	{
		super.onAttach(activity);
		preferences = new AppPreferences(activity);
		// onViewCreated and populateViews (called from the host's onCreate) run before onStart.
		application = (PgnViewerApplication) activity.getApplicationContext();

		try {
			// If the host does not implement Action, attaching fails with a ClassCastException
			// that names the host.
			changeListener = (Action) activity;
		} catch(ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement IGameChangeListener");
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logger = AndroidHelpers.getLogFile(requireActivity());
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_annotation_editor, container, false);
		preMoveComment = view.findViewById(R.id.pre_move_comment);
		postMoveComment = view.findViewById(R.id.post_move_comment);
		moveLabel = view.findViewById(R.id.label_move);
		moveSymbolSpinner = view.findViewById(R.id.move_symbol);
		evaluationSymbolSpinner = view.findViewById(R.id.evaluation_symbol);
		return view;
	}

	@Override public void onDetach()
	{
		super.onDetach();
		changeListener = null;
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("isVisible", isHidden());
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		figurineTypeface = Typeface.createFromAsset(getActivity().getAssets(), "FigurineRegular.ttf");
		moveLabel.setTypeface(figurineTypeface);
		moveSymbolAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.move_symbol_array, android.R.layout.simple_spinner_item);
		moveSymbolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		moveSymbolSpinner.setAdapter(moveSymbolAdapter);
		// The byte argument tells the two listeners apart: 1 for the move symbol spinner here, 0
		// for the evaluation spinner below.
		moveSymbolSpinner.setOnItemSelectedListener(new SymbolSelectionListener(this, (byte) 1));

		// Reads the application's resources, so application must already be set; onAttach sets it
		// before this runs.
		evaluationAdapter = new EvaluationAdapter(this, getActivity(), application.getResources().getTextArray(R.array.evaluation_array));
		evaluationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		evaluationSymbolSpinner.setAdapter(evaluationAdapter);
		evaluationSymbolSpinner.setOnItemSelectedListener(new SymbolSelectionListener(this, (byte) 0));
	}

	/**
	 * Needs the views from onCreateView and the adapters from onViewCreated, so it can only run
	 * once the fragment's view exists. If there is no current game, nothing changes.
	 */
	public void populateViews()
	{
		Optional<ChessGame> game = application.getCurrentGame();
		if (game.isPresent()) {
			if (game.get().isVariation()) {
				// For a variation the field shows the position suffix followed by the move
				// annotation. Trimming removes the joining space when either part is empty.
				// saveAnnotation stores this field back with setPositionComment.
				AnnotationEditorFragment.this.preMoveComment.setText((game.get().getPositionSuffix() + " " + game.get().getMoveAnnotation()).trim());
			} else {
				AnnotationEditorFragment.this.preMoveComment.setText(game.get().getMoveAnnotation());
			}
			AnnotationEditorFragment.this.postMoveComment.setText(game.get().getMoveComment());

			String moveSymbol = "";
			String evaluationSymbol = "";
			String move = "";

			if (game.get().getMove() != null) {
				ChessMove gameMove = game.get().getMove();
				if (!gameMove.getMoveString().isEmpty()) {
					// Example: if the position reports 10 and this is the first move of the game,
					// moveNumber is 10 / 2 + 1 = 6 and the label starts "6.". Otherwise moveNumber
					// is 5 and the label starts "5...".
					int moveNumber = game.get().getMove().getPostMovePosition().getMoveNumber() / 2 + (gameMove.isFirstMoveOfGame() ? 1 : 0);
					String suffix = ".";
					if (!gameMove.isFirstMoveOfGame()) {
						suffix = "...";
					}
					move = moveNumber + suffix + gameMove.getMoveString();
				} else {
					// An empty move string is shown as it is, with no number.
					move = gameMove.getMoveString();
				}

				moveSymbol = findNagSymbol(game.get(), moveSymbols, 0);
				evaluationSymbol = findNagSymbol(game.get(), evaluationSymbols, 11);
			}

			// The selection depends on getPosition finding the symbol text, including "" for no
			// symbol, among each adapter's items.
			moveSymbolSpinner.setSelection(moveSymbolAdapter.getPosition(moveSymbol));
			evaluationSymbolSpinner.setSelection(evaluationAdapter.getPosition(evaluationSymbol));

			moveLabel.setText(unnamed.GameFileUtils.toFigurineNotation(move, preferences.isFigurineNotation()));
		}
	}

	/** Name the dual-pane opener calls populateViews by. */
	public void refresh() { populateViews(); }

	public void saveAnnotation()
	{
		// Both texts are trimmed before they are stored.
		String preComment = preMoveComment.getText().toString().trim();
		String postComment = postMoveComment.getText().toString().trim();

		Optional<ChessGame> game = application.getCurrentGame();
		if(game.isPresent()) {
			if(game.get().getMove().isCastleMove()) {
				applyNags(game.get(), (char) 0, (char) 7, moveNag);
				applyNags(game.get(), (char) 11, (char) 21, (char) (evaluationNag + 11));
			}

			// Control characters are stripped before storing. For a variation the text becomes the
			// position comment, otherwise the move note, matching how populateViews filled the
			// field.
			preComment = AndroidHelpers.stripControlChars(preComment);
			if(game.get().isVariation()) {
				game.get().setPositionComment(preComment);
			} else {
				game.get().setMoveNote(preComment);
			}

			postComment = AndroidHelpers.stripControlChars(postComment);
			// The log entry shows the stripped texts and is written before setMoveComment. The
			// game is then checked with checkGameValid before the host is notified.
			AndroidHelpers.logGameHeader(logger, game.get(), "setAnnotation, preMoveComment=" + preComment + ", postMoveComment=" + postComment);
			game.get().setMoveComment(postComment);

			AndroidHelpers.checkGameValid(requireActivity(), game.get());

			if(changeListener != null) {
				changeListener.invoke();
			}
		}
	}

	/**
	 * Walks the range from nagBegin up to nagEnd - 1 and passes each code the game has to
	 * addAnnotation. It then logs, adds nag with addSymbol and revalidates, but only if nag is
	 * greater than nagBegin.
	 */
	public void applyNags(ChessGame game, char nagBegin, char nagEnd, char nag)
	{
		for(char symbol = nagBegin; symbol < nagEnd; symbol++) {
			if(game.hasSymbol(symbol)) {
				game.addAnnotation(symbol);
			}
		}

		// With nagBegin 11, an evaluationNag of 0 arrives here as 11 and is skipped.
		if(nag > nagBegin) {
			AndroidHelpers.logGameHeader(logger, game, "setNag ");
			game.addSymbol(nag);
			AndroidHelpers.checkGameValid(requireActivity(), game);
		}
	}
}
