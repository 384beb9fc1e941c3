/*
 * FormatException carrying a fixed message for input whose format is not recognized.
 */
package com.fentaria.rn;

public class UnrecognizedFormatException extends FormatException {
   public static final long serialVersionUID = 1L;

   public UnrecognizedFormatException() {
      super("this is not a recognized format.");
   }
}
