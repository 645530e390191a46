/*
 * Tests PhotoPickerActivity over a FakeMediaProvider seeded with four images whose added times run
 * from 0 to 3. The grid is expected newest first, with a camera cell at position 0 unless
 * SHOW_CAMERA is false, and with GIFs hidden unless SHOW_GIF is true. Helpers open the activity
 * through its lifecycle, click a child view of a grid cell and press done. Done must finish the
 * picker with RESULT_OK and the chosen paths in SELECTED_PHOTOS.
 */
package com.talratix.bus.photopicker;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talratix.bus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The picker over photos put into a fake media store: a.jpg (oldest), b.jpg, c.gif, d.jpg. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Where the store keeps each one. */
    private final String[] paths = new String[4];

    @Before
    public void setUp() {
        // Registers the fake provider under the MediaStore authority, so queries through the
        // content resolver reach these rows.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        String[] names = {"a.jpg", "b.jpg", "c.gif", "d.jpg"};
        for (int i = 0; i < names.length; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, names[i]);
            v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            // Only c.gif is typed image/gif; the first test's count of four cells, camera
            // included, shows it left out by default.
            v.put(MediaStore.Images.Media.MIME_TYPE, names[i].endsWith(".gif") ? "image/gif" : "image/jpeg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            // Added times 0 to 3 fix the order: a.jpg is oldest and d.jpg newest, so the grid
            // reads d, c, b, a before any filtering.
            ContentValues added = new ContentValues();
            added.put(MediaStore.Images.Media.DATE_ADDED, i);
            app.getContentResolver().update(uri, added, null, null);
            // The DATA column gives the file path the store chose. Expected results are built from
            // these paths, since the picker returns paths rather than names.
            Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            c.moveToFirst();
            paths[i] = c.getString(0);
            c.close();
        }
    }

    private static PhotoPickerActivity open(Intent intent) {
        // setup() runs create, start and resume, and the tests read the grid's item count straight
        // after, so the cells must exist by then.
        return Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
    }

    private static void click(PhotoPickerActivity a, int position, int view) {
        RecyclerView grid = a.findViewById(R.id.rv_photos);
        // The holder is looked up by adapter position, so the cell must already be laid out. The
        // looper is then idled so that work posted by the click runs before the next assertion.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> done(PhotoPickerActivity a) {
        a.findViewById(R.id.nav_right).performClick();
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS");
    }

    @Test
    public void gridCheckLimitPreviewAndDone() {
        PhotoPickerActivity a = open(new Intent(app, PhotoPickerActivity.class).putExtra("MAX_COUNT", 2));
        RecyclerView grid = a.findViewById(R.id.rv_photos);
        // the camera cell first
        assertEquals(4, grid.getAdapter().getItemCount());
        // Positions 1, 2 and 3 are d, b and a. The third check exceeds MAX_COUNT 2, so it is
        // refused with the over-limit toast, and the count stays at 2/2.
        click(a, 1, R.id.v_selected);
        click(a, 2, R.id.v_selected);
        click(a, 3, R.id.v_selected);
        assertEquals("2/2", ((TextView) a.findViewById(R.id.select_count)).getText().toString());
        assertEquals(app.getString(R.string.__picker_over_max_count_tips, 2), ShadowToast.getTextOfLatestToast());

        // Clicking the image rather than its check opens the preview; position 2 is b.jpg.
        click(a, 2, R.id.iv_photo);
        ViewPager pager = a.findViewById(R.id.vp_photos);
        assertEquals(3, pager.getAdapter().getCount());
        // Preview index 1 is grid position 2 minus the camera cell, over the three photos shown.
        assertEquals(1, pager.getCurrentItem());
        a.onBackPressed();
        // The preview sits on the fragment back stack, and idling for a second lets its removal
        // finish before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // Selection order is kept: d.jpg was checked first, then b.jpg.
        assertEquals(Arrays.asList(paths[3], paths[1]), done(a));
    }

    @Test
    public void singlePickReplacesTheOriginalAndGifsMayShow() {
        ArrayList<String> original = new ArrayList<>(Arrays.asList(paths[0]));
        // MAX_COUNT 1 with a.jpg already selected as an original photo, no camera cell and GIFs
        // shown.
        PhotoPickerActivity a = open(new Intent(app, PhotoPickerActivity.class).putExtra("MAX_COUNT", 1)
                .putExtra("SHOW_CAMERA", false).putExtra("SHOW_GIF", true).putStringArrayListExtra("ORIGINAL_PHOTOS", original));
        RecyclerView grid = a.findViewById(R.id.rv_photos);
        // Without the camera cell all four images appear, newest first: d, c, b, a.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Position 1 is c.gif. With a limit of one, checking it replaces a.jpg instead of being
        // refused, as the result holds only c.gif.
        click(a, 1, R.id.v_selected);
        assertEquals(Arrays.asList(paths[2]), done(a));
    }

    @Test
    public void cameraCellAddsTheNewPhotoCheckedInFront() {
        ActivityController<PhotoPickerActivity> controller =
                Robolectric.buildActivity(PhotoPickerActivity.class, new Intent(app, PhotoPickerActivity.class)).setup();
        // The default intent shows the camera cell at position 0 and allows nine photos, as the
        // later 1/9 shows.
        click(controller.get(), 0, R.id.v_camera);
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output URI is read before the activity is recreated, so the returned photo can be
        // matched to it by file name.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the phone is turned while the camera is open: the picker is made anew before the photo comes back
        PhotoPickerActivity a = controller.recreate().get();
        // The result comes with RESULT_OK and null data, so the picker must find the photo at the
        // output location it chose, and that location has to survive the recreation.
        shadowOf(a).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/9", ((TextView) a.findViewById(R.id.select_count)).getText().toString());
        ArrayList<String> selected = done(a);
        assertEquals(1, selected.size());
        // The selected path's file name equals the URI's last segment, tying the result to the
        // capture request.
        assertEquals(output.getLastPathSegment(), new File(selected.get(0)).getName());
    }
}
