/*
 * Rates the hardware H.264 decoder without decoding any video. It looks the codec up, reads its
 * 1080p frame-rate capability, stores that as the last rate, and reports it together with the
 * seconds the lookup took.
 */
package com.veldevan.decoder.performance.duty;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.mediacodec.AndroidHardDecoderUtil;

/**
 * First link of the decoder test: the device's hardware H.264 decoder. Its frame rate is what the
 * platform reports it achieves (or at least supports) for 1080p; a rate under {@link #getLowFps()}
 * or no hardware decoder at all passes the request on to the next link.
 */
public class PerformanceHard extends Performance {
    /**
     * MIME, WIDTH and HEIGHT fix the test case to H.264 at 1920x1080.
     */
    public static final String MIME = "video/avc";
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;

    public PerformanceHard() {
        chainable = true;
    }

    @Override
    public int getLowFps() {
        return 15;
    }

    @Override
    public int handleRequest(PerformanceListener listener) {
        this.listener = listener;
        long start = System.currentTimeMillis();
        AndroidHardDecoderUtil.DecoderProperties properties = AndroidHardDecoderUtil.findAVCDecoder(MIME);
        float rate = 0;
        // findAVCDecoder may fall back to a software codec, so that case is treated like no
        // decoder at all: error code -1 and rate 0.
        if (properties == null || !properties.hardware) {
            setErrorCode(-1);
        } else {
            rate = frameRateOf(properties.codecName);
        }
        setLastOneLastFps(rate);
        // The elapsed time is passed in seconds, so 250 ms gives 0.25.
        onRequest((System.currentTimeMillis() - start) / 1000f, rate);
        return errorCode;
    }

    private static float frameRateOf(String codecName) {
        try {
            // The codec is looked up again by name and the first match returns, so a name missing
            // from the list yields 0.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.getName().equals(codecName)) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(MIME).getVideoCapabilities();
                if (caps == null) {
                    return 0;
                }
                // Measured achievable rates are preferred. When the device publishes none, the
                // supported upper bound for 1080p is used if that size is supported, otherwise 0.
                Range<Double> achievable = caps.getAchievableFrameRatesFor(WIDTH, HEIGHT);
                if (achievable != null) {
                    return achievable.getUpper().floatValue();
                }
                if (caps.isSizeSupported(WIDTH, HEIGHT)) {
                    return caps.getSupportedFrameRatesFor(WIDTH, HEIGHT).getUpper().floatValue();
                }
                return 0;
            }
        } catch (RuntimeException e) {
            // getCapabilitiesForType throws IllegalArgumentException when the codec lacks the MIME
            // type, and any such runtime failure reads as rate 0.
            return 0;
        }
        return 0;
    }

    @Override
    public String onAllow() {
        return DecoderType.Type.DECODER_HARD.name();
    }
}
