package app.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class GlideRequestManager extends d.b.a.m {

    public GlideRequestManager(d.b.a.c_2 glide, d.b.a.s.h lifecycle, d.b.a.s.m manager, Context context) {
        super(glide, lifecycle, manager, context);
    }

    @Override
    public d.b.a.l a(Class resourceClass) {
        // Builders get this manager's a and b, so every builder from here is a GlideRequestBuilder
        // and the casts in asDrawable and b() hold.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public d.b.a.l b() {
        return (GlideRequestBuilder) super.b();
    }

    /**
     * Returns a request builder that loads a {@link Drawable}.
     */
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) a(Drawable.class);
    }

    @SuppressWarnings("unchecked,rawTypes")
    @Override
    public void a(d.b.a.v.f options) {
        if (!(options instanceof GlideRequestOptions)) {
            // Wrapped in a new GlideRequestOptions before being stored, so later casts of stored
            // options to that type hold.
            super.a(new GlideRequestOptions().a(options));
            return;
        }
        super.a(options);
    }
}
