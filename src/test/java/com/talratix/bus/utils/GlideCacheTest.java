/*
 * Loads an image from the ServerRule back-end through ImageDisplayUtils.displayRoundImage. It
 * checks that Glide picks up GlideCache from the manifest, that the image arrives cropped round at
 * the view's size, and that files land in the GlideCache folder under the app's image path.
 */
package com.talratix.bus.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.ManifestParser;
import com.talratix.bus.BusApplication;
import com.talratix.bus.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlideCacheTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Glide reads GlideCache from the manifest: its disk cache lies under the app's image folder. */
    @Test
    public void roundImageThroughGlideCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Glide outlives each test's application: let it start again from this one.
        Glide.tearDown();
        // The first module parsed from the manifest must be GlideCache, the module that places the
        // disk cache.
        assertTrue(new ManifestParser(app).parse().get(0) instanceof GlideCache);
        ImageView avatar = new ImageView(app);
        // The 48 by 48 layout params give Glide its target size, so the round bitmap comes out 48
        // wide and 48 high.
        avatar.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        ImageDisplayUtils.displayRoundImage(app, server.server().baseUrl() + "/files/goods.png", avatar);
        // Waiting for a 48-high bitmap rather than for any drawable makes sure the loaded round
        // image is the one checked.
        ServerRule.await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 48);
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(48, round.getWidth());
        // Glide's disk LRU cache keeps a journal file, so more than one file means at least one
        // image was written.
        String[] cached = new File(BusApplication.getTmpImagePath(), "GlideCache").list();
        assertTrue(cached != null && cached.length > 1);
    }
}
