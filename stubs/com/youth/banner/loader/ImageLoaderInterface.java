// Stand-in for Banner 1.4's image loader contract (com.youth.banner.loader): makes a page view and shows a path in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
