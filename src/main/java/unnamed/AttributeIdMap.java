/*
 * Fixed lookup table filled once when the class loads. It maps 51 integer keys (0 and 39 through
 * 88) to the values 1 through 51, and each value is used exactly once.
 */
package unnamed;

import android.util.SparseIntArray;

public abstract class AttributeIdMap {
   /**
    * Lookups use SparseIntArray.get, which returns 0 for a key not in the table. No listed value
    * is 0, so 0 means unmapped.
    */
   public static final SparseIntArray ids = new SparseIntArray();

   static {
      // Keys are appended out of ascending order. SparseIntArray.append then falls back to a
      // sorted insert, so binary-search lookups still work.
      ids.append(63, 8);
      ids.append(64, 9);
      ids.append(66, 10);
      ids.append(67, 11);
      ids.append(73, 12);
      ids.append(72, 13);
      ids.append(45, 14);
      ids.append(44, 15);
      ids.append(42, 16);
      ids.append(46, 2);
      ids.append(48, 3);
      ids.append(47, 4);
      ids.append(81, 49);
      ids.append(82, 50);
      ids.append(52, 5);
      ids.append(53, 6);
      ids.append(54, 7);
      ids.append(0, 1);
      ids.append(68, 17);
      ids.append(69, 18);
      ids.append(51, 19);
      ids.append(50, 20);
      ids.append(85, 21);
      ids.append(88, 22);
      ids.append(86, 23);
      ids.append(83, 24);
      ids.append(87, 25);
      ids.append(84, 26);
      ids.append(59, 29);
      ids.append(74, 30);
      ids.append(49, 44);
      ids.append(61, 45);
      ids.append(76, 46);
      ids.append(60, 47);
      ids.append(75, 48);
      ids.append(40, 27);
      ids.append(39, 28);
      ids.append(77, 31);
      ids.append(55, 32);
      ids.append(79, 33);
      ids.append(78, 34);
      ids.append(80, 35);
      ids.append(57, 36);
      ids.append(56, 37);
      ids.append(58, 38);
      ids.append(62, 39);
      ids.append(71, 40);
      ids.append(65, 41);
      ids.append(43, 42);
      ids.append(41, 43);
      ids.append(70, 51);
   }
}
