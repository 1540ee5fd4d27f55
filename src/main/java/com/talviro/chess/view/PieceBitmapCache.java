/*
 * At construction, renders each SVG asset listed for a piece style into a square ARGB bitmap of
 * the given size, and keeps the bitmaps keyed by piece number.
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


/**
 * bitmaps of one piece style rendered at a given size, keyed by piece
 */
public final class PieceBitmapCache {
    public final String style;
    public final int size;
    /**
     * Integer piece keys map to Bitmap values; callers cast on lookup.
     */
    public final HashMap bitmaps = new HashMap<>();

    public PieceBitmapCache(int size, Context context, String style) {
        super();
        this.style = style;
        this.size = size;

        for (Map.Entry<Integer, String> entry : PieceSet.assetMap(style).entrySet()) {
            int piece = entry.getKey();
            // render the svg asset of the piece
            try {
                SVG svg = SVG.getFromAsset(context.getAssets(), entry.getValue());
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                svg.renderToCanvas(new Canvas(bitmap));
                bitmaps.put(piece, bitmap);
            } catch (SVGParseException | IOException e) {
                // A piece whose asset fails to load or parse is only logged and left out, so
                // looking it up gives null.
                e.printStackTrace();
            }
        }
    }
}
