/*
 * Glide model loader that accepts every String model and serves it through IMIDecryptDataFetcher,
 * using the string itself as the cache key.
 */
package com.veldevan.independent.glideext;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class IMIDecryptModelLoader implements ModelLoader<String, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String s, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(s), new IMIDecryptDataFetcher(s));
    }

    @Override
    public boolean handles(@NonNull String s) {
        // Returns true for every string, so once registered it claims all String models, plain
        // URLs and JSON alike.
        return true;
    }

    /**
     * Holds no state, so build returns a fresh loader each time and teardown has nothing to
     * release.
     */
    public static final class Factory implements ModelLoaderFactory<String, InputStream> {
        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new IMIDecryptModelLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
