/*
 * Drives the app through a first launch under Robolectric with native graphics, and for each
 * screen it reaches prints the visible view tree to standard output and writes a numbered PNG
 * under target/screens. run grants location permissions, starts LogoActivity from a launcher
 * intent, accepts the EULA dialog, waits for the splash to finish or show its skip button, then
 * starts MainActivity from the intent the splash launched and clicks through the tabs. settle and
 * waitFor advance the main looper while real time passes, so network replies and looper-posted
 * timers both get to run. The screens counter is the only shared state and orders the file names.
 */
package com.talratix.bus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/** The app as run.sh starts it (bus.server set): a user's first start, printed and drawn screen by screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppHost {

    /**
     * Incremented by each screen call before naming the file, so the first capture is 1-eula.png.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        // Granted before launch so the app's location checks find both permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
        // The EULA is expected to be the latest dialog right after setup; if none was shown this
        // is null and the next line throws.
        Dialog eula = ShadowDialog.getLatestDialog();
        screen("eula", eula.getWindow().getDecorView());
        eula.findViewById(R.id.eula_agree).performClick();

        // The splash shows its advert with a skip button, or goes straight on when there is none.
        waitFor(() -> logo.isFinishing() || find(logo.getWindow().getDecorView(), "跳过") != null ? true : null);
        screen("splash", logo.getWindow().getDecorView());
        View skip = find(logo.getWindow().getDecorView(), "跳过");
        if (skip != null) {
            skip.performClick();
        }
        // Whichever path the splash took, it is expected to have started the main screen;
        // replaying that intent gives MainActivity the same extras.
        Intent main = shadowOf(logo).getNextStartedActivity();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        // Each tab, then back to the first, which asks for its notices again (the pop-up advert follows a seen notice).
        for (int i = 0; i <= tabs.getTabCount(); i++) {
            tabs.getChildTabViewAt(i % tabs.getTabCount()).performClick();
            // Two seconds gives the tab's requests time to return and any dialog they open time to
            // appear before the capture.
            settle(2000);
            screen("tab-" + activity.tabHost.getCurrentTabTag(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can return one already dismissed on an earlier pass, hence the
            // isShowing check.
            if (dialog != null && dialog.isShowing()) {
                screen("dialog", dialog.getWindow().getDecorView());
                dialog.dismiss();
            }
        }
    }

    /** Lets the main looper, the network and the app's timers run for ms, the app's clock keeping pace. */
    private static void settle(long ms) throws InterruptedException {
        // Each 50 ms step sleeps in real time for network threads, then moves the main looper
        // clock by the same amount; ms is rounded up to a step, so 120 gives three steps, 150 ms.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        // At most 300 tries with settle(100) between them, about 30 seconds of both real and
        // looper time, before the test fails.
        for (int i = 0; i < 300; i++) {
            T t = what.get();
            if (t != null) {
                return t;
            }
            settle(100);
        }
        throw new AssertionError("not reached");
    }

    /**
     * Depth-first, returning the first TextView (Buttons included, being subclasses) whose text
     * starts with the prefix, or null; hidden views are searched too.
     */
    private static View find(View view, String textPrefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(textPrefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textPrefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void screen(String name, View root) throws Exception {
        // Runs pending main-looper tasks so the printed tree and the drawing show the latest
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        String file = "target/screens/" + (++screens) + "-" + name + ".png";
        System.out.println("== " + file);
        print(root, "");
        // Sizes are clamped to 1 because createBitmap rejects zero, which a view that was never
        // laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // getResourceEntryName throws for an id with no resource entry; the catch then leaves
            // id empty.
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            // an id set in code
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
