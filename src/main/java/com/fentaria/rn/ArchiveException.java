/*
 * Checked exception for archive failures; the two-argument constructor keeps the passed exception
 * as its cause through initCause.
 */
package com.fentaria.rn;

public class ArchiveException extends Exception {
   public static final long serialVersionUID = 2772690708123267100L;

   public ArchiveException(String message) {
      super(message);
   }

   public ArchiveException(String message, Exception e) {
      super(message);
      initCause(e);
   }
}
