/*
 * Robolectric tests for several support pieces: ClearService removing temporary files older than
 * thirty days, AdvDialog showing its picture and running its click and close buttons, ImageService
 * giving a placeholder while a picture loads, and HttpService reporting a server error on the main
 * thread. Each test stands alone and uses the local server from ServerRule where it needs the
 * network.
 */
package com.talratix.bus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.talratix.ImageService.ImageService;
import com.talratix.bus.widget.AdvDialog;
import com.talratix.http.HttpService;
import com.talratix.http.HttpServiceHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class, instrumentedPackages = "com.umeng")
public class NewsServicesTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void clearServiceDeletesTemporaryFilesOlderThanThirtyDays() throws Exception {
        BusApplication app = BusApplication.getInstance();
        File oldImage = new File(BusApplication.getTmpImagePath(), "old.png");
        File newImage = new File(BusApplication.getTmpImagePath(), "new.png");
        File oldNews = new File(app.getTmpNewsPath(), "old.html");
        // createNewFile must succeed for all three, so none of them existed before the test.
        for (File f : new File[]{oldImage, newImage, oldNews}) {
            assertTrue(f.createNewFile());
        }
        // Thirty-one days are 31 * 86,400,000 = 2,678,400,000 ms, more than an int can hold
        // (2,147,483,647); the L suffix keeps the product long.
        long old = System.currentTimeMillis() - 31 * 86400000L;
        oldImage.setLastModified(old);
        oldNews.setLastModified(old);

        // Starts the service with flags 0 and start id 1; the deletion can finish after this call,
        // so the check polls.
        Robolectric.buildService(ClearService.class).create().startCommand(0, 1);
        ServerRule.await(() -> !oldImage.exists() && !oldNews.exists());
        // A file with the current modification time must survive.
        assertTrue(newImage.exists());
    }

    @Test
    public void advDialogShowsItsPictureAndRunsItsButtons() {
        Activity host = Robolectric.setupActivity(Activity.class);
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        boolean[] clicked = new boolean[1];
        // The lambda can't assign a local boolean, so it sets a one-element array that the test
        // reads afterwards.
        AdvDialog dialog = new AdvDialog(host, R.style.AdvDialog, picture, v -> clicked[0] = true, null);
        dialog.show();
        ImageView img = dialog.findViewById(R.id.adv_img);
        assertEquals(picture, ((BitmapDrawable) img.getDrawable()).getBitmap());
        img.performClick();
        assertTrue(clicked[0]);
        // The close button must dismiss the dialog.
        dialog.findViewById(R.id.adv_close_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real files: a path that names no file gives null
    public void imageServiceHandsOverTheIconWhileAnImageLoads() {
        Bitmap[] placeholder = new Bitmap[1];
        // The server has no file at this URL; the placeholder callback must already have run when
        // loadBitmap returns, because the check follows the call directly.
        new ImageService().loadBitmap(server.server().baseUrl() + "/files/none.png", null, false,
                ImageService.GET_IMAGE_TAP_NOT_LOAD, (view, bitmap, type) -> {
                    if (type == ImageService.IMG_TYPE_PLACEHOLDER) placeholder[0] = bitmap;
                });
        assertNotNull(placeholder[0]);
        assertNotNull(new ImageService().getNetBitmapByURL("https://img.news.example/files/news.png"));
    }

    @Test
    public void httpServiceReportsAServerErrorOnTheMainThread() throws Exception {
        Exception[] error = new Exception[1];
        // The handler asserts it runs on the main looper; an unknown service name makes the server
        // answer with an error.
        HttpService.getInstance().callService("Data/noSuchService/", new HashMap<>(), new HttpServiceHandler() {
            @Override
            public void onHttpServiceError(Exception e) {
                assertEquals(android.os.Looper.getMainLooper(), android.os.Looper.myLooper());
                error[0] = e;
            }
        }, 10);
        ServerRule.await(() -> error[0] != null);
        // The error must be HttpService.ServerException, not some other failure.
        assertTrue(error[0] instanceof HttpService.ServerException);
    }
}
