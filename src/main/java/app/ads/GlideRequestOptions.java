/*
 * Request options whose chainable setters return this subclass, so option chains keep one concrete
 * type without a cast at each call. Every method here delegates to RequestOptions and casts the
 * result back. GlideRequestManager.setRequestOptions relies on this class: options of any other
 * class are first copied into a new instance through apply before being stored.
 */
package app.ads;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * The casts in this class assume the superclass returns this instance or a copy of it; a copy
     * made through clone keeps the runtime class, so the cast holds for it too.
     */
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy setting) {
        return (GlideRequestOptions) super.downsample(setting);
    }

    /**
     * Width and height become fixed target dimensions, e.g. override(100, 50) asks for a 100 by 50
     * target.
     */
    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public GlideRequestOptions placeholder(int index) {
        return (GlideRequestOptions) super.placeholder(index);
    }

    @Override
    public GlideRequestOptions priority(Priority level) {
        return (GlideRequestOptions) super.priority(level);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean v) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(v);
    }

    /**
     * Single-transformation form; the varargs overload below takes several at once.
     */
    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transform) {
        return (GlideRequestOptions) super.transform(transform);
    }

    @Override
    @SafeVarargs
    public final GlideRequestOptions transform(Transformation<Bitmap>... transforms) {
        return (GlideRequestOptions) super.transform(transforms);
    }

    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestOptions apply(BaseRequestOptions<?> other) {
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }
}
