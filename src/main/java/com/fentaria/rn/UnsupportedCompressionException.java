/*
 * FormatException for a file compressed with an unsupported algorithm, with either a generic
 * message or one that names the algorithm.
 */
package com.fentaria.rn;

public class UnsupportedCompressionException extends FormatException {
   public static final long serialVersionUID = 1L;

   public UnsupportedCompressionException() {
      super("this file uses an unsupported compression algorithm.");
   }

   public UnsupportedCompressionException(String algorithm) {
      // For the name "xz" the message ends "algorithm: xz."; a null name shows as the text null.
      super("this file uses an unsupported compression algorithm: "
            + algorithm + ".");
   }
}
