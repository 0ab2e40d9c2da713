/*
 * Configures Glide when it first starts. It registers a loader so FileItem models decode to
 * Bitmaps and turns off manifest module parsing, so only this module applies. It excludes no
 * modules and supplies a factory so that every request manager Glide creates is a
 * GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import app.ads.GlideRequestManager;
import app.filebrowser.FileItem;
import app.filebrowser.FileModelLoaderFactory;

/**
 * The module Glide looks up by this name at its first use (what Glide's annotation processor would
 * generate for the app). Glide.with(...) hands out GlideRequestManager, and file-browser items
 * load their thumbnails through FileModelLoaderFactory.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * The context is not kept; registerComponents receives its own.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places this loader after any existing loaders for the same model and resource
        // types.
        registry.append(FileItem.class, Bitmap.class, new FileModelLoaderFactory(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
