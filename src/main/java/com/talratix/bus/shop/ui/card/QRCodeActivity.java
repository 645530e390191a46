/*
 * Shows one order's summary above a pager of QR codes, one page for each card of that order.
 * onCreate sets up the pager over the cards list and then sends two independent requests. One
 * request fills the order summary. The other fetches the user's cards, keeps those whose order
 * number matches the orderid extra, and picks the starting page. Each page, when built, fetches
 * its code content for its card number and draws it with encode.
 */
package com.talratix.bus.shop.ui.card;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talratix.bus.JDActivity;
import com.talratix.bus.R;
import com.talratix.bus.shop.entity.CardEntity;
import com.talratix.bus.shop.entity.UserOrderEntity;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.utils.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 券码：extra "orderid" 的订单信息，下面每张卡券一页二维码（内容来自服务端，每分钟变化）；extra "cardno" 为先显示的一张。
 */
public class QRCodeActivity extends JDActivity {

    /**
     * Width and height of the drawn code in pixels; encode builds a 480 × 480 bitmap of 230,400
     * pixels.
     */
    static final int QR_SIZE = 480;

    TextView titleView;
    ImageButton qrcodeBack;
    ImageButton qrcodeRighttopbtn;
    LinearLayout qrcodeTopbar;
    ViewPager qrcodeViewpager;
    ImageView payGoodsicon;
    TextView payGoodstitle;
    TextView payGoodsprice;
    TextView payGoodsTotalPrice;
    TextView payOrderid;

    String orderid;
    /**
     * Filled only by the card request; until then getCount is 0 and the pager stays empty.
     */
    final List<CardEntity> cards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        orderid = getIntent().getStringExtra("orderid");
        qrcodeViewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(R.layout.item_qrcode, container, false);
                // The code is requested each time the pager builds a page, so a page rebuilt after
                // swiping away shows freshly fetched content.
                showCode(cards.get(position).getCardNo(), page.findViewById(R.id.qrcode_image), page.findViewById(R.id.qrcode_text));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // This request and the card request below run independently, so the summary and the codes
        // can appear in either order; a failure of either only shows a toast.
        ServiceApi.with(this).orderDetail(orderid).subscribe(response -> {
            UserOrderEntity.Item item = response.data.getItem();
            ImageDisplayUtils.displayRectImage(this, item.getGoodsCover(), payGoodsicon);
            payGoodstitle.setText(item.getGoodsName());
            payGoodsprice.setText("¥" + item.getGoodsSelling() + " x" + item.getGoodsQuantity());
            payGoodsTotalPrice.setText("合计：¥" + item.getTotalSelling());
            payOrderid.setText("订单号：" + response.data.getOrderNo());
        }, this::showError);
        // Asks for state -1, page 1, 100 per page, so only the first 100 cards in the reply are
        // searched for this order.
        ServiceApi.with(this).cards(-1, 1, 100).subscribe(response -> {
            // The index is taken within the filtered list, not the server reply. With cards A
            // (this order), B (another order) and C (this order, matching the cardno extra), cards
            // becomes [A, C] and current is 1. With no match, the first page is shown.
            int current = 0;
            for (CardEntity card : response.data) {
                if (card.getOrderNo().equals(orderid)) {
                    if (card.getCardNo().equals(getIntent().getStringExtra("cardno"))) {
                        current = cards.size();
                    }
                    cards.add(card);
                }
            }
            // The pager is notified first so that it knows the new count before setCurrentItem
            // selects a page.
            qrcodeViewpager.getAdapter().notifyDataSetChanged();
            qrcodeViewpager.setCurrentItem(current);
        }, this::showError);
    }

    private void showCode(String cardNo, ImageView image, TextView text) {
        text.setText("券号：" + cardNo);
        // On failure the text keeps the card number and adds the error message on a second line,
        // and the image is left unset.
        ServiceApi.with(this).cardQrcode(cardNo).subscribe(response -> image.setImageBitmap(encode(response.data)),
                e -> text.setText("券号：" + cardNo + "\n" + e.getMessage()));
    }

    static Bitmap encode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // The matrix is read as (x, y) and written row by row, so the pixel index is y ×
                // 480 + x. Set modules become black and the rest white.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }

    private void showError(Throwable e) {
        ToastUtils.showLong(e instanceof NetworkException ? e.getMessage() : "网络异常，请稍后再试");
    }

    public void onClick(View view) {
        if (view.getId() == R.id.qrcode_back) {
            onBackPressed();
        }
    }
}
