/*
 * Shows one store's detail screen. It takes a StoreEntity from the launching Intent's "store"
 * extra and renders it at once, then requests the full record by id and renders again when it
 * arrives. Separately, it loads nearby stores from the passed-in coordinates. The storeEntity
 * field is the shared state: refreshStoreInfo, the phone button and each coupon row's buy action
 * read it when they run, so they see the server copy once it has replaced the Intent copy.
 * YouhuiquanAdapter draws the store's goods with a tag and prices, and opens BuyGoodsActivity for
 * the tapped item.
 */
package com.talratix.bus.shop.ui.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundLinearLayout;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.BusApplication;
import com.talratix.bus.JDActivity;
import com.talratix.bus.R;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.shop.entity.GoodsEntity;
import com.talratix.bus.shop.entity.GoodsItem;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.shop.http.BaseResponse;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.ui.buy.BuyGoodsActivity;
import com.talratix.bus.shop.ui.home.StoreLinearAdapter;
import com.talratix.bus.shop.ui.home.TagAdapter;
import com.talratix.bus.utils.ImageDisplayUtils;
import com.talratix.bus.widget.MeasureHeightRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailActivity extends JDActivity {

    ImageButton goodsDetailBack;
    ImageButton goodsDetailRighttopbtn;
    ImageView goodsDetailIcon;
    TextView goodsDetailTitle;
    TextView goodsDetailAddress;
    TextView goodsDetailTel;
    MeasureHeightRecyclerView goodsDetailQuanRecycler;
    RoundLinearLayout goodsDetailQuanlayout;
    RoundLinearLayout goodsDetailShopinfoLayout;
    ImageView goodsDetailShangquanIcon;
    TextView goodsDetailShangquanName;
    TextView goodsDetailShangquanDiscription;
    RoundLinearLayout goodsDetailShangquanlayout;
    TextView goodsDetailOthersTitle;
    MeasureHeightRecyclerView goodsDetailOthersRecycler;
    TextView goodsDetailShopinfoDesc;
    TextView goodsDetailShopinfoSubDesc;
    RelativeLayout goodsDetailShopinfoSubLayout;
    TextView goodsDetailDistance;
    TextView goodsDetailRuntime;

    /**
     * Replaced wholesale by getStoreDetail's response, and every later read, including clicks,
     * uses whichever copy is current.
     */
    StoreEntity storeEntity;
    YouhuiquanAdapter youhuiquanAdapter;
    StoreLinearAdapter storeLinearAdapter;
    RecyclerView goodsDetailTagRecycler;
    TagAdapter tagAdapter;

    /**
     * Used both as the page size requested from stores() and as the cap on how many nearby stores
     * are shown.
     */
    final int PAGESIZE = 5;
    /**
     * Passed to stores() right after the store's coordinates.
     */
    final int REDIUS = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        goodsDetailBack = findViewById(R.id.goods_detail_back);
        goodsDetailRighttopbtn = findViewById(R.id.goods_detail_righttopbtn);
        goodsDetailIcon = findViewById(R.id.goods_detail_icon);
        goodsDetailTitle = findViewById(R.id.goods_detail_title);
        goodsDetailAddress = findViewById(R.id.goods_detail_address);
        goodsDetailTel = findViewById(R.id.goods_detail_tel);
        goodsDetailQuanRecycler = findViewById(R.id.goods_detail_quan_recycler);
        goodsDetailQuanlayout = findViewById(R.id.goods_detail_quanlayout);
        goodsDetailShopinfoLayout = findViewById(R.id.goods_detail_shopinfo_layout);
        goodsDetailShangquanIcon = findViewById(R.id.goods_detail_shangquan_icon);
        goodsDetailShangquanName = findViewById(R.id.goods_detail_shangquan_name);
        goodsDetailShangquanDiscription = findViewById(R.id.goods_detail_shangquan_discription);
        goodsDetailShangquanlayout = findViewById(R.id.goods_detail_shangquanlayout);
        goodsDetailOthersTitle = findViewById(R.id.goods_detail_others_title);
        goodsDetailOthersRecycler = findViewById(R.id.goods_detail_others_recycler);
        goodsDetailShopinfoDesc = findViewById(R.id.goods_detail_shopinfo_desc);
        goodsDetailShopinfoSubDesc = findViewById(R.id.goods_detail_shopinfo_sub_desc);
        goodsDetailShopinfoSubLayout = findViewById(R.id.goods_detail_shopinfo_sub_layout);
        goodsDetailTagRecycler = findViewById(R.id.goods_detail_tag_recycler);
        goodsDetailDistance = findViewById(R.id.goods_detail_distance);
        goodsDetailRuntime = findViewById(R.id.goods_detail_runtime);
        // The four click listeners all forward to onClick, which tells the views apart by id.
        goodsDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetailActivity.this.onClick(v);
            }
        });
        goodsDetailRighttopbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetailActivity.this.onClick(v);
            }
        });
        goodsDetailTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetailActivity.this.onClick(v);
            }
        });
        goodsDetailShangquanlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetailActivity.this.onClick(v);
            }
        });
        // Lets the layout draw under a transparent status bar and switches the bar to dark icons
        // so they stay visible on a light header.
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        StatusBarUtil.setLightMode(this);

        // Must be present: refreshStoreInfo, getStoreDetail and getNearbyStoresInfo all
        // dereference it without a null check, and refreshStoreInfo also needs its merchant
        // entity.
        storeEntity = (StoreEntity) getIntent().getSerializableExtra("store");

        // The three lists start empty and are filled later by setNewData; the tag list scrolls
        // horizontally.
        youhuiquanAdapter = new YouhuiquanAdapter(null);
        goodsDetailQuanRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsDetailQuanRecycler.setAdapter(youhuiquanAdapter);

        storeLinearAdapter = new StoreLinearAdapter(null);
        goodsDetailOthersRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsDetailOthersRecycler.setAdapter(storeLinearAdapter);

        tagAdapter = new TagAdapter(null);
        goodsDetailTagRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        goodsDetailTagRecycler.setAdapter(tagAdapter);

        // Order matters: the Intent copy is rendered first so the screen fills immediately, and
        // the detail request then re-renders it. The nearby search uses the Intent copy's
        // coordinates because it is issued before any response arrives.
        refreshStoreInfo();
        getStoreDetail();
        getNearbyStoresInfo();
    }

    /**
     * Writes the current storeEntity into the views and only rebinds, never requests data, so it
     * can run again after the detail response.
     */
    private void refreshStoreInfo() {
        ImageDisplayUtils.displayRectImage(this, storeEntity.getMerchantEntity().getMerchantLogo(), goodsDetailIcon);
        goodsDetailTitle.setText(storeEntity.getShopname());
        goodsDetailRuntime.setText("营业时间：" + storeEntity.getOpenDay() + "    " + storeEntity.getOpenTime() + "至" + storeEntity.getCloseTime());
        goodsDetailAddress.setText(storeEntity.getAddress());
        goodsDetailTel.setText(storeEntity.getPhone());
        // Replaces the coupon list rather than appending, so a second call does not duplicate
        // rows.
        youhuiquanAdapter.setNewData(storeEntity.getGoodsEntities());
        goodsDetailShopinfoDesc.setText(storeEntity.getMerchantEntity().getMerchantDesc());
        goodsDetailShopinfoSubDesc.setText("共1家门店");
        goodsDetailShopinfoSubLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The distance is rounded to whole meters before choosing a unit. For example, 850.4
        // becomes "850m", 1234 becomes "1.2km", and anything of 10000 or more clears the text
        // instead of showing a value, as does an unknown position.
        MapCoordinate current = BusApplication.getInstance().getCurrentLatLng();
        // Long.MAX_VALUE marks a missing position; Math.round of a double yields a long, so both
        // sides of the conditional share that type.
        long distance = current == null ? Long.MAX_VALUE : Math.round(MapCoordinateUtils.distanceMeters(current, new MapCoordinate(storeEntity.getGpsLat(), storeEntity.getGpsLng())));
        if (distance < 1000) {
            goodsDetailDistance.setText(distance + "m");
        } else if (distance < 10000) {
            // Dividing by 1000f keeps the fraction, and %.1f rounds to one decimal in the default
            // locale, so 9960 becomes "10.0km" rather than reaching the clearing branch.
            goodsDetailDistance.setText(String.format("%.1f", distance / 1000f) + "km");
        }else {
            goodsDetailDistance.setText("");
        }

        // Tags come from one comma-separated string and empty pieces are dropped, so ",a,,b"
        // yields [a, b]. An empty or null tag gives an empty list, which still clears the previous
        // tags.
        List<String> taglist = new ArrayList<>();
        if (!TextUtils.isEmpty(storeEntity.getTag())) {
            String[] split = storeEntity.getTag().split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    taglist.add(split[i]);
                }
            }
        }
        tagAdapter.setNewData(taglist);
    }

    /**
     * Fetches the full store by the current id. On success the response replaces storeEntity and
     * the whole screen is rebound; on failure the Intent copy stays on screen and only a toast is
     * shown.
     */
    public void getStoreDetail() {
        ServiceApi.with(this).storeDetail(storeEntity.getId()).subscribe(new Observer<BaseResponse<StoreEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<StoreEntity> response) {
                storeEntity = response.data;
                refreshStoreInfo();
            }

            @Override
            public void onError(Throwable e) {
                // NetworkException carries a message meant for display; any other error is logged
                // and a generic notice is shown instead.
                if (e instanceof NetworkException) {
                    ToastUtils.showLong(((NetworkException) e).getErrorMessage());
                } else {
                    e.printStackTrace();
                    ToastUtils.showLong("网络异常，请稍后再试");
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Loads up to PAGESIZE other stores near this one and shows the section only when at least one
     * remains. A latitude or longitude of exactly 0 counts as having no position, and the section
     * is hidden without a request.
     */
    private void getNearbyStoresInfo() {
        if (storeEntity.getGpsLat() == 0 || storeEntity.getGpsLng() == 0) {
            goodsDetailOthersTitle.setVisibility(View.GONE);
            goodsDetailOthersRecycler.setVisibility(View.GONE);
            return;
        }
        ServiceApi.with(this).stores(1, PAGESIZE, storeEntity.getGpsLat(), storeEntity.getGpsLng()
                , REDIUS, -9999, -9999, -9999, null, null).subscribe(new Observer<BaseResponse<List<StoreEntity>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<List<StoreEntity>> listBaseResponse) {
                // The current store is excluded by id, so a page of 5 that includes it leaves 4 to
                // show. A status other than 1 or an empty page leaves the list empty and hides the
                // section.
                List<StoreEntity> list = new ArrayList<>();
                if (listBaseResponse.status == 1 && listBaseResponse.data != null && listBaseResponse.data.size() > 0) {
                    for (StoreEntity entity : listBaseResponse.data) {
                        if (entity.getId() != storeEntity.getId()) {
                            list.add(entity);
                        }
                    }
                }
                if (list.size() > 0) {
                    // Trims to PAGESIZE in case the server returns more than asked.
                    storeLinearAdapter.setNewData(list.size() > PAGESIZE ? list.subList(0, PAGESIZE) : list);
                    goodsDetailOthersTitle.setVisibility(View.VISIBLE);
                    goodsDetailOthersRecycler.setVisibility(View.VISIBLE);
                } else {
                    goodsDetailOthersTitle.setVisibility(View.GONE);
                    goodsDetailOthersRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed search hides the section instead of showing an error.
                e.printStackTrace();
                goodsDetailOthersTitle.setVisibility(View.GONE);
                goodsDetailOthersRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Dispatches by view id; the top-right button and the shangquan layout are matched but take no
     * action.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goods_detail_back:
                onBackPressed();
                break;
            case R.id.goods_detail_righttopbtn:
                break;
            case R.id.goods_detail_tel:
                // Dials the number from the current storeEntity, so after the detail response it
                // uses the server's phone value.
                PhoneUtils.dial(storeEntity.getPhone());
                break;
            case R.id.goods_detail_shangquanlayout:
                break;
            default:
        }
    }

    /**
     * Binds each GoodsEntity of the store as a row with an optional tag, a padded title, prices
     * and a buy action.
     */
    class YouhuiquanAdapter extends BaseQuickAdapter<GoodsEntity, BaseViewHolder> {

        public YouhuiquanAdapter(List<GoodsEntity> data) {
            super(R.layout.item_youhuiquan, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GoodsEntity item) {
            // Only the first non-empty comma-separated mark is shown as the tag, and a mark made
            // only of commas behaves like no mark at all.
            if (TextUtils.isEmpty(item.getMark())) {
                helper.setGone(R.id.item_youhuiquan_tag, false);
                helper.setText(R.id.item_youhuiquan_title, item.getName());
            } else {
                List<String> markList = new ArrayList<>();
                String[] split = item.getMark().split(",");
                for (int i = 0; i < split.length; i++) {
                    if (!TextUtils.isEmpty(split[i])) {
                        markList.add(split[i]);
                    }
                }
                if (markList.size() == 0) {
                    helper.setGone(R.id.item_youhuiquan_tag, false);
                    helper.setText(R.id.item_youhuiquan_title, item.getName());
                } else {
                    // pad the title so it starts after the tag drawn over it
                    String marksp = "  ";
                    // Adds two leading spaces and one block string per character of the tag, so a
                    // tag of length 3 gives two spaces and three blocks.
                    for (int i = 0; i < markList.get(0).length(); i++) {
                        marksp += mContext.getResources().getString(R.string.block);
                    }
                    helper.setGone(R.id.item_youhuiquan_tag, true);
                    helper.setText(R.id.item_youhuiquan_tag, markList.get(0));
                    helper.setText(R.id.item_youhuiquan_title, marksp + item.getName());
                }
            }

            // The listener captures this row's item but reads storeEntity when tapped, so the buy
            // screen gets the latest store copy; the row and its buy button share it.
            View.OnClickListener buyListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BuyGoodsActivity.class);
                    intent.putExtra("goods", item);
                    intent.putExtra("store", storeEntity);
                    ActivityUtils.startActivity(intent);
                }
            };
            helper.getView(R.id.item_youhuiquan_buy).setOnClickListener(buyListener);
            helper.itemView.setOnClickListener(buyListener);

            // setGone shows the view when the flag is true, so with 3 rows positions 0 and 1 get a
            // divider and the last row does not.
            helper.setGone(R.id.item_youhuiquan_divider, helper.getAdapterPosition() < getData().size() - 1);
            // Prices come from the first GoodsItem only: its selling price as the main price and
            // its market price struck through. getGoodsItems() must not be null.
            if (item.getGoodsItems().size() > 0) {
                helper.setText(R.id.item_youhuiquan_price, "¥" + item.getGoodsItems().get(0).getSelling() + "元");
                TextView priceView = helper.getView(R.id.origin_price);
                priceView.setText(item.getGoodsItems().get(0).getMarket() + "元");
                priceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                // setFlags replaces the whole flag set, so this call leaves strike-through and
                // anti-aliasing on.
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            } else {
                // Without any GoodsItem a placeholder price is shown and the market price is
                // cleared, which also resets a recycled view's old text.
                helper.setText(R.id.item_youhuiquan_price, "¥--元");
                helper.setText(R.id.origin_price, "");
            }
        }
    }

}
