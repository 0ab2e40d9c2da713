package app.ads;

/**
 * Each override calls the parent and casts the result so chained calls keep this type. The cast
 * holds only while the parent returns this instance; otherwise it throws ClassCastException.
 */
public final class GlideRequestOptions extends d.b.a.v.f implements Cloneable {

    @Override
    public d.b.a.v.a_2 a() {
        return (GlideRequestOptions) super.a();
    }

    @Override
    public d.b.a.v.a_2 b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public d.b.a.v.a_2 clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public d.b.a.v.a_2 d() {
        // Sets u directly and returns this without calling the parent.
        u = true;
        return this;
    }

    @Override
    public d.b.a.v.a_2 e() {
        return (GlideRequestOptions) super.e();
    }

    @Override
    public d.b.a.v.a_2 f() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    public d.b.a.v.a_2 i() {
        return (GlideRequestOptions) super.i();
    }

    @Override
    public d.b.a.v.a_2 a(Class resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.o.k strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.q.c.l setting) {
        return (GlideRequestOptions) super.a(setting);
    }

    @Override
    public d.b.a.v.a_2 a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    public d.b.a.v.a_2 a(int index) {
        return (GlideRequestOptions) super.a(index);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.i level) {
        return (GlideRequestOptions) super.a(level);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.h option, Object value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.f key) {
        return (GlideRequestOptions) super.a(key);
    }

    @Override
    public d.b.a.v.a_2 a(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    @Override
    public d.b.a.v.a_2 a(boolean v) {
        return (GlideRequestOptions) super.a(v);
    }

    @Override
    public d.b.a.v.a_2 a(d.b.a.r.m transform) {
        // The single-transform form delegates to the two-argument form with true.
        return (GlideRequestOptions) a(transform, true);
    }

    @Override
    @SafeVarargs
    public final d.b.a.v.a_2 a(d.b.a.r.m... transforms) {
        return (GlideRequestOptions) super.a(transforms);
    }

    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestOptions a(d.b.a.v.a_2<?> other) {
        return (GlideRequestOptions) super.a(other);
    }

    @Override
    public GlideRequestOptions b(boolean skip) {
        return (GlideRequestOptions) super.b(skip);
    }
}
