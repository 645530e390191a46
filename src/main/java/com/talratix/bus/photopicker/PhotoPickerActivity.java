/*
 * Hosts a photo grid fragment configured from intent extras and returns the chosen paths as the
 * activity result. A listener on the grid adapter updates a selected-count label and applies the
 * selection rules on each check toggle. With a maximum of one or less, picking a new photo clears
 * the previous selection. Otherwise, a check past the maximum shows a toast and returns false. A
 * full-screen image pager can be swapped in on the back stack, and on back it is dismissed through
 * its exit animation.
 */
package com.talratix.bus.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talratix.bus.R;
import com.talratix.bus.photopicker.entity.Photo;
import com.talratix.bus.photopicker.event.OnItemCheckListener;
import com.talratix.bus.photopicker.fragment.ImagePagerFragment;
import com.talratix.bus.photopicker.fragment.PhotoPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends FragmentActivity {

  /**
   * Set only by addImagePagerFragment. onBackPressed checks it to choose between animating the
   * pager out and normal back handling.
   */
  private ImagePagerFragment imagePagerFragment;
  private PhotoPickerFragment pickerFragment;
  private int maxCount = 9;
  private boolean showGif = false;
  private int columnNumber = 3;
  private ArrayList<String> originalPhotos = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.__picker_activity_photo_picker);

    boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
    showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
    boolean previewEnabled = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);
    setShowGif(showGif);

    ((TextView) findViewById(R.id.nav_title)).setText("选择图片");

    ImageView selectDone = findViewById(R.id.nav_right);
    selectDone.setImageResource(R.drawable.__picker_done);
    selectDone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDone();
      }
    });

    findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Read here, replacing the field default, before the listener below captures maxCount. A
    // missing ORIGINAL_PHOTOS extra leaves originalPhotos null.
    maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
    columnNumber = getIntent().getIntExtra("column", 3);
    originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");

    // After a configuration change the fragment manager restores the fragment under this tag, so a
    // new one is created only when none exists.
    pickerFragment =
        (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("tag");

    if (pickerFragment == null) {
      pickerFragment =
          PhotoPickerFragment.newInstance(showCamera, showGif, previewEnabled, columnNumber, maxCount,
              originalPhotos);
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.container, pickerFragment, "tag")
          .commit();
      // Runs the commit immediately, so the fragment is attached before getPhotoGridAdapter is
      // called below.
      getSupportFragmentManager().executePendingTransactions();
    }

    // keep the select count view in step with each check change
    pickerFragment.getPhotoGridAdapter()
        .setOnItemCheckListener(new OnItemCheckListener() {
          @Override
          public boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount) {
            // isCheck is the state before the click: a checked photo gets unchecked and vice versa

            int totalCount = isCheck ? selectedItemCount - 1 : selectedItemCount + 1;

            TextView selectCount = findViewById(R.id.select_count);
            if (selectCount != null) {
              // The label is capped at max/max, so an over-limit click never shows, for example,
              // 10/9.
              if (totalCount > maxCount) {
                selectCount.setText(maxCount + "/" + maxCount);
              } else {
                selectCount.setText(totalCount + "/" + maxCount);
              }
            }

            // Single-pick mode: if the clicked photo isn't already selected, the old selection is
            // cleared and the grid redrawn, and true is returned. The label was set from the count
            // before clearing, so it reads 1/1.
            if (maxCount <= 1) {
              List<Photo> photos = pickerFragment.getPhotoGridAdapter().getSelectedPhotos();
              if (!photos.contains(photo)) {
                photos.clear();
                pickerFragment.getPhotoGridAdapter().notifyDataSetChanged();
              }
              return true;
            }

            if (totalCount > maxCount) {
              Toast.makeText(getActivity(),
                      getString(R.string.__picker_over_max_count_tips, maxCount),
                      Toast.LENGTH_LONG).show();
              return false;
            }
            return true;
          }
        });
  }

  @Override
  public void onBackPressed() {
    if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
      imagePagerFragment.runExitAnimation(new Runnable() {
        public void run() {
          // Pops only after the exit animation finishes, and only if something is on the back
          // stack, which addImagePagerFragment provides.
          if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
          }
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Replaces the grid in the same container and records the swap on the back stack, so popping
   * brings the grid back.
   */
  public void addImagePagerFragment(ImagePagerFragment imagePagerFragment) {
    this.imagePagerFragment = imagePagerFragment;
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.container, this.imagePagerFragment)
        .addToBackStack(null)
        .commit();
  }

  private void onDone() {
    Intent intent = new Intent();
    intent.putStringArrayListExtra("SELECTED_PHOTOS", pickerFragment.getPhotoGridAdapter().getSelectedPhotoPaths());
    // The caller's REQUEST_CODE is echoed back, or 0 if it was absent, alongside the selected
    // paths.
    int requestCode = getIntent().getIntExtra("REQUEST_CODE", 0);
    intent.putExtra("REQUEST_CODE", requestCode);
    setResult(RESULT_OK, intent);
    finish();
  }

  public boolean isShowGif() {
    return showGif;
  }

  public void setShowGif(boolean showGif) {
    this.showGif = showGif;
  }
  /**
   * Gives the anonymous listener the activity as the Context for its toast.
   */
  public PhotoPickerActivity getActivity(){
    return this;
  }
}
