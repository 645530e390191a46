/*
 * Declares the veto hook that PhotoGridAdapter.toggle consults before changing a photo's
 * selection.
 */
package com.talratix.bus.photopicker.event;

import com.talratix.bus.photopicker.entity.Photo;

/**
 * 勾选图片前回调；isCheck 为点击前的状态，返回 false 拒绝此次勾选。
 */
public interface OnItemCheckListener {

    boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount);
}
