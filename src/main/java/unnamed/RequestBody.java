/*
 * Builds request bodies from a string, a ByteString, a byte-array slice or a File, each paired
 * with an optional content type. The string form takes its charset from the content type, falls
 * back to UTF-8 and rewrites the type to name that charset. Each result is a ByteStringOrFileBody
 * or a ByteArrayBody.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;

import javax.annotation.Nullable;

import okio.ByteString;

public abstract class RequestBody {
    public abstract long contentLength();

    public abstract ContentType contentType();

    public abstract void writeTo(BodySink sink) throws FileNotFoundException;

    public static RequestBody create(@Nullable ContentType contentType, String content) {
        // With a null content type the text is encoded as UTF-8 and no type is attached.
        Charset charset = Util.UTF_8;
        if (contentType != null) {
            ContentType parsed = null;
            try {
                String charsetName = contentType.charset;
                // A missing charset parameter yields null. An unknown or illegal name throws
                // IllegalArgumentException, which is caught, and both cases lead to the fallback.
                charset = charsetName != null ? Charset.forName(charsetName) : null;
            } catch (IllegalArgumentException unused) {
                charset = null;
            }
            if (charset == null) {
                // Unknown or missing charset: fall back to UTF-8 and re-parse the type with it appended
                charset = Util.UTF_8;
                String withCharset = contentType + "; charset=utf-8";
                Matcher matcher = ContentType.typePattern.matcher(withCharset);
                if (matcher.lookingAt()) {
                    matcher.group(1).toLowerCase(Locale.US);
                    matcher.group(2).toLowerCase(Locale.US);
                    Matcher parameterMatcher = ContentType.parameterPattern.matcher(withCharset);
                    int end = matcher.end();
                    String parsedCharset = null;
                    // Parameters are scanned one at a time. A parameter that fails to match, or a
                    // second charset that differs from the first, stops the scan with parsed still
                    // null. For example, a type ending in charset=foo becomes "...; charset=foo;
                    // charset=utf-8", the two charsets conflict, and the body gets a null type but
                    // UTF-8 bytes.
                    while (true) {
                        if (end >= withCharset.length()) {
                            parsed = new ContentType(withCharset, parsedCharset);
                            break;
                        }
                        parameterMatcher.region(end, withCharset.length());
                        if (!parameterMatcher.lookingAt()) {
                            break;
                        }
                        String name = parameterMatcher.group(1);
                        if (name != null && name.equalsIgnoreCase("charset")) {
                            String value = parameterMatcher.group(2);
                            if (value != null) {
                                // Single quotes around a value are stripped, so 'utf-8' becomes
                                // utf-8. A value made of just two quotes is kept as it is.
                                if (value.startsWith("'") && value.endsWith("'") && value.length() > 2) {
                                    value = value.substring(1, value.length() - 1);
                                }
                            } else {
                                value = parameterMatcher.group(3);
                            }
                            if (parsedCharset != null && !value.equalsIgnoreCase(parsedCharset)) {
                                break;
                            }
                            parsedCharset = value;
                        }
                        end = parameterMatcher.end();
                    }
                }
                contentType = parsed;
            }
        }
        return create(contentType, content.getBytes(charset));
    }

    public static RequestBody create(@Nullable ContentType contentType, ByteString byteString) {
        return new ByteStringOrFileBody(contentType, byteString, (byte) 0);
    }

    public static RequestBody create(@Nullable ContentType contentType, byte[] content) {
        return create(contentType, content, 0, content.length);
    }

    public static RequestBody create(@Nullable ContentType contentType, byte[] content, final int offset, final int byteCount) {
        if (content == null) {
            ArgumentChecker.throwNullPointer("content == null");
            return null;
        }
        long length = content.length;
        long start = offset;
        long count = byteCount;
        // Using longs keeps the subtraction from overflowing, and OR-ing offset with count catches
        // either one being negative. For example, length 10, offset 4 and count 7 fails, because
        // 10 - 4 = 6 is less than 7.
        if ((start | count) < 0L || start > length || length - start < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The constructor takes the byte count before the offset.
        return new ByteArrayBody(contentType, content, byteCount, offset);
    }

    public static RequestBody create(@Nullable ContentType contentType, File file) {
        if (file != null) {
            return new ByteStringOrFileBody(contentType, file, (byte) 1);
        }
        ArgumentChecker.throwNullPointer("content == null");
        return null;
    }
}
