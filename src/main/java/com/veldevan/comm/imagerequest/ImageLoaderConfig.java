/*
 * Immutable settings built through its Builder: the engine kind and strategy are fixed when the
 * Builder is made, and the extra object stays null unless setObj is called.
 */
package com.veldevan.comm.imagerequest;

/**
 * Which engine ImageUtils uses and an object it may need (e.g. the device whose pictures it
 * reads).
 */
public class ImageLoaderConfig {

    private final LoaderEnum loaderEnum;
    private final IImageLoaderStrategy strategy;
    /**
     * Untyped; the strategy that reads it must cast it to what it expects.
     */
    private final Object obj;

    private ImageLoaderConfig(Builder builder) {
        this.loaderEnum = builder.loaderEnum;
        this.strategy = builder.strategy;
        this.obj = builder.obj;
    }

    public LoaderEnum getLoaderEnum() {
        return loaderEnum;
    }

    /**
     * ImageUtils.init hands this strategy the config and routes every request through it; null
     * means Glide.
     */
    public IImageLoaderStrategy getStrategy() {
        return strategy;
    }

    public Object getObj() {
        return obj;
    }

    public static class Builder {
        private final LoaderEnum loaderEnum;
        private final IImageLoaderStrategy strategy;
        private Object obj;

        public Builder(LoaderEnum loaderEnum, IImageLoaderStrategy strategy) {
            this.loaderEnum = loaderEnum;
            this.strategy = strategy;
        }

        public Builder setObj(Object obj) {
            this.obj = obj;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
