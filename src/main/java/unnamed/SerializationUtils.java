/*
 * Groups static helpers for Dropbox Stone JSON serialization and for releasing Android resources.
 * The resource helpers release an object by the first type it matches and throw
 * IllegalArgumentException when none matches. Write helpers that take a serializer finish the
 * previous field by serializing its value, write the next field name and return the serializer the
 * caller must use for that field's value. The other write helpers only write a name and return a
 * nullable serializer. Read helpers deserialize one value at the parser's position, and the rest
 * build strings, fill maps or do float arithmetic.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import com.dropbox.core.DbxWrappedException;
import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.CompositeSerializer;
import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.v2.teamlog.EventDetails;
import com.dropbox.core.v2.teamlog.EventType;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class SerializationUtils extends CompositeSerializer
{

    /**
     * A non-null Cursor takes the first branch, since Cursor is Closeable; a null argument matches
     * no branch and ends in IllegalArgumentException.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor instanceof AutoCloseable) {
                cursor.close();
            } else if (cursor instanceof ExecutorService) {
                ((ExecutorService)cursor).shutdown();
            } else if (cursor instanceof TypedArray) {
                ((TypedArray)cursor).recycle();
            } else if (cursor instanceof MediaMetadataRetriever) {
                try {
                    ((MediaMetadataRetriever)cursor).release();
                } catch (IOException e) {
                }
            } else if ((Object) cursor instanceof MediaDrm) {
                ((MediaDrm)(Object)cursor).release();
            } else if (cursor instanceof DrmManagerClient) {
                ((DrmManagerClient)cursor).release();
            } else {
                if (!(cursor instanceof ContentProviderClient)) {
                    throw new IllegalArgumentException();
                }
                ((ContentProviderClient)cursor).release();
            }
        } finally {}
    }

    /**
     * Tests the types in the order written and acts on the first match; a null argument matches
     * none and throws IllegalArgumentException, and exceptions from close or release propagate.
     */
    public static void closeResource(AutoCloseable closeable) throws Exception {
        if (closeable instanceof AutoCloseable) {
            closeable.close();
        } else if (closeable instanceof ExecutorService) {
            ((ExecutorService)closeable).shutdown();
        } else if (closeable instanceof TypedArray) {
            ((TypedArray)closeable).recycle();
        } else if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever)closeable).release();
        } else if (closeable instanceof MediaDrm) {
            ((MediaDrm)closeable).release();
        } else if (closeable instanceof DrmManagerClient) {
            ((DrmManagerClient)closeable).release();
        } else {
            if (!(closeable instanceof ContentProviderClient)) {
                throw new IllegalArgumentException();
            }
            ((ContentProviderClient)closeable).release();
        }
    }

    /**
     * Appends the tag's enum name and returns the whole builder contents, not just the appended
     * part, e.g. a builder holding "type=" yields "type=" followed by the name; the builder stays
     * changed.
     */
    public static String appendDetailsTagName(EventDetails.Tag tag, StringBuilder builder) {
        builder.append(tag.name());
        return builder.toString();
    }

    /**
     * Same pattern with the error value, appended as an Object, so a null value appends "null".
     */
    public static String appendErrorValue(DbxWrappedException exception, StringBuilder builder) {
        builder.append(exception.getErrorValue());
        return builder.toString();
    }

    public static String appendEventTagName(EventType.Tag tag, StringBuilder builder) {
        builder.append(tag.name());
        return builder.toString();
    }

    /**
     * E.g. a builder holding "a" with "b" and "c" returns "abc".
     */
    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * E.g. ("move", 12) gives "move12"; a null prefix throws NullPointerException from the
     * StringBuilder constructor.
     */
    public static String concatStringInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * A null prefix throws as in concatStringInt, while a null suffix is appended as "null".
     */
    public static String concatStrings(String prefix, String suffix) {
        return new StringBuilder(prefix).append(suffix).toString();
    }

    public static String concatThreeStrings(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * The tag is read and its value skipped before comparing, so the parser moves past the value
     * whether or not the tag matches; a null tag gives false.
     */
    public static boolean expectTag(String expected, JsonParser stoneReader) throws IOException {
        String tag = readTag(stoneReader);
        skipValue(stoneReader);
        return expected.equals(tag);
    }

    /**
     * Serializes value with the serializer of the field just named, writes the next field's name
     * and returns the boolean serializer for that next value; the caller must write that value
     * before naming another field.
     */
    public static StoneSerializer writeBooleanFieldValue(boolean value, StoneSerializer next, JsonGenerator stoneWriter, String fieldName) throws IOException {
        next.serialize(value, stoneWriter);
        stoneWriter.writeFieldName(fieldName);
        next = StoneSerializers.boolean_();
        return next;
    }

    /**
     * Writes only the name; the returned nullable serializer writes JSON null for a null value and
     * a boolean otherwise.
     */
    public static StoneSerializer writeFieldNullableBoolean(String fieldName, JsonGenerator stoneWriter) throws IOException {
        stoneWriter.writeFieldName(fieldName);
        StoneSerializer nullableSerializer = StoneSerializers.nullable(StoneSerializers.boolean_());
        return nullableSerializer;
    }

    public static StoneSerializer writeFieldNullableString(String fieldName, JsonGenerator stoneWriter) throws IOException {
        stoneWriter.writeFieldName(fieldName);
        StoneSerializer nullableSerializer = StoneSerializers.nullable(StoneSerializers.string());
        return nullableSerializer;
    }

    public static StoneSerializer writeFieldNullableTimestamp(String fieldName, JsonGenerator stoneWriter) throws IOException {
        stoneWriter.writeFieldName(fieldName);
        StoneSerializer nullableSerializer = StoneSerializers.nullable(StoneSerializers.timestamp());
        return nullableSerializer;
    }

    /**
     * The list is written by the serializer passed in, which must accept a List; the next field is
     * then named and given a boolean serializer.
     */
    public static StoneSerializer writeListFieldBoolean(StoneSerializer next, List values, JsonGenerator stoneWriter, String fieldName) throws IOException {
        next.serialize(values, stoneWriter);
        stoneWriter.writeFieldName(fieldName);
        next = StoneSerializers.boolean_();
        return next;
    }

    /**
     * Same chain, but the next field holds a list whose elements are unsigned 64-bit numbers or
     * null.
     */
    public static StoneSerializer writeListFieldNullableUInt64(StoneSerializer next, List values, JsonGenerator stoneWriter, String fieldName) throws IOException {
        next.serialize(values, stoneWriter);
        stoneWriter.writeFieldName(fieldName);
        StoneSerializer listSerializer = StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64()));
        return listSerializer;
    }

    /**
     * Reads one value at the parser's position; a JSON null gives null instead of a Boolean.
     */
    public static Object readNullableBoolean(JsonParser stoneReader) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.boolean_()).deserialize(stoneReader);
    }

    public static Object readNullableString(JsonParser stoneReader) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.string()).deserialize(stoneReader);
    }

    public static Object readNullableTimestamp(JsonParser stoneReader) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.timestamp()).deserialize(stoneReader);
    }

    public static Object readNullableUInt64List(JsonParser stoneReader) throws IOException {
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64())).deserialize(stoneReader);
    }

    /**
     * Checks the field name on stoneReaderA, then reads the string value from stoneReaderB; when
     * the name does not match, expectField throws and no value is read.
     */
    public static Object readStringField(String fieldName, JsonParser stoneReaderA, JsonParser stoneReaderB) throws IOException {
        StoneSerializer.expectField(fieldName, stoneReaderA);
        return StoneSerializers.string().deserialize(stoneReaderB);
    }

    public static Object readStringList(JsonParser stoneReader) throws IOException {
        return StoneSerializers.list(StoneSerializers.string()).deserialize(stoneReader);
    }

    /**
     * Writes a string value with the current serializer, names the next field and returns the
     * boolean serializer for it.
     */
    public static StoneSerializer writeStringFieldBoolean(StoneSerializer next, String value, JsonGenerator stoneWriter, String fieldName) throws IOException {
        next.serialize(value, stoneWriter);
        stoneWriter.writeFieldName(fieldName);
        next = StoneSerializers.boolean_();
        return next;
    }

    /**
     * Same as the boolean variant, but the next field's value is a string.
     */
    public static StoneSerializer writeStringFieldString(StoneSerializer next, String value, JsonGenerator stoneWriter, String fieldName) throws IOException {
        next.serialize(value, stoneWriter);
        stoneWriter.writeFieldName(fieldName);
        next = StoneSerializers.string();
        return next;
    }

    /**
     * Computes (value - start) * factor + addend. For example, (5 - 2) * 0.5 + 1 = 2.5.
     */
    public static float lerp(float value, float start, float factor, float addend) {
        return (value - start) * factor + addend;
    }

    /**
     * The int is boxed to an Integer stored under the Byte key, and result is returned unchanged
     * so the call can sit inside an expression; a repeated key overwrites the earlier value.
     */
    public static Byte putByteMapping(int number, HashMap map, Byte key, byte result) {
        map.put(key, number);
        return result;
    }

    /**
     * If firstKey equals secondKey, the second put wins.
     */
    public static void putTwoEntries(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, Integer.valueOf(firstValue));
        map.put(secondKey, Integer.valueOf(secondValue));
    }
}
