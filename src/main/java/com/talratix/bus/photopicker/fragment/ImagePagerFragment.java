/*
 * Shows full-size previews of image files in a ViewPager: newInstance stores the path list and
 * start index as arguments, onCreateView builds an adapter that loads each page with Glide, and
 * runExitAnimation fades the pager out before running a callback.
 */
package com.talratix.bus.photopicker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.talratix.bus.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图预览：左右翻看所有图片，从点中的一张开始。
 */
public class ImagePagerFragment extends Fragment {

    public static ImagePagerFragment newInstance(ArrayList<String> paths, int currentItem) {
        Bundle args = new Bundle();
        args.putStringArrayList("PATHS", paths);
        args.putInt("ARG_CURRENT_ITEM", currentItem);
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must come from newInstance; without them getArguments() returns null and the
        // view cannot be built.
        final ArrayList<String> paths = getArguments().getStringArrayList("PATHS");
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.__picker_picker_fragment_image_pager, container, false);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page gets a fresh ImageView that is added to the container and returned as
                // the page key, which is why isViewFromObject compares by identity.
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(ImagePagerFragment.this).load(new File(paths.get(position))).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the page view when the pager drops it beyond its offscreen limit, so
                // only nearby pages stay alive.
                container.removeView((View) object);
            }
        });
        // Opens at the chosen photo; ViewPager clamps an index beyond the list to the last page.
        viewPager.setCurrentItem(getArguments().getInt("ARG_CURRENT_ITEM"));
        return viewPager;
    }

    /** 淡出后执行 endAction */
    public void runExitAnimation(Runnable endAction) {
        // Needs the view to exist, so call it only between onCreateView and onDestroyView;
        // endAction runs once alpha reaches 0.
        getView().animate().alpha(0f).setDuration(200).withEndAction(endAction).start();
    }
}
