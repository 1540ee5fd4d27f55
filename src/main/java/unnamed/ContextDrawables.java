/*
 * Static helpers for a chess viewer's Android UI: theme and attribute checks for Material
 * components, encoding of moves and a 9x9 marker grid as hex text with an XOR checksum,
 * collection-to-array and pair-to-Bundle conversion, permission checks, emoji and
 * downloadable-font provider lookup, and saved-state ViewModel setup. The move path runs
 * encodeMoveChecksum, then markSquare for each square, then boardToHex, then appendXorChecksum;
 * encodeWhiteHex also ends in appendXorChecksum. obtainThemedAttributes runs checkMaterialTheme
 * and checkTextAppearance before it reads any attribute. getColorStateListCompat and
 * getButtonDrawable keep per-thread or process-wide static caches. ensureSavedStateHandles may
 * only run while the owner's lifecycle is INITIALIZED or CREATED.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProviderClient;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.util.Preconditions;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.SavedStateHandleAttacher;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.SavedStateHandlesProvider;
import androidx.lifecycle.SavedStateHandlesVM;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import com.google.android.material.shape.ShapePath;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Pair;

/**
 * Abstract base that implements ViewModelProvider.Factory; subclasses supply the abstract start,
 * stop, name, flag, long and Uri accessors and requestList, while the static helpers below need no
 * instance.
 */
public abstract class ContextDrawables implements ViewModelProvider.Factory {

   /**
    * Builds a straight diagonal cut rather than a curve: with radius 10 and position 0.5 the path
    * starts at (0, 5) and runs to (5, 0).
    */
   public void addCornerArc(ShapePath pathBuilder, float arcRadius, float spinePosition) {
      // Resets the path at (0, spinePosition * arcRadius) with a shadow sweep from 180 to 270
      // degrees, so the edge begins on the y axis.
      pathBuilder.reset(0F, spinePosition * arcRadius, 180F, 90F);
      // sin(90°) is 1 and sin(0°) is 0, so this always lines to (spinePosition * arcRadius, 0) on
      // the x axis.
      pathBuilder.lineTo((float) (Math.sin(Math.toRadians(90.0)) * spinePosition * arcRadius), (float) (Math.sin(Math.toRadians(0.0)) * spinePosition * arcRadius));
   }

   /**
    * Empty by default; subclasses may override it.
    */
   public void onHook() {
   }

   public abstract void onAbstractStart();

   public abstract void onAbstractStop();

   /**
    * Defaults to false, so only a subclass that overrides it reports support.
    */
   public boolean isSupported() {
      return false;
   }

   public abstract String getAbstractName();

   public abstract boolean isAbstractEnabled();

   public abstract long getAbstractLong();

   public abstract long getAbstractLongAlt();

   public abstract Uri getAbstractUri();

   public abstract List requestList(String str, List list) throws SSLPeerUnverifiedException;

   /**
    * Returns a fixed 10-byte array: two leading bytes set below, then the input from index 2 on;
    * an input longer than 8 bytes makes arraycopy throw IndexOutOfBoundsException, and a shorter
    * one leaves trailing zeros.
    */
   public static byte[] withHeader(byte[] bValue) {
      byte[] buffer = new byte[10];
      System.arraycopy(bValue, 0, buffer, 2, bValue.length);
      // Written after the copy, so these two bytes never come from the input.
      buffer[0] = 10;
      buffer[1] = 8;
      return buffer;
   }

   /**
    * Each array lists attribute ids whose positions become the indexes of the TypedArray that
    * obtainStyledAttributes returns, so reordering an entry changes what index 0, 1 and so on mean
    * to any reader.
    */
   public static final int[] vectorDrawableAttrs = {android.R.attr.name, android.R.attr.tint, android.R.attr.height, android.R.attr.width, android.R.attr.alpha, android.R.attr.autoMirrored, android.R.attr.tintMode, android.R.attr.viewportWidth, android.R.attr.viewportHeight};
   public static final int[] objectAnimatorAttrs = {android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY, android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation, android.R.attr.translateX, android.R.attr.translateY};
   public static final int[] pathAttrs = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData, android.R.attr.strokeColor, android.R.attr.strokeWidth, android.R.attr.trimPathStart, android.R.attr.trimPathEnd, android.R.attr.trimPathOffset, android.R.attr.strokeLineCap, android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit, android.R.attr.strokeAlpha, android.R.attr.fillAlpha, android.R.attr.fillType};
   public static final int[] clipPathAttrs = {android.R.attr.name, android.R.attr.pathData, android.R.attr.fillType};
   public static final int[] vectorDrawableGroupAttrs = {android.R.attr.drawable};
   public static final int[] animatedVectorAttrs = {android.R.attr.name, android.R.attr.animation};
   public static final int[] animatorAttrs = {android.R.attr.interpolator, android.R.attr.duration, android.R.attr.startOffset, android.R.attr.repeatCount, android.R.attr.repeatMode, android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType};
   public static final int[] orderingAttrs = {android.R.attr.ordering};
   public static final int[] propertyValuesHolderAttrs = {android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType, android.R.attr.propertyName};
   public static final int[] keyframeAttrs = {android.R.attr.value, android.R.attr.interpolator, android.R.attr.valueType, android.R.attr.fraction};
   public static final int[] pathMotionAttrs = {android.R.attr.propertyName, android.R.attr.pathData, android.R.attr.propertyXName, android.R.attr.propertyYName};

   public static final byte[] base64Alphabet = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

   public static final byte[] annotationsHeader = {0x30, 0x31, 0x35, 0};
   public static final byte[] passHeader = {0x30, 0x31, 0x30, 0};
   public static final byte[] ninePattern = {0x30, 0x30, 0x39, 0};
   public static final byte[] fiveHeader = {0x30, 0x30, 0x35, 0};
   public static final byte[] oneHeader = {0x30, 0x30, 0x31, 0};
   public static final byte[] oneHeaderAlt = {0x30, 0x30, 0x31, 0};
   public static final byte[] twoHeader = {0x30, 0x30, 0x32, 0};
   // SavedStateHandleSupport's creation-extras keys (R8 had made them ViewUtils kinds 10-12).
   public static final CreationExtras.Key byteKeyTen = SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY;
   public static final CreationExtras.Key byteKeyEleven = SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY;
   public static final CreationExtras.Key byteKeyTwelve = SavedStateHandleSupport.DEFAULT_ARGS_KEY;

   /**
    * Runs both theme checks first, so a missing theme is reported before the caller reads any
    * attribute; the caller owns the returned TypedArray and must recycle it.
    */
   public static TypedArray obtainThemedAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes, int... textAppearanceAttrs) {
      checkMaterialTheme(context, set, defStyleAttr, defStyleRes);
      checkTextAppearance(context, set, attrs, defStyleAttr, defStyleRes, textAppearanceAttrs);
      return context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
   }

   /**
    * Makes the set last as long as its longest member by adding a do-nothing animator; the passed
    * list is changed in place.
    */
   public static void playAnimatorsTogether(AnimatorSet animatorSet, ArrayList list) {
      long totalDuration = 0L;
      int processedCount = 0;
      while (processedCount < list.size()) {
         Animator animator = (Animator) list.get(processedCount);
         long startDelay = animator.getStartDelay();
         // Tracks the latest end time; for animators (delay 100, duration 200) and (delay 0,
         // duration 250) the total becomes 300.
         totalDuration = Math.max(totalDuration, startDelay + animator.getDuration());
         processedCount++;
      }
      // Animates 0 to 0, so it changes no value and only sets the total running time of the set.
      ValueAnimator delayAnimator = ValueAnimator.ofInt(new int[]{0, 0});
      delayAnimator.setDuration(totalDuration);
      // Inserted at the front, shifting the caller's animators up by one index.
      list.add(0, delayAnimator);
      animatorSet.playTogether((Collection<Animator>) list);
   }

   /**
    * Rejects the whole request when any entry is null or empty, and drops notification permission
    * entries on releases where that permission is not requested at runtime.
    */
   public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
      HashSet alreadyGranted = new HashSet();
      // Scans every entry first, so an empty value anywhere stops the request before anything is
      // sent.
      for (int i = 0; i < permissions.length; i++) {
         if (TextUtils.isEmpty(permissions[i])) {
            ArgumentChecker.reportError(SerializationUtils.appendTwoStrings(new StringBuilder("Permission request for permissions "), Arrays.toString(permissions), " must not contain null or empty values"));
            return;
         }
         // Below SDK 33 the notification permission has no runtime request; its index is recorded
         // so it can be dropped below.
         if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
            alreadyGranted.add(i);
         }
      }
      // Example: ["CAMERA", "POST_NOTIFICATIONS"] on SDK 30 gives a count of 1 and a filtered
      // array of length 1 holding "CAMERA".
      int grantedCount = alreadyGranted.size();
      String[] filteredPermissions = permissions;
      if (grantedCount > 0) {
         filteredPermissions = new String[permissions.length - grantedCount];
      }
      if (grantedCount > 0) {
         // If every entry was the notification permission there is nothing left to ask for, so the
         // method returns without any request.
         if (grantedCount == permissions.length) {
            return;
         }
         int writeIndex = 0;
         for (int i = 0; i < permissions.length; i++) {
            if (!alreadyGranted.contains(i)) {
               filteredPermissions[writeIndex] = permissions[i];
               writeIndex++;
            }
         }
      }
      // On SDK 23 and higher the activity is asked directly; below that the request goes through
      // ActivityCompat only when the activity implements the result callback, otherwise nothing is
      // requested.
      if (Build.VERSION.SDK_INT >= 23) {
         activity.requestPermissions(permissions, requestCode);
      } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
         ActivityCompat.requestPermissions(activity, filteredPermissions, requestCode);
      }
   }

   /**
    * Packs the destination square, and optionally the origin before it, into an 8-byte buffer
    * through HexUtils.writeByte.
    */
   public static byte[] encodeMove(boolean boardFlipped, ChessMove move, boolean includeFrom) {
      int target = move.getTo();
      int target2;
      if (boardFlipped) {
         // mirrorSquareIndex(i) equals 63 - i for 0..63, so the flipped case yields the square
         // unchanged and the normal case the mirrored one; to = 12 gives 12 flipped and 51
         // otherwise.
         target2 = 63 - mirrorSquareIndex(target);
      } else {
         target2 = mirrorSquareIndex(target);
      }
      byte value2 = (byte) target2;
      byte[] buffer = new byte[8];
      // With the origin included it is written before the destination, so the origin comes first
      // in the buffer.
      if (includeFrom) {
         int from = move.getFrom();
         int value;
         if (boardFlipped) {
            value = 63 - mirrorSquareIndex(from);
         } else {
            value = mirrorSquareIndex(from);
         }
         HexUtils.writeByte(buffer, (byte) value);
         HexUtils.writeByte(buffer, value2);
         return buffer;
      } else {
         HexUtils.writeByte(buffer, value2);
         return buffer;
      }
   }

   /**
    * Marks the destination, and optionally the origin, on a 9x9 grid, turns the grid into hex text
    * and appends an XOR checksum.
    */
   public static byte[] encodeMoveChecksum(boolean boardFlipped, ChessMove move, boolean includeFrom) {
      // 81 cells for a 9x9 grid of square corners, one more per side than the 8x8 board.
      int[] board = new int[81];
      int target = move.getTo();
      markSquare(board, target);
      if (includeFrom) {
         int from = move.getFrom();
         markSquare(board, from);
      }
      // A flipped board reverses the whole grid in boardToHex rather than changing the marked
      // cells here.
      String hex = boardToHex(boardFlipped, board);
      byte[] buffer = hex.getBytes();
      return appendXorChecksum(buffer);
   }

   // Marks the four corners around a square on a 9x9 grid.
   public static void markSquare(int[] board, int target) {
      // file is the index divided by 8 and rank the remainder; the rank picks the grid row counted
      // from the top and the file the column.
      int file = target >> 3;
      int rank = target % 8;
      int row = 7 - rank;
      int col = file;
      // Square 0 (file 0, rank 0) marks cells 63, 64, 72 and 73; square 63 marks 7, 8, 16 and 17,
      // so the largest index, 80, stays inside the 81-cell grid.
      int index = row * 9 + col;
      board[index] = 1;
      board[index + 1] = 1;
      // The row below the first, so the two rows and two columns touched are rank-dependent rows 7
      // - rank and 8 - rank.
      int row1 = 8 - rank;
      int index1 = row1 * 9 + col;
      board[index1] = 1;
      board[index1 + 1] = 1;
   }

   /**
    * Reverses both row and column, which for 0..63 equals 63 - squareIndex; 0 maps to 63 and 10 to
    * 53.
    */
   public static byte mirrorSquareIndex(int squareIndex) {
      return (byte) ((7 - (squareIndex / 8)) * 8 + (7 - (squareIndex % 8)));
   }

   /**
    * Reverses only the row and keeps the column: 10 (row 1, column 2) maps to 50 (row 6, column
    * 2).
    */
   public static byte squareIndex(int i) {
      int i2 = 7 - (i / 8);
      return (byte) ((i2 * 8) + (i % 8));
   }

   /**
    * Reverses only the column, since 63 - ((7 - r) * 8 + c) is r * 8 + 7 - c: 10 maps to 13.
    */
   public static byte invertSquareIndex(int i) {
      return (byte) (63 - squareIndex(i));
   }

   // Copies the elements, growing the array if the collection yields more than its size.
   public static final Object[] toObjectArray(Collection collection) {
      // An empty collection, or one whose iterator yields nothing, returns the shared
      // emptyObjectArray rather than a new array.
      int size = collection.size();
      if (size != 0) {
         Iterator iterator = collection.iterator();
         if (iterator.hasNext()) {
            Object[] result = new Object[size];
            int index = 0;
            while (true) {
               int newIndex = index + 1;
               result[index] = iterator.next();
               if (newIndex >= result.length) {
                  if (!iterator.hasNext()) {
                     return result;
                  }
                  // Grows by about half: a full array of 4 grows to (12 + 1) >>> 1 = 6 slots.
                  int newCapacity = (newIndex * 3 + 1) >>> 1;
                  // Int overflow of the growth step shows up as a capacity not above the current
                  // one; the size is then capped at 2147483645, and an array already that large
                  // throws OutOfMemoryError.
                  if (newCapacity <= newIndex) {
                     newCapacity = 2147483645;
                     if (newIndex >= 2147483645) {
                        throw new OutOfMemoryError();
                     }
                  }
                  result = Arrays.copyOf(result, newCapacity);
               } else if (!iterator.hasNext()) {
                  // Fewer elements than size() reported: the array is trimmed to exactly the count
                  // read.
                  return Arrays.copyOf(result, newIndex);
               }
               index = newIndex;
            }
         }
      }
      return emptyObjectArray;
   }

   /**
    * Fills dest when the collection fits, otherwise a new array of dest's component type, and
    * marks the end in dest with a null when room remains.
    */
   public static final Object[] toTypedArray(Collection collection, Object[] dest) {
      int size = collection.size();
      int index = 0;

      // For an empty collection only dest[0] is set to null; a zero-length dest is returned
      // untouched.
      if (size == 0) {
         if (dest.length > 0) {
            dest[0] = null;
            return dest;
         }
      } else {
         Iterator iterator = collection.iterator();
         if (iterator.hasNext()) {
            Object[] current;
            // Reuses dest when size() fits, otherwise allocates through reflection so the result
            // keeps dest's runtime element type, for example String[] rather than Object[].
            if (size <= dest.length) {
               current = dest;
            } else {
               Object newArray = Array.newInstance(dest.getClass().getComponentType(), size);
               current = (Object[]) newArray;
            }
            while (true) {
               int newIndex = index + 1;
               current[index] = iterator.next();
               if (newIndex >= current.length) {
                  if (!iterator.hasNext()) {
                     return current;
                  }
                  // Same growth rule as toObjectArray: about 1.5 times, capped at 2147483645.
                  int newCapacity = (newIndex * 3 + 1) >>> 1;
                  if (newCapacity <= newIndex) {
                     newCapacity = 2147483645;
                     if (newIndex >= 2147483645) {
                        throw new OutOfMemoryError();
                     }
                  }
                  current = Arrays.copyOf(current, newCapacity);
               } else if (!iterator.hasNext()) {
                  // When the elements were written into dest, the slot after the last one is
                  // nulled: 3 elements in a dest of length 5 leave dest[3] null and dest[4] as it
                  // was.
                  if (current == dest) {
                     dest[newIndex] = null;
                     return dest;
                  }
                  // A newly allocated array that got fewer elements than size() is trimmed to the
                  // count read.
                  return Arrays.copyOf(current, newIndex);
               }
               index = newIndex;
            }
         }
         // Reached when size() was non-zero but the iterator yielded nothing; treated like the
         // empty case.
         if (dest.length > 0) {
            dest[0] = null;
         }
      }
      return dest;
   }

   /**
    * Converts key/value pairs to a Bundle by the runtime type of each value; the first member of
    * each pair must be a String key, and an unsupported value type throws
    * IllegalArgumentException.
    */
   public static final Bundle toBundle(Pair... reflectionElements) {
      // The pair count only sizes the Bundle; a repeated key keeps the last value put.
      Bundle bundle = new Bundle(reflectionElements.length);
      for (Pair pair : reflectionElements) {
         String reflectionClass = (String) pair.getFirst();
         Object reflectionMethod = pair.getSecond();
         // A null value is stored as a null String, so any typed getter for that key later sees
         // null or its default.
         if (reflectionMethod == null) {
            bundle.putString(reflectionClass, null);
         } else if (reflectionMethod instanceof Boolean) {
            bundle.putBoolean(reflectionClass, (Boolean) reflectionMethod);
         } else if (reflectionMethod instanceof Byte) {
            bundle.putByte(reflectionClass, ((Number) reflectionMethod).byteValue());
         } else if (reflectionMethod instanceof Character) {
            bundle.putChar(reflectionClass, ((Character) reflectionMethod).charValue());
         } else if (reflectionMethod instanceof Double) {
            bundle.putDouble(reflectionClass, ((Number) reflectionMethod).doubleValue());
         } else if (reflectionMethod instanceof Float) {
            bundle.putFloat(reflectionClass, ((Number) reflectionMethod).floatValue());
         } else if (reflectionMethod instanceof Integer) {
            bundle.putInt(reflectionClass, ((Number) reflectionMethod).intValue());
         } else if (reflectionMethod instanceof Long) {
            bundle.putLong(reflectionClass, ((Number) reflectionMethod).longValue());
         } else if (reflectionMethod instanceof Short) {
            bundle.putShort(reflectionClass, ((Number) reflectionMethod).shortValue());
         } else if (reflectionMethod instanceof Bundle) {
            // Bundle is tested before Parcelable and CharSequence before Parcelable, so a Bundle
            // or a Parcelable text value goes to its specific setter.
            bundle.putBundle(reflectionClass, (Bundle) reflectionMethod);
         } else if (reflectionMethod instanceof CharSequence) {
            bundle.putCharSequence(reflectionClass, (CharSequence) reflectionMethod);
         } else if (reflectionMethod instanceof Parcelable) {
            bundle.putParcelable(reflectionClass, (Parcelable) reflectionMethod);
         } else if (reflectionMethod instanceof boolean[]) {
            bundle.putBooleanArray(reflectionClass, (boolean[]) reflectionMethod);
         } else if (reflectionMethod instanceof byte[]) {
            bundle.putByteArray(reflectionClass, (byte[]) reflectionMethod);
         } else if (reflectionMethod instanceof char[]) {
            bundle.putCharArray(reflectionClass, (char[]) reflectionMethod);
         } else if (reflectionMethod instanceof double[]) {
            bundle.putDoubleArray(reflectionClass, (double[]) reflectionMethod);
         } else if (reflectionMethod instanceof float[]) {
            bundle.putFloatArray(reflectionClass, (float[]) reflectionMethod);
         } else if (reflectionMethod instanceof int[]) {
            bundle.putIntArray(reflectionClass, (int[]) reflectionMethod);
         } else if (reflectionMethod instanceof long[]) {
            bundle.putLongArray(reflectionClass, (long[]) reflectionMethod);
         } else if (reflectionMethod instanceof short[]) {
            bundle.putShortArray(reflectionClass, (short[]) reflectionMethod);
         } else if (reflectionMethod instanceof Object[]) {
            // Object arrays are routed by element type, taken from the array's class, not from the
            // elements it holds.
            Class componentType = reflectionMethod.getClass().getComponentType();
            if (Parcelable.class.isAssignableFrom(componentType)) {
               bundle.putParcelableArray(reflectionClass, (Parcelable[]) reflectionMethod);
            } else if (String.class.isAssignableFrom(componentType)) {
               // String is tested before CharSequence because every String is a CharSequence; a
               // String[] must reach putStringArray.
               bundle.putStringArray(reflectionClass, (String[]) reflectionMethod);
            } else if (CharSequence.class.isAssignableFrom(componentType)) {
               bundle.putCharSequenceArray(reflectionClass, (CharSequence[]) reflectionMethod);
            } else if (Serializable.class.isAssignableFrom(componentType)) {
               // Any other array of Serializable elements is stored whole as one Serializable
               // value, since Java arrays are Serializable.
               bundle.putSerializable(reflectionClass, (Serializable) reflectionMethod);
            } else {
               String componentClassName = componentType.getCanonicalName();
               throw new IllegalArgumentException("Illegal value array type " + componentClassName + " for key \"" + reflectionClass + "\"");
            }
         } else if (reflectionMethod instanceof Serializable) {
            // Primitive arrays are Serializable too, which is why their own checks come before
            // this general case.
            bundle.putSerializable(reflectionClass, (Serializable) reflectionMethod);
         } else if (reflectionMethod instanceof IBinder) {
            bundle.putBinder(reflectionClass, (IBinder) reflectionMethod);
         } else if (reflectionMethod instanceof Size) {
            bundle.putSize(reflectionClass, (Size) reflectionMethod);
         } else if (reflectionMethod instanceof SizeF) {
            bundle.putSizeF(reflectionClass, (SizeF) reflectionMethod);
         } else {
            String objectClassName = reflectionMethod.getClass().getCanonicalName();
            throw new IllegalArgumentException("Illegal value type " + objectClassName + " for key \"" + reflectionClass + "\"");
         }
      }
      return bundle;
   }

   /**
    * Decides from piece counts whether the board should be shown flipped, tells the listener only
    * when the decision changes, flips the squares in place when the result is true and returns it.
    */
   public static boolean flipBoardIfNeeded(int[] boardSquares, boolean isFlipped, PositionListener listener) {
      ChessPosition position = new ChessPosition(boardSquares);
      boolean shouldFlip = isFlipped;
      // A flipped board is unflipped only when both countLowPieces(0) and countHighPieces(1)
      // exceed 10; otherwise the flag stays true.
      if (isFlipped) {
         int pieceCountLow = position.countLowPieces(0);
         if (pieceCountLow > 10) {
            int pieceCountHigh = position.countHighPieces(1);
            if (pieceCountHigh > 10) {
               listener.onFlipChanged(false);
               shouldFlip = false;
            }
         }
      } else {
         // An unflipped board is flipped only when both countHighPieces(0) and countLowPieces(1)
         // exceed 10.
         int pieceCountHigh2 = position.countHighPieces(0);
         if (pieceCountHigh2 > 10) {
            int pieceCountLow2 = position.countLowPieces(1);
            if (pieceCountLow2 > 10) {
               listener.onFlipChanged(true);
               shouldFlip = true;
            }
         }
      }
      // The array is rewritten in place, so the caller's squares change whenever true is returned,
      // whether the flag was already set or was just changed.
      if (shouldFlip) {
         HexUtils.flipBoard(boardSquares);
      }
      return shouldFlip;
   }

   /**
    * Wraps the context in the theme overlay named by materialThemeOverlay, then reapplies the
    * view's own theme attribute on top, so the view's theme wins over the overlay.
    */
   public static Context wrapWithThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      int[] attrs2 = materialThemeOverlayAttrs;
      TypedArray a = context.obtainStyledAttributes(attrs, attrs2, defStyleAttr, defStyleRes);
      // Index 0 is the only entry of materialThemeOverlayAttrs; 0 means no overlay was set.
      int themeOverlayResId = a.getResourceId(0, 0);
      a.recycle();
      boolean z = true;
      // A context already wrapped with the same overlay is not wrapped again, which keeps nested
      // views from stacking the same theme.
      boolean shouldWrap = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResId;
      if (themeOverlayResId == 0) {
         z = false;
      }
      if (!z || shouldWrap) {
         return context;
      }
      Context wrappedContext = new ContextThemeWrapper(context, themeOverlayResId);
      // Reads android:theme and the app theme attribute from the view's own attributes, in the
      // order of themeAttrs.
      TypedArray a2 = context.obtainStyledAttributes(attrs, themeAttrs);
      int androidThemeId = a2.getResourceId(0, 0);
      int autoThemeId = a2.getResourceId(1, 0);
      a2.recycle();
      // android:theme takes precedence; the app attribute is used only when the android one is
      // absent.
      if (androidThemeId == 0) {
         androidThemeId = autoThemeId;
      }
      if (androidThemeId != 0) {
         // Applied with force set to true so the view's theme values replace those of the overlay.
         wrappedContext.getTheme().applyStyle(androidThemeId, true);
      }
      return wrappedContext;
   }

   public static final int[] themeAttrs = {android.R.attr.theme, com.talviro.pgnviewer.R.attr.theme};
   public static final int[] materialThemeOverlayAttrs = {com.talviro.pgnviewer.R.attr.materialThemeOverlay};

   /**
    * Builds "W" followed by two 2-digit uppercase hex fields and adds the checksum: (1, 0) gives
    * "W0100".
    */
   public static byte[] encodeWhiteHex(int flipFla, int castlesFla) {
      return appendXorChecksum(("W" + String.format("%02X", flipFla) + String.format("%02X", castlesFla)).getBytes());
   }

   /**
    * Encodes each input byte with HexUtils.hexEncodeByte, then appends the XOR of all input bytes
    * as hex text produced by Integer.toHexString.
    */
   public static byte[] appendXorChecksum(byte[] input) {
      int checksum = 0;
      // Sized for the input plus two more entries, which holds a two-character checksum; array()
      // returns the whole backing array, so any slot not written stays zero.
      ByteBuffer buffer = ByteBuffer.allocate(input.length + 2);
      for (byte value : input) {
         checksum ^= value;
         buffer.put(HexUtils.hexEncodeByte(value));
      }
      // Lowercase hex without leading zeros: "W0100" XORs 0x57, 0x30, 0x31, 0x30, 0x30 to 0x56,
      // giving "56"; a checksum below 16 gives one character.
      byte[] checksumBytes = Integer.toHexString(checksum).getBytes();
      for (int i2 = 0; i2 < checksumBytes.length; i2++) {
         buffer.put(HexUtils.hexEncodeByte(checksumBytes[i2]));
      }
      return buffer.array();
   }

   /**
    * Emits "L15" and then one "FF" or "00" pair per grid cell, 3 + 162 = 165 characters in all;
    * only values above zero count as marked.
    */
   public static String boardToHex(boolean boardFlipped, int[] boardSquares) {
      StringBuilder hexBuilder = new StringBuilder();
      hexBuilder.append("L15");
      for (int squareIndex = 0; squareIndex < 81; squareIndex++) {
         int mappedIndex = 0;
         // Reading cells from 80 down to 0 rotates the 9x9 grid by 180 degrees, matching the
         // flipped board view.
         if (boardFlipped) {
            mappedIndex = 80 - squareIndex;
         } else {
            mappedIndex = squareIndex;
         }
         int squareValue = boardSquares[mappedIndex];
         if (squareValue > 0) {
            hexBuilder.append("FF");
         } else {
            hexBuilder.append("00");
         }
      }
      return hexBuilder.toString();
   }

   /**
    * Forces the Bundle to unparcel with this class's loader and returns null instead of throwing
    * when its contents cannot be read; null input returns null.
    */
   public static Bundle unparcelSafely(Bundle bundle) {
      if (bundle == null) {
         return null;
      } else {
         bundle.setClassLoader(ContextDrawables.class.getClassLoader());
         try {
            // isEmpty() makes the Bundle unparcel its data now, so a BadParcelableException
            // appears here rather than at a later read.
            bundle.isEmpty();
            return bundle;
         } catch (BadParcelableException e) {
            Log.e("MediaSessionCompat", "Could not unparcel the data.");
            return null;
         }
      }
   }

   public static final String[] interpolatorNames = {"standard", "accelerate", "decelerate", "linear"};
   /** Orders certificates by length, then byte by byte (the comparator FontProvider keeps private). */
   public static final Comparator<byte[]> signatureComparator = new Comparator<byte[]>() {
      @Override
      public int compare(byte[] l, byte[] r) {
         if (l.length != r.length) {
            return l.length - r.length;
         }
         for (int i = 0; i < l.length; i++) {
            if (l[i] != r[i]) {
               return l[i] - r[i];
            }
         }
         return 0;
      }
   };

   /**
    * Shared zero-length result of toObjectArray; callers must not expect a fresh array.
    */
   public static final Object[] emptyObjectArray = new Object[0];
   /**
    * One TypedValue per thread, reused by getColorStateListCompat so each lookup does not
    * allocate.
    */
   public static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
   /**
    * Set once the reflective lookup in getButtonDrawable has run, whether or not it found the
    * field, so the lookup is tried only once.
    */
   public static boolean buttonFieldChecked;
   /**
    * Cached field from that lookup; null when it was missing or a read failed.
    */
   public static Field cachedButtonDrawableField;

   /**
    * Validates a half-open range [from, to) against a size: (3, 2, 10) throws
    * IllegalArgumentException and (0, 5, 4) throws IndexOutOfBoundsException; from equal to to is
    * an empty, valid range.
    */
   public static void checkRange(int startInclusive, int toIndex, int size) {
      String internalCheck = null;
      if (startInclusive < 0 || toIndex > size) {
         internalCheck = "fromIndex: " + startInclusive + ", toIndex: " + toIndex + ", size: " + size;
         throw new IndexOutOfBoundsException(internalCheck);
      } else if (startInclusive > toIndex) {
         internalCheck = "fromIndex: " + startInclusive + " > toIndex: " + toIndex;
         throw new IllegalArgumentException(internalCheck);
      }
   }

   /**
    * Returns 0 for granted and -1 for denied, the PackageManager codes; below SDK 33 the
    * notification permission is answered from the notification settings instead of the permission
    * system.
    */
   public static int checkSelfPermission(Context context, String permission) {
      if (permission == null) {
         ArgumentChecker.reportNullArgument("permission must be non-null");
         return 0;
      }
      int sdk = Build.VERSION.SDK_INT;
      if (sdk < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
         NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
         boolean enabled;
         // From SDK 24 NotificationManagerCompat answers directly; older releases need the app-op
         // check below.
         if (sdk >= 24) {
            enabled = notificationManager.areNotificationsEnabled();
         } else {
            // Asks AppOpsManager through reflection whether posting notifications is allowed.
            AppOpsManager appOps = (AppOpsManager) context.getSystemService("appops");
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String packageName = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            try {
               Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
               Method checkOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
               // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
               int op = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
               // checkOpNoThrow returns 0 (MODE_ALLOWED) when the app may post notifications.
               enabled = ((Integer) checkOpNoThrow.invoke(appOps, op, uid, packageName)).intValue() == 0;
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
               // Any reflection failure counts as enabled, so the permission is reported granted
               // rather than denied.
               enabled = true;
            }
         }
         return enabled ? 0 : -1;
      }
      // Checks against this process's own pid and uid.
      return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
   }

   public static final int[] primaryColorAttrs = {com.talviro.pgnviewer.R.attr.colorPrimary};
   public static final int[] colorPrimaryVariantAttrs = {com.talviro.pgnviewer.R.attr.colorPrimaryVariant};

   /**
    * When the component asks for theme enforcement, requires colorPrimaryVariant unless the theme
    * declares isMaterialTheme true; colorPrimary is required in every case.
    */
   public static void checkMaterialTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray materialAttributes = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.ThemeEnforcement, defStyleAttr, defStyleRes);
      // Index 1 of the ThemeEnforcement styleable is its enforceMaterialTheme flag, default false.
      boolean enforceMaterialTheme = materialAttributes.getBoolean(1, false);
      materialAttributes.recycle();
      if (enforceMaterialTheme) {
         TypedValue isMaterialTheme = new TypedValue();
         boolean hasMaterialThemeAttr = context.getTheme().resolveAttribute(com.talviro.pgnviewer.R.attr.isMaterialTheme, isMaterialTheme, true);
         // Type 18 is TypedValue.TYPE_INT_BOOLEAN, so this catches isMaterialTheme set to false as
         // well as not set at all.
         if (!hasMaterialThemeAttr || (isMaterialTheme.type == 18 && isMaterialTheme.data == 0)) {
            checkThemeStyle(context, colorPrimaryVariantAttrs, "Theme.MaterialComponents");
         }
      }
      checkThemeStyle(context, primaryColorAttrs, "Theme.AppCompat");
   }

   /**
    * When text-appearance enforcement is on, requires either android:textAppearance or every
    * listed attribute; the varargs are indexes into componentStyleable, not attribute ids.
    */
   public static void checkTextAppearance(Context context, AttributeSet attrs, int[] componentStyleable, int defStyleAttr, int defStyleRes, int... customTextAppearanceAttrs) {
      TypedArray materialAttributes = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.ThemeEnforcement, defStyleAttr, defStyleRes);
      boolean enforceMaterialTextAppearance = materialAttributes.getBoolean(2, false);
      if (!enforceMaterialTextAppearance) {
         materialAttributes.recycle();
         return;
      }
      boolean hasCustomTextAppearance;
      // With no custom attributes, index 0 of ThemeEnforcement, its android:textAppearance entry,
      // must hold a resource id.
      if (customTextAppearanceAttrs.length == 0) {
         hasCustomTextAppearance = materialAttributes.getResourceId(0, -1) != -1;
      } else {
         TypedArray componentAttributes = context.obtainStyledAttributes(attrs, componentStyleable, defStyleAttr, defStyleRes);
         boolean foundCustomTextAppearance = true;
         for (int attr : customTextAppearanceAttrs) {
            // All listed indexes must resolve; one missing entry fails the check.
            if (componentAttributes.getResourceId(attr, -1) == -1) {
               foundCustomTextAppearance = false;
               break;
            }
         }
         componentAttributes.recycle();
         hasCustomTextAppearance = foundCustomTextAppearance;
      }
      materialAttributes.recycle();
      if (hasCustomTextAppearance) {
         return;
      }
      ArgumentChecker.reportError("This component requires that you specify a valid TextAppearance attribute. Update your app theme to inherit from Theme.MaterialComponents (or a descendant).");
   }

   /**
    * Reads the attributes from the context theme alone and reports an error naming the expected
    * base theme when any of them has no value.
    */
   public static void checkThemeStyle(Context context, int[] styleableAttrs, String themeName) {
      TypedArray themeAttributes = context.obtainStyledAttributes(styleableAttrs);
      boolean notAllAttributesPresent = false;
      for (int i = 0; i < styleableAttrs.length; i++) {
         if (!themeAttributes.hasValue(i)) {
            notAllAttributesPresent = true;
            break;
         }
      }
      themeAttributes.recycle();
      if (notAllAttributesPresent) {
         ArgumentChecker.reportError(SerializationUtils.concatThreeStrings("The style on this component requires your app theme to be ", themeName, " (or a descendant)."));
      }
   }

   public static final boolean[] booleanFlags = new boolean[3];

   /**
    * Finds a system app's content provider that serves the emoji font and builds a font-request
    * config for it; returns null when no such provider is found or its signatures cannot be read.
    */
   public static FontRequestEmojiCompatConfig findEmojiFontProvider(Context context) {
      DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper styleHelper;
      // SDK 28 and up use the helper that reads signing certificates through the newer package
      // API; older releases use the plain helper.
      if (Build.VERSION.SDK_INT >= 28) {
         styleHelper = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28();
      } else {
         styleHelper = new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper();
      }

      PackageManager pm = context.getPackageManager();
      Preconditions.checkNotNull(pm, "Package manager required to locate emoji font provider");

      Intent fontProviderIntent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
      final List<ResolveInfo> resolveInfos = pm.queryIntentContentProviders(fontProviderIntent, 0);

      ProviderInfo candidateProviderInfo = null;
      Iterator<ResolveInfo> iterator = resolveInfos.iterator();
      while (iterator.hasNext()) {
         final ResolveInfo next = iterator.next();
         final ProviderInfo providerInfo = next.providerInfo;
         if (providerInfo != null) {
            if (providerInfo.applicationInfo == null) {
               continue;
            }
            // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM; providers from non-system apps are
            // skipped.
            if ((1 & providerInfo.applicationInfo.flags) != 1) {
               continue;
            }
            // Use the first provider that belongs to a system app.
            candidateProviderInfo = providerInfo;
            break;
         }
      }

      FontRequest defaultEmojiFontInfo = null;
      if (candidateProviderInfo != null) {
         try {
            String authority = candidateProviderInfo.authority;
            String packageName = candidateProviderInfo.packageName;
            // A NameNotFoundException here, when the package is gone, is logged and leaves the
            // request null.
            Signature[] signatures = styleHelper.getSigningSignatures(pm, packageName);
            ArrayList signatureBytes = new ArrayList();
            for (Signature signature : signatures) {
               signatureBytes.add(signature.toByteArray());
            }
            // All signatures go into a single certificate set, so a provider is matched only if
            // its full signature list equals this set.
            List certificates = Collections.singletonList(signatureBytes);
            defaultEmojiFontInfo = new FontRequest(authority, packageName, "emojicompat-emoji-font", certificates);
         } catch (PackageManager.NameNotFoundException e) {
            Log.wtf("emoji2.text.DefaultEmojiConfig", e);
         }
      }
      return defaultEmojiFontInfo != null ? new FontRequestEmojiCompatConfig(context, defaultEmojiFontInfo) : null;
   }

   public static final DynamicAnimation.ViewProperty alphaProperty = DynamicAnimation.ALPHA;
   /**
    * CreationExtras key under which the Application is passed to ViewModel factories.
    */
   public static final CreationExtras.Key byteKeyTwentyOne = ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY;
   /**
    * Pivot properties for dynamic animations, which DynamicAnimation does not provide as built-in
    * ViewProperty constants; they read and write the view's pivot directly.
    */
   public static final FloatPropertyCompat<View> pivotXProperty = new FloatPropertyCompat<View>("pivotX") {
      @Override
      public float getValue(View view) {
         return view.getPivotX();
      }

      @Override
      public void setValue(View view, float value) {
         view.setPivotX(value);
      }
   };
   public static final FloatPropertyCompat<View> pivotYProperty = new FloatPropertyCompat<View>("pivotY") {
      @Override
      public float getValue(View view) {
         return view.getPivotY();
      }

      @Override
      public void setValue(View view, float value) {
         view.setPivotY(value);
      }
   };
   public static final DynamicAnimation.ViewProperty translationXProperty = DynamicAnimation.TRANSLATION_X;
   public static final DynamicAnimation.ViewProperty translationYProperty = DynamicAnimation.TRANSLATION_Y;
   public static final DynamicAnimation.ViewProperty rotationProperty = DynamicAnimation.ROTATION;
   public static final DynamicAnimation.ViewProperty rotationXProperty = DynamicAnimation.ROTATION_X;
   public static final DynamicAnimation.ViewProperty rotationYProperty = DynamicAnimation.ROTATION_Y;
   public static final DynamicAnimation.ViewProperty scaleXProperty = DynamicAnimation.SCALE_X;
   public static final DynamicAnimation.ViewProperty scaleYProperty = DynamicAnimation.SCALE_Y;
   public static final DynamicAnimation.ViewProperty scrollXProperty = DynamicAnimation.SCROLL_X;
   public static final DynamicAnimation.ViewProperty scrollYProperty = DynamicAnimation.SCROLL_Y;
   public static final DynamicAnimation.ViewProperty xProperty = DynamicAnimation.X;
   public static final DynamicAnimation.ViewProperty yProperty = DynamicAnimation.Y;

   /**
    * The Context method on SDK 23 and up resolves theme-dependent colors; the older Resources call
    * ignores the theme.
    */
   public static int getColor(Context context, int id) {
      if (Build.VERSION.SDK_INT >= 23) return context.getColor(id);
      return context.getResources().getColor(id);
   }

   /**
    * Tries the ResourcesCompat cache first, then inflates the color XML itself with the context
    * theme, and falls back to the framework when inflation fails or the value is a plain color.
    */
   public static ColorStateList getColorStateListCompat(Context context, int id) {
      Resources resources = context.getResources();
      Resources.Theme theme = context.getTheme();
      ColorStateList cached;
      // The cache (key, entries, lock) is private to ResourcesCompat: the lookup goes through its
      // public getter, which fills the same cache.
      cached = ResourcesCompat.getColorStateList(resources, id, theme);
      if (cached != null) {
         return cached;
      }
      // The per-thread TypedValue is created on first use and then reused on that thread.
      ThreadLocal<TypedValue> tlValue = typedValueHolder;
      TypedValue value = (TypedValue) tlValue.get();
      if (value == null) {
         value = new TypedValue();
         tlValue.set(value);
      }
      resources.getValue(id, value, true);
      ColorStateList colorStateList;
      // Types 28 through 31 are TypedValue's color-int range; such a value has no XML to inflate,
      // so only other types go to the parser.
      if (value.type < 28 || value.type > 31) {
         colorStateList = null;
         XmlResourceParser parser = resources.getXml(id);
         try {
            colorStateList = ColorStateListInflaterCompat.createFromXml(resources, parser, theme);
         } catch (Exception e) {
            // Inflation errors are logged, not thrown, and the framework lookup below takes over.
            Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
         }
      } else {
         colorStateList = null;
      }
      // The framework call runs only when no list was inflated; before SDK 23 it cannot apply the
      // theme.
      if (colorStateList == null) {
         int sdk = Build.VERSION.SDK_INT;
         if (sdk >= 23) {
            colorStateList = resources.getColorStateList(id, theme);
         } else {
            colorStateList = resources.getColorStateList(id);
         }
      }
      return colorStateList;
   }

   public static Drawable getDrawableCompat(Context context, int v) {
      return AppCompatResources.getDrawable(context, v);
   }

   /**
    * From SDK 23 the public getter is used; older releases read the private mButtonDrawable field
    * by reflection and return null when that fails.
    */
   public static Drawable getButtonDrawable(CompoundButton button) {
      if (Build.VERSION.SDK_INT >= 23) {
         return button.getButtonDrawable();
      }
      if (!buttonFieldChecked) {
         try {
            cachedButtonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
            cachedButtonDrawableField.setAccessible(true);
         } catch (NoSuchFieldException e) {
            Log.i("CompoundButtonCompat", "Failed to retrieve mButtonDrawable field", e);
         }
         // Marked done even on failure, so a missing field is looked up only once per process.
         buttonFieldChecked = true;
      }
      Field field = cachedButtonDrawableField;
      if (field != null) {
         try {
            return (Drawable) field.get(button);
         } catch (IllegalAccessException e) {
            Log.i("CompoundButtonCompat", "Failed to get button drawable via reflection", e);
            // Clearing the cache makes every later call return null without trying reflection
            // again.
            cachedButtonDrawableField = null;
            return null;
         }
      }
      return null;
   }

   /**
    * Confirms the provider for the request's authority belongs to the requested package and is
    * signed with one of the accepted certificate sets, then queries it for fonts; status 0 carries
    * the fonts, status 1 means no certificate set matched.
    */
   public static FontFamilyResult fetchFontsFromProvider(Context context, FontRequest request) throws PackageManager.NameNotFoundException {
      PackageManager packageManager = context.getPackageManager();
      Resources resources = context.getResources();
      String providerAuthority = request.getProviderAuthority();
      String providerPackage = request.getProviderPackage();
      // An authority that resolves to no provider throws NameNotFoundException.
      ProviderInfo info = packageManager.resolveContentProvider(providerAuthority, 0);
      if (info == null) {
         throw new PackageManager.NameNotFoundException(SerializationUtils.concatStrings("No package found for authority: ", providerAuthority));
      }
      if (info.packageName.equals(providerPackage)) {
         // The provider's own signatures are sorted with signatureComparator so they can be
         // compared with each certificate set in order.
         Signature[] packageSignatures = packageManager.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES).signatures;
         List signature = new ArrayList();
         for (Signature sig : packageSignatures) {
            signature.add(sig.toByteArray());
         }
         Collections.sort(signature, signatureComparator);
         List certsList = request.getCertificates();
         // Certificates given inline take precedence; otherwise they come from the array resource
         // named in the request.
         if (certsList == null) {
            certsList = FontResourcesParserCompat.readCerts(resources, request.getCertificatesArrayResId());
         }
         int i2 = 0;
         // Looks for a certificate set that equals the provider's signatures.
         matching:
         while (true) {
            if (i2 >= certsList.size()) {
               info = null;
               break;
            }
            // Each set is copied before sorting, so the request's lists are left unchanged.
            List certs = new ArrayList((Collection) certsList.get(i2));
            Collections.sort(certs, signatureComparator);
            // Sets differing in size cannot match and are skipped; equal-size sets must agree on
            // every sorted entry.
            if (signature.size() == certs.size()) {
               int i4 = 0;
               while (true) {
                  if (i4 >= signature.size()) {
                     // Leaving through the label keeps info non-null, marking a match; running out
                     // of sets sets it null.
                     break matching;
                  }
                  if (!Arrays.equals((byte[]) signature.get(i4), (byte[]) certs.get(i4))) {
                     break;
                  }
                  i4++;
               }
            }
            i2++;
         }
         if (info == null) {
            // 1 is FontFamilyResult's wrong-certificates status; no fonts are returned.
            return new FontFamilyResult(1, null);
         }
         String authority = info.authority;
         ArrayList<FontInfo> fontInfos = new ArrayList<FontInfo>();
         Uri uriWithoutFile = new Uri.Builder().scheme("content").authority(authority).build();
         Uri uriWithFile = new Uri.Builder().scheme("content").authority(authority).appendPath("file").build();
         ContentProviderClient providerClient;
         if (Build.VERSION.SDK_INT < 24) {
            providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uriWithoutFile);
         } else {
            providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uriWithoutFile);
         }
         Cursor cursor = null;
         try {
            // Only these columns are requested; any that the provider does not return read as
            // index -1 and get defaults below.
            String[] projection = {"_id", "file_id", "font_ttc_index", "font_variation_settings", "font_weight", "font_italic", "result_code"};
            String query = request.getQuery();
            String[] args = {query};
            switch (Build.VERSION.SDK_INT < 24 ? 0 : 1) {
               case 0:
                  if (providerClient == null) break;
                  try {
                     cursor = providerClient.query(uriWithoutFile, projection, "query = ?", args, null, null);
                  } catch (RemoteException e) {
                     Log.w("FontsProvider", "Unable to query the content provider", e);
                  }
                  break;
               default:
                  if (providerClient == null) break;
                  try {
                     cursor = providerClient.query(uriWithoutFile, projection, "query = ?", args, null, null);
                  } catch (RemoteException e) {
                     Log.w("FontsProvider", "Unable to query the content provider", e);
                  }
                  break;
            }
            // A null or empty cursor leaves the list empty, so the result is status 0 with zero
            // fonts.
            if (cursor != null && cursor.getCount() > 0) {
               int resultCodeColumnIndex = cursor.getColumnIndex("result_code");
               fontInfos = new ArrayList<FontInfo>();
               int idColumnIndex = cursor.getColumnIndex("_id");
               int fileIdColumnIndex = cursor.getColumnIndex("file_id");
               int ttcIndexColumnIndex = cursor.getColumnIndex("font_ttc_index");
               int weightColumnIndex = cursor.getColumnIndex("font_weight");
               int italicColumnIndex = cursor.getColumnIndex("font_italic");
               while (cursor.moveToNext()) {
                  // Missing columns default to result code 0, TTC index 0, weight 400 and not
                  // italic.
                  int resultCode = resultCodeColumnIndex != -1 ? cursor.getInt(resultCodeColumnIndex) : 0;
                  int ttcIndex = ttcIndexColumnIndex != -1 ? cursor.getInt(ttcIndexColumnIndex) : 0;
                  Uri fontUri = fileIdColumnIndex == -1 ? ContentUris.withAppendedId(uriWithoutFile, cursor.getLong(idColumnIndex)) : ContentUris.withAppendedId(uriWithFile, cursor.getLong(fileIdColumnIndex));
                  int weight = weightColumnIndex != -1 ? cursor.getInt(weightColumnIndex) : 400;
                  boolean italic = italicColumnIndex != -1 && cursor.getInt(italicColumnIndex) == 1;
                  fontInfos.add(new FontInfo(fontUri, ttcIndex, weight, italic, resultCode));
               }
            }
         } finally {
            // The cursor and the provider client are released even when the query throws.
            if (cursor != null) {
               cursor.close();
            }
            if (providerClient != null) {
               providerClient.release();
            }
         }
         // The ArrayList is converted to the FontInfo array that FontFamilyResult holds.
         FontInfo[] fonts = fontInfos.toArray(new FontInfo[0]);
         return new FontFamilyResult(0, fonts);
      }
      // Reached when the authority resolves to a provider from a different package than the one
      // requested.
      throw new PackageManager.NameNotFoundException("Found content provider " + providerAuthority + ", but package was not " + providerPackage);
   }

   /**
    * Returns the single SavedStateHandlesVM held in the owner's ViewModelStore, creating it on
    * first request with a factory that ignores the extras.
    */
   public static final SavedStateHandlesVM getSavedStateHandlesVM(ViewModelStoreOwner viewModelStoreOwner) {
      // SavedStateHandleSupport's factory (ViewUtils kind 9): it makes the SavedStateHandlesVM.
      ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
         @Override
         public <T extends androidx.lifecycle.ViewModel> T create(Class<T> modelClass) {
            return (T) new SavedStateHandlesVM();
         }
      };
      CreationExtras extras;
      // Owners that expose default creation extras pass them on; others get the empty extras.
      if (viewModelStoreOwner instanceof HasDefaultViewModelProviderFactory) {
         extras = ((HasDefaultViewModelProviderFactory) viewModelStoreOwner).getDefaultViewModelCreationExtras();
      } else {
         extras = CreationExtras.Empty.INSTANCE;
      }

      final ViewModelStore store = viewModelStoreOwner.getViewModelStore();
      ViewModelProvider provider = new ViewModelProvider(store, factory, extras);

      // The fixed key makes every call on the same store return the same instance.
      return (SavedStateHandlesVM) provider.get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM.class);
   }

   /**
    * Registers the SavedStateHandlesProvider and its lifecycle attacher once per registry; it must
    * be called while the lifecycle is INITIALIZED or CREATED, otherwise an error is reported and
    * nothing is registered.
    */
   public static final void ensureSavedStateHandles(SavedStateRegistryOwner defaultViewModelProviderFactory) {
      Lifecycle.State lifecycleState = defaultViewModelProviderFactory.getLifecycle().getCurrentState();
      if (lifecycleState != Lifecycle.State.INITIALIZED && lifecycleState != Lifecycle.State.CREATED) {
         ArgumentChecker.reportError("Failed requirement.");
         return;
      }

      // Looks for a provider already registered under the SavedStateHandlesProvider key.
      SavedStateRegistry registry = defaultViewModelProviderFactory.getSavedStateRegistry();
      // The registry's provider map is private: the public getter does the same key lookup.
      SavedStateRegistry.SavedStateProvider savedStateProvider = registry.getSavedStateProvider("androidx.lifecycle.internal.SavedStateHandlesProvider");

      // Registers a provider when none exists yet.
      if (savedStateProvider == null) {
         // The owner is cast to ViewModelStoreOwner, so a registry owner that is not also a store
         // owner throws ClassCastException here.
         final SavedStateHandlesProvider provider = new SavedStateHandlesProvider(defaultViewModelProviderFactory.getSavedStateRegistry(), (ViewModelStoreOwner) defaultViewModelProviderFactory);
         defaultViewModelProviderFactory.getSavedStateRegistry().registerSavedStateProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", provider);
         // Registration happens before the observer is added, so the attacher finds the provider
         // already in the registry when the lifecycle moves on.
         defaultViewModelProviderFactory.getLifecycle().addObserver(new SavedStateHandleAttacher(provider));
      }
   }
}
