/*
 * Renders the mistake and blunder SVG assets once, at construction, into square bitmaps half the
 * requested size, and serves them by Marker value.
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

public class MoveMarkers {

    public enum Marker {

        MISTAKE,
        BLUNDER
    }

    /**
     * Holds only the markers whose asset loaded. A parse or read failure is printed, and
     * getMarkerBitmap then returns null for that marker.
     */
    private final Map bitmaps = new HashMap();
    private final int size;
    private final float halfSize;

    public MoveMarkers(Context context, int size) {
        this.size = size;
        // Kept as a float, so size 45 gives 22.5 while the bitmaps are 22 pixels wide.
        this.halfSize = size / 2f;
        loadMarkers(context);
    }

    private void loadMarker(Context context, Marker marker, String fileName) {
        try {
            SVG svg = SVG.getFromAsset(context.getAssets(), fileName);
            // Math.max keeps each side at least 1, since Bitmap.createBitmap rejects a zero width
            // or height, as happens when size is 0 or 1.
            Bitmap ba = Bitmap.createBitmap(
                    Math.max(1, (int) halfSize),
                    Math.max(1, (int) halfSize),
                    Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(ba));
            bitmaps.put(marker, ba);
        } catch (SVGParseException | IOException e) {
            e.printStackTrace();
        }
    }

    private void loadMarkers(Context context) {

        loadMarker(context, Marker.MISTAKE, "mistake_marker.svg");
        loadMarker(context, Marker.BLUNDER, "blunder_marker.svg");
    }

    public Bitmap getMarkerBitmap(Marker marker) {
        return (Bitmap) bitmaps.get(marker);
    }

    public float getHalfSize() {
        return halfSize;
    }

    public int getSize() {
        return size;
    }
}
