/*
 * Message-only IOException subtype, so handlers that catch IOException also catch archive stream
 * faults.
 */
package com.fentaria.rn;

import java.io.IOException;

/**
 * A fault while reading or writing an archive stream.
 */
public class StreamException extends IOException {
   public static final long serialVersionUID = 1L;

   public StreamException(String message) {
      super(message);
   }
}
