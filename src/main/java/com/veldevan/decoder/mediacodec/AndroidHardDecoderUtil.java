/*
 * Scans the regular MediaCodec list for decoders of a MIME type. It reports the chosen codec's
 * name, the type as the device spells it, and whether it counts as hardware.
 */
package com.veldevan.decoder.mediacodec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

/**
 * Picks the device's decoder for a video type (for example "video/avc"), preferring hardware
 * codecs.
 */
public class AndroidHardDecoderUtil {

    public static class DecoderProperties {
        public final String codecName;
        public final String mimeType;
        /**
         * This flag is set from the codec name, not from a platform flag.
         */
        public final boolean hardware;

        public DecoderProperties(String codecName, String mimeType, boolean hardware) {
            this.codecName = codecName;
            this.mimeType = mimeType;
            this.hardware = hardware;
        }

        @Override
        public String toString() {
            return "DecoderProperties{" + codecName + ", " + mimeType + ", hardware=" + hardware + '}';
        }
    }

    /**
     * The first hardware decoder of mimeType, else the first software one; null when the device
     * has none.
     */
    public static DecoderProperties findAVCDecoder(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) return null;
        DecoderProperties software = null;
        MediaCodecInfo[] infos;
        try {
            // REGULAR_CODECS lists the codecs for regular buffer-to-buffer use. A failure building
            // the list gives null.
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (Exception e) {
            return null;
        }
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) continue;
                String name = info.getName();
                // Names from the platform software families, or names containing .sw., count as
                // software. For example, if a name starting with OMX.google. is listed before a
                // vendor decoder, the vendor one is returned with hardware set to true.
                boolean sw = name.startsWith("OMX.google.") || name.startsWith("c2.android.") || name.contains(".sw.");
                if (!sw) {
                    return new DecoderProperties(name, type, true);
                }
                // Only the first software match is kept, and it is returned only when the whole
                // list holds no hardware match.
                if (software == null) {
                    software = new DecoderProperties(name, type, false);
                }
            }
        }
        return software;
    }
}
