/*
 * Hands out reusable byte and char arrays from four indexed slots, each with a default size in
 * byteSizes or charSizes. A cached array is returned only if it is at least the required size, and
 * its slot is then emptied so one array never goes to two callers. Otherwise a fresh array is
 * allocated and the slot stays as it was.
 */
package unnamed;

public final class BufferPool {
   public static final int[] byteSizes = new int[]{8000, 8000, 2000, 2000};
   public static final int[] charSizes = new int[]{4000, 4000, 200, 200};
   public final byte[][] byteCache = new byte[4][];
   public final char[][] charCache = new char[4][];

   public final byte[] takeByteArray(int index) {
      int minSize = byteSizes[index];
      int size = 0;
      if (minSize > 0) {
         size = minSize;
      }

      byte[][] cache = this.byteCache;
      byte[] cached = cache[index];
      // Size is byteSizes[index] when positive, else 0. For index 2 that is 2000, so a 1500-byte
      // cached array is passed over and a new one is made.
      if (cached != null && cached.length >= size) {
         cache[index] = null;
         return cached;
      } else {
         return new byte[size];
      }
   }

   public final char[] takeCharArray(int index, int size) {
      // The request is raised to the slot default. For example, takeCharArray(2, 50) asks for
      // max(50, 200) = 200 chars.
      size = Math.max(size, charSizes[index]);
      char[][] cache = this.charCache;
      char[] cached = cache[index];
      if (cached != null && cached.length >= size) {
         cache[index] = null;
         return cached;
      } else {
         return new char[size];
      }
   }
}
