/*
 * Base for archive readers that step through entries with nextEntry and keep a running count of
 * bytes consumed. Subclasses implement the bulk read(byte[], int, int) and report each chunk
 * through addCount. The single-byte read is built on that bulk read. rollbackCount lowers the
 * count when bytes are pushed back, so getBytesRead stays equal to the bytes actually consumed.
 */
package com.fentaria.rn;

import java.io.IOException;
import java.io.InputStream;

public abstract class ArchiveInputStream extends InputStream {
   public static final int BYTE_MASK = 0xFF;
   /**
    * Scratch buffer shared by every call to read(), so single-byte reads allocate nothing.
    */
   public final byte[] singleByteBuffer = new byte[1];

   public abstract ArchiveEntry nextEntry() throws IOException;

   public long count = 0;

   /**
    * Increments the counter of already read bytes.
    * Doesn't increment if the EOF has been hit (read == -1)
    *
    * @param read
    *            the number of bytes read
    */
   public void addCount(int read) {
      addCount((long) read);
   }

   /**
    * Increments the counter of already read bytes.
    * Doesn't increment if the EOF has been hit (read == -1)
    *
    * @param read
    *            the number of bytes read
    */
   public void addCount(final long read) {
      // -1 is the end-of-stream result of a read, so a subclass can pass a read's raw return value
      // straight in without checking it first.
      if (read != -1) {
         count += read;
      }
   }

   /**
    * Decrements the counter of already read bytes.
    *
    * @param pushedBack the number of bytes pushed back.
    */
   public void rollbackCount(final long pushedBack) {
      count -= pushedBack;
   }

   /**
    * Returns the current number of bytes read from this stream.
    * @return the number of read bytes
    * @deprecated this method may yield wrong results for large
    * archives, use #getBytesRead instead
    */
   @Deprecated
   public int getCount() {
      return (int) count;
   }

   /**
    * Returns the current number of bytes read from this stream.
    * @return the number of read bytes
    */
   public long getBytesRead() {
      return count;
   }


   /**
    * Default accepts every entry; subclasses override this to refuse entries whose data they
    * cannot read.
    */
   public boolean canReadEntryData(final ArchiveEntry ae) {
      return true;
   }

   /**
    * Reads a single byte from the stream
    * @throws IOException if an I/O error has occurred
    */
   @Override
   public int read() throws IOException {
      // Going through the bulk read means subclasses only have to implement the array form.
      int num = read(singleByteBuffer, 0, 1);
      // Masking turns a signed byte such as (byte) 0xFF, which is -1, into 255, so data bytes come
      // back as 0 to 255 and only end of stream returns -1.
      return num == -1 ? -1 : singleByteBuffer[0] & 0xff;
   }
}
