/*
 * Each method forwards its arguments unchanged to the matching platform Drawable or TypedArray
 * method and returns its result.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DrawableXmlHelper {

    public static Drawable createFromXmlInner(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        return Drawable.createFromXmlInner(resources, parser, attrs, theme);
    }

    /**
     * Returns the TypedArray's changing-configurations mask.
     */
    public static int getChangingConfigurations(TypedArray a) {
        return a.getChangingConfigurations();
    }

    /**
     * Inflates the existing target in place, and parser and I/O errors propagate to the caller.
     */
    public static void inflateDrawable(Drawable target, Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        target.inflate(res, parser, attrs, theme);
    }
}
