/*
 * Supplies Glide with `InputStream` data for string models by handing each model string to a
 * `DecryptDataFetcher`. The nested factory builds a new loader whenever Glide asks for one, and
 * `teardown` has nothing to release.
 */
package com.veldevan.rn.core.uikit.glideext;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.fentaria.rn.DecryptDataFetcher;

import java.io.InputStream;

public class DecryptModelLoader implements ModelLoader<String, InputStream> {
    public static final String TAG = "DecryptModelLoader";

    @Override
    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
        // The cache key is the raw model string, so two requests with equal strings share the same
        // cache entry.
        return new LoadData<>(new ObjectKey(model), new DecryptDataFetcher(model));
    }

    @Override
    public boolean handles(String model) {
        // Accepts every string, so no string model is ever filtered out by this loader.
        return true;
    }

    public static final class DecryptModelLoaderFactory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory
                                                              multiFactory) {
            return new DecryptModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
