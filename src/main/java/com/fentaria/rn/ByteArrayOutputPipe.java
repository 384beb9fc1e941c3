/*
 * Collects everything written into an in-memory byte buffer, then hands back those bytes as a new
 * input stream that can be read after writing ends.
 */
package com.fentaria.rn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ByteArrayOutputPipe extends ConvertibleOutputStream {
    public ByteArrayOutputPipe() {
        super(new ByteArrayOutputStream());
    }

    @Override
    public InputStream toInputStream() {
        // toByteArray copies the buffer at call time, so bytes written after this call are not
        // visible through the returned stream.
        return new ByteArrayInputStream(((ByteArrayOutputStream) out).toByteArray());
    }
}
