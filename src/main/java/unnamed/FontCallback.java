/*
 * Typeface callback that passes a font to a text helper held in a ContentHolder, unless it has
 * been cancelled.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontCallback
extends AndroidHelpers
{
	public final Typeface typeface;
	/**
	 * Once set, both callbacks return without touching the holder.
	 */
	public boolean cancelled;
	public final ContentHolder holder;

	public FontCallback(ContentHolder holder, Typeface typeface)
	{
		this.typeface = typeface;
		this.holder = holder;
	}

	@Override
	public final void onIndexChanged(int i)
	{
		// The index argument is ignored; the typeface given at construction is passed on instead.
		if (!cancelled)
		{
			com.google.android.material.internal.a textHelper = (com.google.android.material.internal.a) holder.value;

			if (textHelper.j(typeface))
			{
				textHelper.h(false);
			}
		}
	}

	@Override
	public final void setTypefaceStyle(Typeface font, boolean synchronous)
	{
		// Uses the font passed in; the synchronous flag is ignored.
		if (!cancelled)
		{
			com.google.android.material.internal.a textHelper = (com.google.android.material.internal.a) holder.value;

			if (textHelper.j(font))
			{
				textHelper.h(false);
			}
		}
	}
}
