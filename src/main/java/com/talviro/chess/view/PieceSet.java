/*
 * Renders the twelve piece SVGs of one theme folder into square bitmaps of the given size at
 * construction. The bitmaps are keyed by integer piece codes and handed out by code. assetMap is
 * static, so the same code-to-path table can be used without building a set.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PieceSet {

    /**
     * Only codes whose asset loaded are present; getPiece returns null for a failed load or an
     * unknown code.
     */
    private Map pieces = new HashMap<>();
    private final int squareSize;
    private final String theme;

    public PieceSet(Context context, String theme, int squareSize) {
        this.theme = theme;
        this.squareSize = squareSize;
        loadPieces(context, theme, squareSize);
    }

    private void loadPiece(Context context, int squareSize, int key, String fileName) {
        try {
            SVG svg = SVG.getFromAsset(context.getAssets(), fileName);
            // Each bitmap is exactly squareSize by squareSize, and both fields are final, so a
            // different size or theme needs a new PieceSet.
            Bitmap ba = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(ba));
            pieces.put(key, ba);
        } catch (SVGParseException | IOException e) {
            e.printStackTrace();
        }
    }

    /** Asset path of each piece code's SVG in the given style folder. */
    public static Map<Integer, String> assetMap(final String pcs) {
        return new HashMap<Integer, String>() {
            {
                // White codes run from 1 to 6, and each black code is the white code plus 128, so
                // knight 3 becomes 131.
                put(1, pcs + "/white_pawn.svg");
                put(2, pcs + "/white_rook.svg");
                put(3, pcs + "/white_knight.svg");
                put(4, pcs + "/white_bishop.svg");
                put(5, pcs + "/white_queen.svg");
                put(6, pcs + "/white_king.svg");

                put(129, pcs + "/black_pawn.svg");
                put(130, pcs + "/black_rook.svg");
                put(131, pcs + "/black_knight.svg");
                put(132, pcs + "/black_bishop.svg");
                put(133, pcs + "/black_queen.svg");
                put(134, pcs + "/black_king.svg");
            }
        };
    }


    private void loadPieces(Context context, String theme, int squareSize) {
        Map files = assetMap(theme);

        // Each entry is rendered separately, so one failing file leaves the other pieces loaded.
        for (Map.Entry<Integer, String> entry : ((Map<Integer, String>) files).entrySet()) {
            loadPiece(context, squareSize, entry.getKey(), entry.getValue());
        }
    }

    public Bitmap getPiece(int piece) {
        return (Bitmap) pieces.get(piece);
    }

    public String getTheme() {
        return theme;
    }

    public int getSquareSize() {
        return squareSize;
    }
}
