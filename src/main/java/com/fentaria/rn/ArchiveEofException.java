/*
 * Exception subclass of StreamException whose message is always the fixed text unexpected EOF.
 */
package com.fentaria.rn;

public class ArchiveEofException extends StreamException  {

    public static final long SERIAL_VERSION = 1L;

    public ArchiveEofException() {
        super("unexpected EOF");
    }
}
