/*
 * Configures Glide for the whole app through the GlideModule hooks. Every request decodes to
 * ARGB_8888 by default, and the disk cache is a size-bounded LRU store under the app's temporary
 * image directory; registerComponents adds nothing.
 */
package com.talratix.bus.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.talratix.bus.BusApplication;

public class GlideCache implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));

        String imagePathExternal = BusApplication.getTmpImagePath() + "/GlideCache";
        // The cap is in bytes, so 100000000 is about 100 MB; past it the LRU cache evicts its
        // least recently used entries.
        int diskCacheSize = 100000000;
        builder.setDiskCache(new DiskLruCacheFactory(imagePathExternal, diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
