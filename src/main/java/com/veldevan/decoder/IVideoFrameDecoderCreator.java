/*
 * Factory interface that turns a DecoderType.Type into a VideoFrameDecoder.
 */
package com.veldevan.decoder;

import com.veldevan.decoder.bean.DecoderType;

/**
 * Makes the frame decoder of a decoder type.
 */
public interface IVideoFrameDecoderCreator {
    VideoFrameDecoder create(DecoderType.Type type);
}
