/*
 * Holds and edits the position being set up: the fragment builds a piece palette, a board in SETUP
 * mode and a Chess960 picker, and keeps its ChessPosition in step with the board through the
 * PositionChangeListener callbacks and with an external board through accept. The board-change,
 * restore, external-array and settings paths each run updateLegality, which enables the
 * set-position button and shows or hides the error text. The public setup fields are filled by the
 * activity's settings dialog and read by applySetupOptions, which rewrites castling, side to move,
 * move count and en passant. Across recreation the position is saved and restored as a FEN string.
 */
package com.talviro.pgnviewer.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessAttackTables;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.OpMode;
import com.talviro.chess.view.PieceSurfaceView;
import com.talviro.pgnviewer.R;

import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import unnamed.Chess960ValueListener;
import unnamed.EboardController;
import unnamed.IntArrayConsumer;
import unnamed.LiveUpdateListener;
import unnamed.PieceClickListener;
import unnamed.PositionChangeListener;
import unnamed.PositionEditorCheckListener;

public class PositionEditorFragment extends Fragment implements IPositionEditorFragment, PositionChangeListener, IntArrayConsumer, LiveUpdateListener {
    /**
     * The side-to-move and castling flags below are seeded from the position when the settings
     * dialog opens, and applySetupOptions writes them back.
     */
    public boolean whiteToMove = true;
    public boolean whiteAtBottom = true;
    public boolean whiteCastleShort;
    public boolean whiteCastleLong;
    public boolean blackCastleShort;
    public boolean blackCastleLong;
    public int moveNumber = 1;
    /**
     * Holds a square value with -1 meaning none, the same convention as
     * ChessPosition.getEnPassant.
     */
    public int enPassantSquare;
    /**
     * NONE means no palette piece is selected; selectSetupPiece and updateSelectedPieces keep the
     * board and the highlights in line with it.
     */
    public ChessData.Piece selectedPiece;
    public ChessPosition position;
    public Board board;
    /**
     * Exists only when settings.isChessnutEvo() is set, and is paused and resumed along with the
     * fragment.
     */
    public EboardController positionController;
    public AppPreferences settings;
    public NumberPicker chess960Picker;
    public PieceSurfaceView kingView;
    public PieceSurfaceView queenView;
    public PieceSurfaceView rookView;
    public PieceSurfaceView bishopView;
    public PieceSurfaceView knightView;
    public PieceSurfaceView pawnView;
    public ImageSurfaceView whiteBlackButton;
    public ImageSurfaceView initialClearButton;
    public View error_text;
    public View setPositionButton;
    /** Whether the edited position is legal (set by updateLegality); only a legal one can be set. */
    public boolean positionLegal;

    public PositionEditorFragment() {
        selectedPiece = ChessData.Piece.NONE;
        position = new ChessPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppPreferences(getContext());
        // Without the extra, the default ChessPosition from the constructor stays in place.
        String fen = this.requireActivity().getIntent().getStringExtra("com.talviro.pgnviewer.fen");
        if (fen != null) {
            position = new ChessPosition(fen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position_editor, container, false);
        board = view.findViewById(R.id.board);
        kingView = view.findViewById(R.id.king);
        // Tags 0 to 5 name the six palette pieces, and 6 to 8 the set-position, colour and
        // initial/clear buttons further down.
        kingView.setOnClickListener(new PieceClickListener(this, (byte) 0));
        queenView = view.findViewById(R.id.queen);
        queenView.setOnClickListener(new PieceClickListener(this, (byte) 1));
        rookView = view.findViewById(R.id.rook);
        rookView.setOnClickListener(new PieceClickListener(this, (byte) 2));
        bishopView = view.findViewById(R.id.bishop);
        bishopView.setOnClickListener(new PieceClickListener(this, (byte) 3));
        knightView = view.findViewById(R.id.knight);
        knightView.setOnClickListener(new PieceClickListener(this, (byte) 4));
        pawnView = view.findViewById(R.id.pawn);
        pawnView.setOnClickListener(new PieceClickListener(this, (byte) 5));
        error_text = view.findViewById(R.id.error_text);
        chess960Picker = view.findViewById(R.id.chess960NumberPicker);
        setPositionButton = view.findViewById(R.id.button_set_position);
        setPositionButton.setOnClickListener(new PieceClickListener(this, (byte) 6));
        whiteBlackButton = view.findViewById(R.id.white_black);
        whiteBlackButton.setOnClickListener(new PieceClickListener(this, (byte) 7));
        initialClearButton = view.findViewById(R.id.initial_clear);
        initialClearButton.setOnClickListener(new PieceClickListener(this, (byte) 8));
        // The range 0 to 959 gives the 960 starting positions that syncChess960Picker searches.
        chess960Picker.setMinValue(0);
        chess960Picker.setMaxValue(959);
        chess960Picker.setWrapSelectorWheel(true);
        chess960Picker.setOnValueChangedListener(new Chess960ValueListener(this));
        CheckBox chess960CheckBox = view.findViewById(R.id.chess960Enabled);
        // The picker's enabled state follows the checkbox only here at creation; later changes go
        // through the check listener.
        chess960Picker.setEnabled(chess960CheckBox.isChecked());
        chess960CheckBox.setOnCheckedChangeListener(new PositionEditorCheckListener(this, (byte) 1));
        board.setOpMode(OpMode.SETUP);
        board.setPositionChangeListener(this);
        board.setShowCoordinates(1);
        board.setDisplaySideToMove(true);
        board.setSetupPosition(position);
        // The picker is aligned before the view is shown, so an incoming Chess960 start position
        // already shows its number.
        syncChess960Picker();
        updatePieceIcons();
        whiteBlackButton.setImageId(R.drawable.ic_white_black);
        initialClearButton.setImageId(R.drawable.ic_initial_clear);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (positionController != null)
            positionController.pause();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem flipItem = menu.findItem(R.id.item_flip_board);
        // The unflipped board shows the black-bottom icon, and a flipped or missing board shows
        // the white-bottom icon.
        if (board != null && !board.flipped) {
            flipItem.setIcon(R.drawable.ic_menu_rotate_black_bottom);
        } else {
            flipItem.setIcon(R.drawable.ic_menu_rotate_white_bottom);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (positionController != null)
            positionController.resume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null)
            AndroidHelpers.setFullscreen(activity, settings.preferences.getBoolean("hideNotificationBar", false));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Read back in onViewCreated, which overrides the position taken from the intent in
        // onCreate.
        outState.putString("com.talviro.pgnviewer.fen", position.toFen());
    }

    @Override
    public final void onMoveAdded(ChessMove move) {
    }

    @Override
    public final void onMoveRemoved(ChessMove move) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The controller is created here, after onCreateView, because it needs the board view.
        if (settings.isChessnutEvo()) {
            positionController = new EboardController(this, board, false);
            positionController.active = true;
            positionController.start();
        }

        // onCreate has already loaded the intent FEN and onCreateView has shown it, so a saved FEN
        // replaces that position only on recreation.
        if (savedInstanceState != null) {
            CharSequence fen = savedInstanceState.getCharSequence("com.talviro.pgnviewer.fen");
            if (fen != null) {
                setFen(fen.toString());
            }
        }
    }

    @Override
    public final void setFen(String fen) {
        try {
            position = new ChessPosition(fen);
            board.setSetupPosition(position);
            board.invalidate();
            updateLegality(position);
        } catch (IllegalArgumentException e) {
            Log.e("PositionEditorFragment", "bad fen in saved instance state: " + fen);
        }
    }

    @Override
    public final void onBoardCleared() {
    }

    @Override
    public final void onPositionChanged(ChessPosition position) {
        // Legality is checked on the board's new position before it is adopted; this check can
        // clear its en passant square.
        updateLegality(position);
        this.position = position;
        syncChess960Picker();
    }

    @Override
    public final void onUndo() {
    }

    @Override
    public final void onRedo() {
    }

    @Override
    public final void onUriLoaded(Uri uri) {
    }

    /** True once the fragment's views exist, so the board and the palette can be used. */
    public final boolean isReady() {
        return isAdded() && board != null;
    }

    public final void updatePieceIcons() {
        int pieceColor;
        // The palette colour follows whiteAtBottom, as selectSetupPiece does, so the piece put on
        // the board matches the icon shown.
        if (whiteAtBottom) {
            pieceColor = 0;
        } else {
            pieceColor = 1;
        }

        // These are piece codes (type + 128 * colour), not ChessData.Piece ordinals. Colour 0 is
        // used when white is at the bottom, 1 otherwise.
        kingView.setPiece(ChessAttackTables.packIndex(6, pieceColor));
        queenView.setPiece(ChessAttackTables.packIndex(5, pieceColor));
        rookView.setPiece(ChessAttackTables.packIndex(2, pieceColor));
        bishopView.setPiece(ChessAttackTables.packIndex(4, pieceColor));
        knightView.setPiece(ChessAttackTables.packIndex(3, pieceColor));
        pawnView.setPiece(ChessAttackTables.packIndex(1, pieceColor));
    }

    public final void selectSetupPiece(ChessData.Piece piece) {
        // Picking the already selected piece toggles the selection back to NONE, and the board gets
        // no piece (0) in either colour.
        if (selectedPiece == piece) {
            selectedPiece = ChessData.Piece.NONE;
            piece = selectedPiece;
        } else {
            selectedPiece = piece;
        }

        int pieceColor;
        if (whiteAtBottom) {
            pieceColor = 0;
        } else {
            pieceColor = 1;
        }

        // The board piece code is built from the enum ordinal, while updatePieceIcons passes fixed
        // type numbers to packIndex.
        board.setSetupPiece(piece == ChessData.Piece.NONE ? 0 : ChessAttackTables.packIndex(piece.ordinal(), pieceColor));
    }

    @Override
    public final void accept(int[] pieces) {
        // Builds the position from the external board array; legality and the Chess960 picker are
        // checked against it before it becomes the current position.
        ChessPosition newPosition = new ChessPosition(pieces);
        updateLegality(newPosition);
        position = newPosition;
        syncChess960Picker();
        // The board displays a separate default position with only the squares copied from the
        // array, so it shares no object with this.position.
        ChessPosition setupPosition = new ChessPosition();
        setupPosition.setBoard(pieces);
        board.setSetupPosition(setupPosition);
        board.invalidate();
    }

    public final void updateLegality(ChessPosition position) {
        // An illegal position is tried again on a copy without en passant; if that copy is legal,
        // the square is cleared on the real position. If the copy cannot be built, the exception
        // is swallowed and the position stays illegal.
        if (!position.isValidPosition()) {
            // drop the en passant square if the position is only illegal because of it
            try {
                ChessPosition copy = new ChessPosition(position);
                copy.setEnPassant(-1);
                if (copy.isValidPosition()) {
                    position.setEnPassant(-1);
                }
            } catch (IllegalArgumentException e) {
            }
        }

        String result;
        if (position.isValidPosition()) {
            result = "legal";
        } else {
            result = "not legal";
        }

        Log.d("PositionEditorFragment", "Position is " + result);
        // positionLegal is what onSetPositionClick in the activity checks, so it and the button
        // state must be set together here.
        positionLegal = position.isValidPosition();
        setPositionButton.setEnabled(positionLegal);
        if (position.isValidPosition()) {
            // INVISIBLE, unlike GONE, keeps the text's space, so the layout does not shift as
            // legality changes.
            error_text.setVisibility(View.INVISIBLE);
        } else {
            error_text.setVisibility(View.VISIBLE);
        }

    }

    public final void syncChess960Picker() {
        // Only the piece-placement field of the FEN is compared, so side to move, castling and
        // counters do not affect the match; with no valid position or no match the picker keeps
        // its current value.
        if (position.isValidPosition()) {
            String[] result = position.toFen().split(" ");

            // All 960 start positions are built and split on each call; the first one whose
            // placement matches sets the picker.
            for (int i = 0; i < 960; i++) {
                String pieces960 = ChessPosition.chess960Fen(i).split(" ")[0];
                if (result[0].equals(pieces960)) {
                    chess960Picker.setValue(i);
                    break;
                }
            }
        }

    }

    /**
     * NONE leaves all six palette views unselected, and at most one view is selected at a time.
     */
    public final void updateSelectedPieces() {
        kingView.setSelected(selectedPiece == ChessData.Piece.KING);
        queenView.setSelected(selectedPiece == ChessData.Piece.QUEEN);
        rookView.setSelected(selectedPiece == ChessData.Piece.ROOK);
        bishopView.setSelected(selectedPiece == ChessData.Piece.BISHOP);
        knightView.setSelected(selectedPiece == ChessData.Piece.KNIGHT);
        pawnView.setSelected(selectedPiece == ChessData.Piece.PAWN);
    }

    public final void applySetupOptions(int moveNumber) {
        int mn = moveNumber;

        // Flags are appended in the fixed K, Q, k, q order, and an empty result becomes "-", the
        // standard FEN token for no castling rights.
        String castling = "";
        if (whiteCastleShort)
            castling += "K";
        if (whiteCastleLong)
            castling += "Q";
        if (blackCastleShort)
            castling += "k";
        if (blackCastleLong)
            castling += "q";
        if (castling.isEmpty())
            castling = "-";
        ChessPosition position = this.position;
        position.parseCastling(castling);
        // Called after parseCastling so that the position's derived state follows the new rights.
        position.updateParameters();
        if (whiteToMove) {
            this.position.setToPlay(0);
        } else {
            this.position.setToPlay(1);
        }

        // convert the move number into a half-move count for the side to move
        if (mn > 0 && mn < 1000) {
            // For move 5 this stores 5 * 2 - 2 = 8 with white to move and 5 * 2 - 1 = 9 with black
            // to move; a value outside 1 to 999 leaves the stored count unchanged.
            this.position.setFullmoveNumber(mn * 2 - (whiteToMove ? 2 : 1));
        }

        // The en passant square is applied last, after side to move, so the updateLegality call
        // below judges it against the final position and can still drop it.
        this.position.setEnPassant(enPassantSquare);
        Log.d("PositionEditorFragment", "Set en passant to square " + enPassantSquare);
        updateLegality(this.position);
        syncChess960Picker();
        // The board is given the edited position again and redrawn, so the settings show at once.
        board.setSetupPosition(this.position);
        board.invalidate();
    }
}
