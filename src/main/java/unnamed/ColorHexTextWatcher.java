/*
 * Keeps a hex EditText and a ColorHolder's HSV and alpha in step both ways: a color change
 * rewrites the text, and typed text is parsed back into the holder. In RGB filter mode the text
 * has six digits and alpha is forced opaque; otherwise it has eight digits, alpha included.
 */
package unnamed;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ColorHexTextWatcher implements ColorListener, TextWatcher {
    public final EditText editText;
    public final ColorHolder colorHolder;

    public ColorHexTextWatcher(EditText editText, ColorHolder colorHolder) {
        this.editText = editText;
        this.colorHolder = colorHolder;
    }

    @Override
    public final void onColorChanged(ColorHolder colorHolder) {
        String str;
        var colorInt = Color.HSVToColor(colorHolder.alpha, (float[]) colorHolder.hsv);
        EditText editText = this.editText;
        // Identity check against the HexFilters.RGB array. Masking with 16777215 drops the alpha
        // byte.
        if (editText.getFilters() == HexFilters.RGB) {
            str = String.format("%06x", Integer.valueOf(colorInt & 16777215));
        } else {
            str = String.format("%08x", Integer.valueOf(colorInt));
        }
        // Detaching during setText stops onTextChanged from parsing the text just written and
        // notifying the holder again.
        editText.removeTextChangedListener(this);
        editText.setText(str);
        editText.addTextChangedListener(this);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Fallback color used when the text is empty or not valid hex.
        int color = -7829368;
        try {
            // Parsing as a long and then masking keeps the low 32 bits, so ffffffff becomes -1
            // instead of overflowing an int parse.
            color = (int) (Long.parseLong(charSequence.toString(), 16) & 4294967295L);
        } catch (NumberFormatException ignored) {
        }
        if (this.editText.getFilters() == HexFilters.RGB) {
            // Sets the alpha byte fully on: typing ff0000 gives 0x00ff0000, which becomes
            // 0xffff0000.
            color |= -16777216;
        }
        ColorHolder colorHolder = this.colorHolder;
        Color.colorToHSV(color, (float[]) colorHolder.hsv);
        colorHolder.alpha = Color.alpha(color);
        colorHolder.notifyChanged(this);
    }
}
