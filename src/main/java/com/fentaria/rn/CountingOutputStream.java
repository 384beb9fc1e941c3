/*
 * Passes every write straight to the wrapped stream and adds the number of bytes to a running
 * total, which getCount returns.
 */
package com.fentaria.rn;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
   public long count = 0;

   /**
    * Constructs a new {@link CountingOutputStream}.
    *
    * @param out the OuputStream to write to
    */
   public CountingOutputStream(final OutputStream out) {
      super(out);
   }

   public void addCount(long numBytes) {
      if (numBytes != -1) {
         count += numBytes;
      }
   }

   /** {@inheritDoc} */
   @Override
   public void write(int datum) throws IOException {
      // The count is raised only after the wrapped write returns, so a write that throws leaves
      // the total unchanged.
      out.write(datum);
      addCount(1);
   }

   /**
    * The count of bytes that have passed.
    * 
    * @return the count of bytes
    */
   public long getCount() {
      return count;
   }

   @Override
   public void write(byte[] bytes) throws IOException {
      // Delegates so the bytes are counted once, in the three-argument write.
      write(bytes, 0, bytes.length);
   }


   @Override
   public void write(byte[] bytes, int off, int len) throws IOException {
      // FilterOutputStream's default would send the bytes one by one through write(int).
      // Overriding writes the block in one call and counts len once.
      out.write(bytes, off, len);
      addCount(len);
   }
}
