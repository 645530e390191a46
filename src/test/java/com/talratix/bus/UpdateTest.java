/*
 * Exercises the update flow against the ServerRule backend, which offers version 2.1.0. A check
 * started from Settings shows an UpdateDialog. Confirming starts DownloadService with the package
 * URL and size, and the service downloads the file, updates notification 101 and launches the
 * installer. A failed download shows an error toast, and a start with no intent is ignored.
 * Ignoring the version stores it, so the next check reports that the app is up to date.
 */
package com.talratix.bus;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talratix.bus.widget.UpdateDialog;
import com.talratix.http.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The check is asynchronous, so callers wait for its dialog or toast.
     */
    private SettingsActivity checkFromSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_check_update).performClick();
        return settings;
    }

    @Test
    public void newVersionDownloadsWithProgressAndAsksToInstall() throws Exception {
        checkFromSettings();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_confirm).performClick();
        // Confirming dismisses the dialog and starts the download service with the URL in the
        // updateUrl extra.
        assertFalse(dialog.isShowing());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(start.getStringExtra("updateUrl").endsWith("/files/ytcx-2.1.0.apk"));

        // The service is only created here. Its command is started by hand on the next line.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        // Called directly, so the main looper does not run the download thread's progress before the first read.
        service.onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification has no percentage yet. The last one reads 100%.
        Notification first = shadowOf(nm).getNotification(101);
        assertEquals("下载中...", shadowOf(first).getContentTitle());
        // The service stops itself once the download ends, after which the installer intent has
        // been started.
        ServerRule.await(() -> shadowOf(service).isStoppedBySelf());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(service.getFilesDir(), "TalratixBus/TalratixBus.apk");
        // The saved file must be exactly the totalSize passed to the service.
        assertEquals(start.getLongExtra("totalSize", 0), apk.length());
        assertEquals("下载中...100%", shadowOf(shadowOf(nm).getNotification(101)).getContentTitle());
    }

    @Test
    public void missingPackageShowsErrorAndRestartWithoutIntentIsIgnored() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A sticky service restarted by the system gets no intent.
        service.onStartCommand(null, 0, 1);
        // Start id 2 points at a package the server lacks. The error toast is read through
        // Toasts.latest, and no installer may start.
        service.onStartCommand(new Intent().putExtra("updateUrl", server.server().baseUrl() + "/files/none.apk"), 0, 2);
        ServerRule.await(() -> "下载更新出错".equals(Toasts.latest()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ignoredVersionIsNotOfferedAgain() throws Exception {
        checkFromSettings();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ignore).performClick();
        // The ignored version is stored under ignore_version in the "ignore" preferences.
        assertEquals("2.1.0", RuntimeEnvironment.getApplication().getSharedPreferences("ignore", 0).getString("ignore_version", null));
        // Clearing the dialog record makes a null latest dialog prove that the second check showed
        // none.
        ShadowDialog.reset();
        checkFromSettings();
        ServerRule.await(() -> "当前已是最新版本".equals(Toasts.latest()));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
