/*
 * Maps a decoder type to a frame decoder implementation.
 */
package com.veldevan.decoder;

import com.veldevan.decoder.bean.DecoderType;

/**
 * Local files are decoded by the local decoder; streams by MediaCodec, which for the soft type
 * picks a software codec.
 */
public class DefaultVideoDecoderCreator implements IVideoFrameDecoderCreator {

    @Override
    public VideoFrameDecoder create(DecoderType.Type type) {
        // Only the two local types get the local decoder. DECODER_HARD, DECODER_SOFT and
        // DECODER_NULL all get VideoFrameDecoderHard.
        if (type == DecoderType.Type.DECODER_LOCAL_VIDEO || type == DecoderType.Type.DECODER_LOCAL_PHOTO) {
            return new VideoFrameDecoderLocal();
        }
        return new VideoFrameDecoderHard();
    }
}
