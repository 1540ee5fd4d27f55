/*
 * Runs ResultLoader.load with the stored arguments when invoked as a Callable. The mode byte
 * decides how failures are handled: mode 0 lets any exception leave call(), and every other mode
 * turns it into a LoadResult with code -3, so the caller always receives a result.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ChessDatabaseLoader implements Callable {
   public final byte mode;
   public final String filename;
   public final Context context;
   public final PgnDataFile uri;
   public final int progressCallback;

   public ChessDatabaseLoader(String filename, Context context, PgnDataFile uri, int progressCallback, byte mode) {
      this.mode = mode;
      this.filename = filename;
      this.context = context;
      this.uri = uri;
      this.progressCallback = progressCallback;
   }

   @Override
   public final Object call() {
      byte currentMode = this.mode;
      int progress = this.progressCallback;
      PgnDataFile file = this.uri;
      Context appContext = this.context;
      String name = this.filename;

      switch(currentMode) {
      case 0:
         return ResultLoader.load(name, appContext, file, progress);
      // Covers every nonzero mode, including negative byte values. Throwable is caught, so errors
      // as well as exceptions end here.
      default:
         LoadResult result;
         try {
            result = ResultLoader.load(name, appContext, file, progress);
         } catch (Throwable error) {
            // any failure is reported as result code -3
            result = new LoadResult(-3);
         }

         return result;
      }
   }
}
