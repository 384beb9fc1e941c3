/*
 * Immutable wrapper around one decoder kind.
 */
package com.veldevan.decoder.bean;

/**
 * Which decoder turns the stream into pictures.
 */
public class DecoderType {

    /**
     * DECODER_LOCAL_VIDEO and DECODER_LOCAL_PHOTO select the local decoder in
     * DefaultVideoDecoderCreator.
     */
    public enum Type {
        DECODER_HARD,
        DECODER_SOFT,
        DECODER_LOCAL_VIDEO,
        DECODER_LOCAL_PHOTO,
        DECODER_NULL
    }

    public final Type type;

    public DecoderType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // This prints as, for example, DecoderType{DECODER_HARD}.
        return "DecoderType{" + type + '}';
    }
}
