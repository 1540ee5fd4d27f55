/*
 * Returns TypedArray.getType for the attribute at index, a TypedValue type code.
 */
package unnamed;

import android.content.res.TypedArray;

public abstract class TypedArrayApi {
    public static int getAttributeType(TypedArray array, int index) {
        return array.getType(index);
    }

}
