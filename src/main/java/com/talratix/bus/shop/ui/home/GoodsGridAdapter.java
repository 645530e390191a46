/*
 * Binds each StoreEntity to an item_goods_grid cell for a BaseQuickAdapter list: convert runs for
 * each bound position and fills the level tag, a padded title, the description, the region and
 * category, a fixed five-point rating, the distance from the app's current position, and the
 * merchant logo with rounded top corners. The level, merchant and region objects are read without
 * null checks, while the category may be null.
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
import com.talratix.bus.utils.GlideRoundedCornersTransform;
import com.talratix.bus.utils.ImageDisplayUtils;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class GoodsGridAdapter extends BaseQuickAdapter<StoreEntity,BaseViewHolder>{

    /**
     * The list goes to the base adapter, which keeps it as its data and calls convert for each
     * position it binds.
     */
    public GoodsGridAdapter(List<StoreEntity> list){
        super(R.layout.item_goods_grid,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreEntity item) {
        helper.setText(R.id.item_goods_tag,item.getStoreLevel().getLevelName());
        // setGone takes a visibility flag, so the tag shows only when the level name is non-empty
        // and is removed from layout otherwise.
        helper.setGone(R.id.item_goods_tag,!TextUtils.isEmpty(item.getStoreLevel().getLevelName()));
        if(TextUtils.isEmpty(item.getStoreLevel().getLevelName())){
            helper.setText(R.id.item_goods_title,item.getShopname());
        }else {
            // Two spaces plus one R.string.block per level-name character come before the shop
            // name. A 3-character level name gives two spaces and three blocks.
            String goods_title = "  ";
            for(int i = 0;i<item.getStoreLevel().getLevelName().length();i++){
                goods_title+=mContext.getResources().getString(R.string.block);
            }
            helper.setText(R.id.item_goods_title,goods_title+item.getShopname());
        }

        helper.setText(R.id.item_goods_discription,item.getMerchantEntity().getMerchantDesc());
        // Region and category are joined by two spaces; with no category the text is the region
        // name followed by two trailing spaces.
        helper.setText(R.id.item_goods_area,
                item.getRegionEntity().getName()+"  "+(item.getCateEntity() != null ? item.getCateEntity().getName() : ""));

        MaterialRatingBar ratingBar = helper.getView(R.id.item_goods_ratingbar);
        // The rating does not come from the item: every cell shows five stars.
        ratingBar.setRating(5F);
        // Concatenating the float 5f gives the text "5.0分".
        helper.setText(R.id.item_goods_ratingbar_value,5f+"分");

        // Rounded to whole meters. Under 1000 shows meters, e.g. 999.4 gives "999m". Under 10000
        // shows one decimal, e.g. 1234 gives "1.2km". 10000 or more leaves the text empty.
        // Without a position the distance stays empty.
        MapCoordinate current = BusApplication.getInstance().getCurrentLatLng();
        long distance = current == null ? Long.MAX_VALUE : Math.round(DistanceUtil.getDistance(new LatLng(current.getLatitude(), current.getLongitude()),
                new LatLng(item.getGpsLat(),item.getGpsLng())));
        if (distance < 1000) {
            helper.setText(R.id.item_goods_distance, distance + "m");
        }else if (distance < 10000) {
            // Division is in float and formatting uses the default locale, so 9999 gives "10.0km",
            // and some locales show a comma as the decimal separator.
            helper.setText(R.id.item_goods_distance, String.format("%.1f", distance / 1000F) + "km");
        } else {
            helper.setText(R.id.item_goods_distance, "");
        }

        // The logo gets an 8.0f radius on its top corners only.
        ImageDisplayUtils.displayImageRoundCorner(mContext, item.getMerchantEntity().getMerchantLogo(),
                helper.getView(R.id.item_goods_image),
                GlideRoundedCornersTransform.CornerType.TOP, 8.0f);
    }
}
