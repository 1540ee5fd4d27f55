/*
 * Closeable pairing a BufferedSource with a length. kind decides which concrete okio type getBody
 * casts the source to, and close() shuts that body while ignoring errors.
 */
package unnamed;

import java.io.Closeable;

import okhttp3.internal.Util;
import okio.BufferedSource;

public final class TaggedResource implements Closeable {
   public final byte kind;
   public final long length;
   public final BufferedSource source;

   public TaggedResource(long length, BufferedSource source, byte kind) {
      this.kind = kind;
      this.length = length;
      this.source = source;
   }

   @Override
   public final void close() {
      // Util.closeQuietly swallows any exception from closing the source.
      Util.closeQuietly(getBody());
   }

   public final long getLength() {
      switch (this.kind){
         // Both kinds return the same stored length.
         case 0: return this.length;
         default: return this.length;
      }
   }

   public final BufferedSource getBody() {
      switch (this.kind){
         // With kind 0 the source must be a RealBufferedSource, and otherwise an okio Buffer. A
         // source of any other type throws a ClassCastException here and in close().
         case 0:  return (okio.RealBufferedSource)this.source;
         default:  return (okio.Buffer)this.source;
      }
   }

}
