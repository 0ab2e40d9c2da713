package app.ads;

import android.content.Context;

/**
 * Casts parent results to this type so chained calls keep it; each cast assumes the parent returns
 * this same instance.
 */
public class GlideRequestBuilder<TranscodeType> extends d.b.a.l implements Cloneable {

    @Override
    public d.b.a.l a(d.b.a.v.e_2 listener) {
        // Returns this rather than the parent's result, so the chain keeps the subclass type.
        super.a(listener);
        return this;
    }

    /**
     * Sets a square size for the override dimensions.
     * @param size The dimensions for both the width and height.
     */
    public GlideRequestBuilder<TranscodeType> setSquareSize(int size) {
        // The same value for both dimensions, e.g. 200 gives 200 by 200.
        return (GlideRequestBuilder<TranscodeType>) a(size, size);
    }

    @Override
    public d.b.a.v.a_2 e() {
        return (GlideRequestBuilder) super.e();
    }

    @Override
    public d.b.a.v.a_2 f() {
        return (GlideRequestBuilder) super.f();
    }

    @Override
    public d.b.a.v.a_2 i() {
        return (GlideRequestBuilder) super.i();
    }

    @Override
    public d.b.a.l a_6(d.b.a.v.a_2 requestOptions) {
        return (GlideRequestBuilder) super.a_6(requestOptions);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.v.a_2 requestOptions) {
        // Routes to a_6, the same call applyOptions uses.
        return (GlideRequestBuilder) super.a_6(requestOptions);
    }

    @Override
    public d.b.a.v.a_2 b(boolean skip) {
        return (GlideRequestBuilder) super.b(skip);
    }

    @Override
    public d.b.a.v.a_2 a(Class resourceClass) {
        return (GlideRequestBuilder) super.a(resourceClass);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.o.k strategy) {
        return (GlideRequestBuilder) super.a(strategy);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.q.c.l setting) {
        return (GlideRequestBuilder) super.a(setting);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String string) {
        // Strings go through super.b, while loadObject and a(Object) use super.a.
        super.b(string);
        return this;
    }

    @Override
    public d.b.a.l a(Object object) {
        super.a(object);
        return this;
    }

    @Override
    public d.b.a.v.a_2 a(int width, int height) {
        return (GlideRequestBuilder) super.a(width, height);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.i level) {
        return (GlideRequestBuilder) super.a(level);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.h option, Object value) {
        return (GlideRequestBuilder) super.a(option, value);
    }

    @Override
    public d.b.a.v.a_2 a(float value) {
        return (GlideRequestBuilder) super.a(value);
    }

    @Override
    public d.b.a.v.a_2 a(boolean value) {
        return (GlideRequestBuilder) super.a(value);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.m transform) {
        // The single-transform form delegates to the two-argument form with true.
        return (GlideRequestBuilder) a(transform, true);
    }

    public GlideRequestBuilder(d.b.a.c_2 glide,
                               d.b.a.m requestManager,
                               Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(int index) {
        return (GlideRequestBuilder<TranscodeType>) super.a(index);
    }

    public GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(d.b.a.r.f f) {
        return (GlideRequestBuilder<TranscodeType>) super.a(f);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(d.b.a.r.o.k strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    public GlideRequestBuilder<TranscodeType> applyOptions(d.b.a.v.a_2<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.a_6(options);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object object) {
        super.a(object);
        return (GlideRequestBuilder<TranscodeType>) this;
    }

    public GlideRequestBuilder<TranscodeType> noCrossFade() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
