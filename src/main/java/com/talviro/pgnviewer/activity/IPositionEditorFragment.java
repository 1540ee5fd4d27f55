package com.talviro.pgnviewer.activity;

/**
 * Implemented by fragments whose board can be set from a FEN string.
 */
public interface IPositionEditorFragment {

	/**
	 * Set the board to the given position.
	 * @param fen	the position in FEN notation.
	 */
	public void setFen(String fen);
}
