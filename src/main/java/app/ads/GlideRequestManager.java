package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode manager, Context context) {
        super(glide, lifecycle, manager, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Builders get this manager's glide and context, so every builder from here is a GlideRequestBuilder
        // and the casts in asDrawable and asBitmap hold.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * Returns a request builder that loads a {@link Drawable}.
     */
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) as(Drawable.class);
    }

    @SuppressWarnings("unchecked,rawTypes")
    @Override
    public void setRequestOptions(RequestOptions options) {
        if (!(options instanceof GlideRequestOptions)) {
            // Wrapped in a new GlideRequestOptions before being stored, so later casts of stored
            // options to that type hold.
            super.setRequestOptions(new GlideRequestOptions().apply(options));
            return;
        }
        super.setRequestOptions(options);
    }
}
