/*
 * Base for archive writers. Subclasses build entries from files and implement opening and closing
 * entries, finishing the archive and the bulk write. This class counts the bytes written and maps
 * single-byte writes onto the bulk write, so subclasses need only report each chunk through
 * addCount.
 */
package com.fentaria.rn;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ArchiveOutputStream extends OutputStream {
   public static final int BYTE_MASK = 0xFF;
   /**
    * Scratch buffer reused by every call to write(int).
    */
   public final byte[] singleByteBuffer = new byte[1];

   public long count = 0;

   public abstract ArchiveEntry createEntry(File inputFile, String entryName);

   public abstract void putNextEntry(ArchiveEntry entry) throws IOException;

   public abstract void closeEntry() throws IOException;

   public abstract void finishArchive() throws IOException;

   /**
    * Default accepts every entry; subclasses override this to refuse entries whose data they
    * cannot write.
    */
   public boolean canWriteEntryData(final ArchiveEntry ae) {
      return true;
   }

   /**
    * Increments the counter of already written bytes.
    * Doesn't increment if the EOF has been hit (written == -1).
    *
    * @param written the number of bytes written
    */
   public void addCount(int written) {
      addCount((long) written);
   }

   /**
    * Increments the counter of already written bytes.
    * Doesn't increment if the EOF has been hit (written == -1).
    *
    * @param written the number of bytes written
    */
   public void addCount(final long written) {
      // A -1 is ignored so that a raw read result can be passed in unchecked.
      if (written != -1) {
         count += written;
      }
   }

   /**
    * Returns the current number of bytes written to this stream.
    * @return the number of written bytes
    * @deprecated this method may yield wrong results for large
    * archives, use #getBytesWritten instead
    */
   @Deprecated
   public int getCount() {
      return (int) count;
   }

   /**
    * Returns the current number of bytes written to this stream.
    * @return the number of written bytes
    */
   public long getBytesWritten() {
      return count;
   }

   @Override
   public void write(int b) throws IOException {
      // Only the low eight bits are kept, so 0x1FF is written as 0xFF, in line with OutputStream
      // ignoring the high 24 bits of its argument.
      singleByteBuffer[0] = (byte) (b & BYTE_MASK);
      // Routing through the bulk write lets the subclass count the byte in one place.
      write(singleByteBuffer, 0, 1);
   }
}
