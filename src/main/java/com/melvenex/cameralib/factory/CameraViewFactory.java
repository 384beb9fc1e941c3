package com.melvenex.cameralib.factory;

import android.content.res.Resources;

import com.melvenex.cameralib.R;

import java.util.Locale;

/**
 * Texts of the live view that depend on the camera model: the video qualities it offers and
 * their labels, and the loading progress. A quality is the level sent to the camera (1 = SD,
 * 2 = full HD, 3 = 2.5K on the model that has it); its position is its row in the quality
 * picker (level - 1).
 */
public class CameraViewFactory {

    /**
     * The model with a third, 2.5K quality.
     */
    private static final String MODEL_25K = "a1Ikkj5vsiK";

    private static int qualityCount(String model) {
        return MODEL_25K.equals(model) ? 3 : 2;
    }

    /**
     * The labels of the qualities the model offers, lowest first.
     */
    public static String[] getVideoQualityArray(Resources resources, String model) {
        if (MODEL_25K.equals(model)) {
            return new String[]{resources.getString(R.string.quality_sd), resources.getString(R.string.quality_fhd),
                    resources.getString(R.string.quality_25K)};
        }
        return new String[]{resources.getString(R.string.quality_sd), resources.getString(R.string.quality_fhd)};
    }

    /**
     * The picker row of a quality level, kept inside the rows the model has.
     */
    public static int qualityToPos(int quality, String model) {
        int pos = quality - 1;
        return Math.max(0, Math.min(qualityCount(model) - 1, pos));
    }

    /**
     * The quality level of a picked position (1-based, as the picker hands it on), kept inside the
     * levels the model has.
     */
    public static int posToQuality(int pos, String model) {
        return Math.max(1, Math.min(qualityCount(model), pos));
    }

    /**
     * The label of the quality level now playing.
     */
    public static String changeQualityText(int level, Resources resources, String model) {
        String[] labels = getVideoQualityArray(resources, model);
        return labels[qualityToPos(level, model)];
    }

    /**
     * The loading text for a progress percentage, e.g. "45%".
     */
    public static String getProgress(Resources resources, int progress) {
        return String.format(Locale.getDefault(), "%d%%", Math.max(0, Math.min(100, progress)));
    }
}
