/*
 * Binds each StoreEntity to an item_goods_linear row for a BaseQuickAdapter list, filling the same
 * fields as the grid cell: the level tag, a padded title, the description, the region and
 * category, a fixed five-point rating, the distance from the app's current position, and the
 * merchant logo without a corner transform. convert runs for each bound position and reads the
 * level, merchant and region objects without null checks.
 */
package com.talratix.bus.shop.ui.home;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talratix.bus.BusApplication;
import com.talratix.bus.R;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.utils.ImageDisplayUtils;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class GoodsLinearAdapter extends BaseQuickAdapter<StoreEntity,BaseViewHolder>{
    /**
     * The base adapter keeps this list as its data and inflates item_goods_linear for each row.
     */
    public GoodsLinearAdapter(List<StoreEntity> list){
        super(R.layout.item_goods_linear,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreEntity item) {
        helper.setText(R.id.item_goods_tag,item.getStoreLevel().getLevelName());
        // The tag is visible only for a non-empty level name and is set to GONE otherwise.
        helper.setGone(R.id.item_goods_tag,!TextUtils.isEmpty(item.getStoreLevel().getLevelName()));
        if(TextUtils.isEmpty(item.getStoreLevel().getLevelName())){
            helper.setText(R.id.item_goods_title,item.getShopname());
        }else {
            // The title starts with two spaces and then one R.string.block for each level-name
            // character, e.g. a 2-character name gives two spaces and two blocks before the shop
            // name.
            String goods_title = "  ";
            for(int i = 0;i<item.getStoreLevel().getLevelName().length();i++){
                goods_title+=mContext.getResources().getString(R.string.block);
            }
            helper.setText(R.id.item_goods_title,goods_title+item.getShopname());
        }

        helper.setText(R.id.item_goods_discription,item.getMerchantEntity().getMerchantDesc());
        // A missing category leaves the region name followed by two trailing spaces.
        helper.setText(R.id.item_goods_area,
                item.getRegionEntity().getName()+"  "+(item.getCateEntity() != null ? item.getCateEntity().getName() : ""));

        MaterialRatingBar ratingBar = helper.getView(R.id.item_goods_ratingbar);
        // Every row shows five stars, and the label below reads "5.0分" because the float is
        // concatenated.
        ratingBar.setRating(5F);
        helper.setText(R.id.item_goods_ratingbar_value, 5f + "分");

        // Rounded to whole meters. Under 1000 shows meters, e.g. 999.4 gives "999m". 1000 to 9999
        // shows one decimal, e.g. 2560 gives "2.6km". 10000 or more shows nothing.
        // Without a position the distance stays empty.
        MapCoordinate current = BusApplication.getInstance().getCurrentLatLng();
        long distance = current == null ? Long.MAX_VALUE : Math.round(DistanceUtil.getDistance(new LatLng(current.getLatitude(), current.getLongitude()),
                new LatLng(item.getGpsLat(),item.getGpsLng())));
        if (distance < 1000) {
            helper.setText(R.id.item_goods_distance, distance + "m");
        }else if (distance < 10000) {
            // This uses float division and the default locale, so 9999 shows "10.0km", and the
            // decimal separator follows the device locale.
            helper.setText(R.id.item_goods_distance, String.format("%.1f", distance / 1000F) + "km");
        } else {
            helper.setText(R.id.item_goods_distance, "");
        }

        // The logo loads through the plain display call, with no rounded corners.
        ImageDisplayUtils.displayImage(mContext, item.getMerchantEntity().getMerchantLogo(),
                helper.getView(R.id.item_goods_image));
    }
}
