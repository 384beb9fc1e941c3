/*
 * Checked exception, carrying a message, raised when an archive's format cannot be read.
 */
package com.fentaria.rn;

/**
 * The archive's format is not one that can be read.
 */
public class FormatException extends ArchiveException {
   public static final long serialVersionUID = 1L;

   public FormatException(String message) {
      super(message);
   }
}
