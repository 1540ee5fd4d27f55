/*
 * Wraps an EditText's InputConnection so that EmojiDeleteHelper handles both delete calls first,
 * and the wrapped connection is used only when the helper returns false. When EmojiCompat.k is set
 * and EmojiCompat.a().b() returns 1, the constructor also writes the metadata version and a
 * replaceAll flag of false into the EditorInfo extras for the input method.
 */
package unnamed;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public final class EmojiInputConnection extends InputConnectionWrapper {

    public final EditText editText;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection,
            EditorInfo editorInfo) {
        // Passing false fixes the target, so the wrapped connection cannot be swapped later with
        // setTarget.
        super(inputConnection, false);
        this.editText = editText;
        if (EmojiCompat.k != null) {
            EmojiCompat emojiCompat = EmojiCompat.a();
            if (emojiCompat.b() == 1) {
                // With no EditorInfo there is nowhere to put the hints, so the constructor stops
                // after storing editText.
                if (editorInfo == null) {
                    return;
                }
                // Extras can be null on an EditorInfo, so a Bundle is created before the puts.
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                EmojiCompatConfig emojiCompatConfig = emojiCompat.e;
                emojiCompatConfig.getClass();
                Bundle bundle = editorInfo.extras;
                ByteBufferReader byteBufferReader = (ByteBufferReader) emojiCompatConfig.metadataRepo.metadataList;
                // offsetOf gives 0 when the field is absent, and then version 0 is written;
                // otherwise the int is read at the buffer's position plus that offset.
                int fieldOffset = byteBufferReader.offsetOf(4);
                bundle.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
                        fieldOffset != 0 ? byteBufferReader.buffer.getInt(fieldOffset + byteBufferReader.position) : 0);
                editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
        }
    }

    @Override
    public final boolean deleteSurroundingText(int inLength, int outLength) {
        // The || short-circuit passes the counts to the wrapped connection only when the helper,
        // working in chars, reports false.
        return EmojiDeleteHelper.handleDeleteSurroundingText(this, editText.getEditableText(), inLength, outLength,
                false) || super
                .deleteSurroundingText(inLength, outLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // Same fallback, but the true flag tells the helper that the lengths count code points.
        return EmojiDeleteHelper.handleDeleteSurroundingText(this, editText.getEditableText(), beforeLength,
                afterLength, true) || super
                .deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
