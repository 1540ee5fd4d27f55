/*
 * Draws a single piece image, optionally framed, onto a drawing surface each time drawFrame runs.
 * The piece style is read once at construction from the shared preference pieceStyle. The rendered
 * bitmaps are shared through ContentHolder.TYPE_TWO, which is rebuilt whenever the requested style
 * or size differs from the cached one. setPiece and setBorder only store values for the next
 * frame.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import unnamed.ContentHolder;
import unnamed.DrawingSurfaceView;

/**
 * view drawing a single chess piece on a surface
 */
public class PieceSurfaceView extends DrawingSurfaceView {

    public final Context context;
    public String pieceStyle;
    public int piece;
    public boolean borderVisible = true;

    public PieceSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.pieceStyle = PreferenceManager.getDefaultSharedPreferences(context).getString("pieceStyle", "MeridaSimple");
        // A missing value or NONE falls back to MeridaSimple, so a style is always set.
        if (this.pieceStyle == null || this.pieceStyle.equals("NONE")) {
            this.pieceStyle = "MeridaSimple";
        }
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public void setBorder(boolean on) {
        borderVisible = on;
    }

    @Override
    public final void drawFrame(SurfaceHolder holder, int size) {
        final Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            int piece = this.piece;

            // Drawing with CLEAR mode wipes the previous frame to full transparency before
            // anything else is drawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // A size that is not positive leaves only the cleared surface.
            if (size > 0) {
                // reuse the shared piece bitmaps if style and size still match
                ContentHolder currentCache = ContentHolder.TYPE_TWO;
                PieceBitmapCache cache;
                if (currentCache.value != null && ((PieceBitmapCache) currentCache.value).style.equals(pieceStyle) && ((PieceBitmapCache) currentCache.value).size == size) {
                    cache = (PieceBitmapCache) currentCache.value;
                } else {
                    // A new cache renders every bitmap of the style at this size and replaces the
                    // shared one.
                    currentCache.value = new PieceBitmapCache(size, context, pieceStyle);
                    cache = (PieceBitmapCache) currentCache.value;
                }
                Bitmap bitmap = (Bitmap) cache.bitmaps.get(piece);
                // With no bitmap for the piece, only the cleared surface is posted and no border
                // is drawn.
                if (bitmap != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(bitmap, 0, 0, paint);

                    if (borderVisible) {
                        // border - red when highlighted, gray otherwise
                        Paint paint2 = new Paint();
                        if (highlighted) {
                            paint2.setColor(Color.rgb(200, 0, 0));
                        } else {
                            paint2.setColor(Color.rgb(200, 200, 200));
                        }

                        paint2.setStrokeWidth(4.0f);
                        paint2.setStyle(Paint.Style.STROKE);
                        // The frame is square on the shorter side: a 120 by 100 view gets a border
                        // from 1,1 to 99,99.
                        float borderEnd = Math.min(getWidth(), getHeight()) - 1;
                        canvas.drawRect(1, 1, borderEnd, borderEnd, paint2);
                    }
                }
            }

            // Posting happens only for a locked canvas, so each successful lockCanvas is paired
            // with one unlock.
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
