/*
 * Abstract filter stream: writes go to the wrapped stream as FilterOutputStream does, and each
 * subclass decides how toInputStream returns those bytes for reading.
 */
package com.fentaria.rn;

import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An output stream whose written bytes can be read back as an input stream.
 */
public abstract class ConvertibleOutputStream extends FilterOutputStream {
    public ConvertibleOutputStream(OutputStream out) {
        super(out);
    }

    public abstract InputStream toInputStream();
}
