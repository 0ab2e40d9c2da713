/*
 * Glide request builder whose chainable setters return this subclass instead of the base
 * RequestBuilder, so calls chain without a cast at each step. Most overrides delegate to the
 * superclass and cast its result, and a few add shortcuts built on the same calls, such as a
 * square override size. GlideRequestManager.as builds these, passing its own Glide, context and
 * itself, and its asDrawable and asBitmap cast to this type.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Hands back this builder itself, not the value super.addListener returns, so the result is
     * already typed as this class.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        super.addListener(listener);
        return this;
    }

    /**
     * Sets a square size for the override dimensions.
     * @param size The dimensions for both the width and height.
     */
    public GlideRequestBuilder<TranscodeType> setSquareSize(int size) {
        // Both dimensions get the same value: setSquareSize(200) becomes override(200, 200), which
        // goes through this class's override and so keeps the subclass return type.
        return override(size, size);
    }

    /**
     * Each cast like this one relies on the superclass returning this builder or a copy of the
     * same runtime class; any other RequestBuilder would raise ClassCastException here.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy setting) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(setting);
    }

    /**
     * Like addListener, both load overloads drop the superclass result and return this same
     * instance.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object object) {
        super.load(object);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority level) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(level);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float value) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean value) {
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transform) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transform);
    }

    /**
     * Arguments pass straight to RequestBuilder; the transcode class fixes the resource type the
     * request produces, e.g. Drawable.class from asDrawable.
     */
    public GlideRequestBuilder(Glide glide,
                               RequestManager requestManager,
                               Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int index) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(index);
    }

    /**
     * Calls super.override directly, skipping this class's override; since that override only
     * casts, the effect matches override(width, height).
     */
    public GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key f) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(f);
    }

    /**
     * Same call as apply(options) under another name; options of any BaseRequestOptions subclass
     * are accepted.
     */
    public GlideRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Same effect as load(Object): the model is set on this builder and this builder is returned.
     */
    public GlideRequestBuilder<TranscodeType> loadObject(Object object) {
        super.load(object);
        return (GlideRequestBuilder<TranscodeType>) this;
    }

    /**
     * Applies the superclass center-crop transformation and returns the cast result; nothing here
     * touches transition settings.
     */
    public GlideRequestBuilder<TranscodeType> noCrossFade() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    /**
     * The cast holds because the copy keeps this runtime class, so chained calls on the clone stay
     * typed as this builder.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
