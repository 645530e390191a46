/*
 * Builds a personal-tab screen with a header for the stored user (masked phone, role label,
 * avatar), two ad banners, a four-column grid of service shortcuts and a short notice list.
 * onCreateView binds every view, routes the header, shortcut and close buttons through one
 * listener to onClick, then starts the banner and notice loads and draws the header from locally
 * saved user data. Each network load follows one pattern: an OkGo GET adapted to an RxJava
 * Observable, bound to the fragment lifecycle, parsed leniently and shown only when "status" is 1
 * and "data" is a non-empty list. Otherwise the banner is hidden or the notice retry view is
 * shown. EventBus delivers district changes, which reload banners and notices, and user-info
 * events, which redraw the header; the registration in onCreateView is paired with the
 * unregistration in onDestroyView.
 */
package com.talratix.bus;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundRelativeLayout;
import com.flyco.roundview.RoundTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.db.FileUtils;
import com.talratix.bus.entity.UserInfoEvent;
import com.talratix.bus.event.DistrictChangedEvent;
import com.talratix.bus.newentity.AdvEntity;
import com.talratix.bus.newentity.Notice;
import com.talratix.bus.newentity.ServiceEntity;
import com.talratix.bus.shop.entity.ShopUserEntity;
import com.talratix.bus.shop.http.BaseResponse;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.main.ShopMainActivity;
import com.talratix.bus.shop.utils.UserUtils;
import com.talratix.bus.utils.GlideImageLoader;
import com.talratix.bus.utils.ImageDisplayUtils;
import com.talratix.bus.utils.JumpUtils;
import com.talratix.bus.utils.UpdateUtils;
import com.talratix.bus.widget.MeasureHeightRecyclerView;
import com.talratix.bus.widget.MyAlertDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps its view references in package-private fields filled in onCreateView, so every method that
 * touches a view assumes onCreateView has already run.
 */
public class MineFragment extends RxFragment {
    ImageView mineLaba;
    ImageView mineLingyouhuiIcon;
    ImageButton mineLingyohuiClose;
    TextView mineLingyouhui;
    RoundRelativeLayout mineNoticeLayout;
    RoundedImageView mineAvator;
    TextView mineUsername;
    Banner mineAdvbanner;
    ImageButton mineBannerClose;
    RelativeLayout mineBannerLayout;
    Banner mineAdvbanner2;
    ImageButton mineBanner2Close;
    RelativeLayout mineBanner2Layout;
    MeasureHeightRecyclerView mineServiceRecycler;
    TextView mineNewsMore;
    MeasureHeightRecyclerView mineNewsRecycler;
    TextView mineUsertel;
    AppBarLayout mineAppbarLayout;
    TextView mineToolbarTitle;
    ImageView mineToolbarSetting;
    RelativeLayout mineToolbar;
    RelativeLayout mineKaquan;
    RelativeLayout mineDingdan;
    NestedScrollView mineScrollView;
    ServiceAdapter serviceAdapter;

    /**
     * Remembers the status bar style the scroll position last chose: 1 means light mode with the
     * gray settings icon, 0 means dark mode with the normal icon. onHiddenChanged reads it to
     * restore the style when the fragment is shown again.
     */
    int statusBarMode = 0;

    public MineFragment() {
    }

    /**
     * Attaches an empty argument bundle, so getArguments() returns a bundle rather than null.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the layout is inflated with a null parent, the root element's layout_ attributes
        // from the XML are not applied; the fragment container supplies the layout params when the
        // view is attached.
        View rootView = inflater.inflate(R.layout.fragment_mine, null);
        mineLaba = rootView.findViewById(R.id.mine_laba);
        mineLingyouhuiIcon = rootView.findViewById(R.id.mine_lingyouhui_icon);
        mineLingyohuiClose = rootView.findViewById(R.id.mine_lingyohui_close);
        mineLingyouhui = rootView.findViewById(R.id.mine_lingyouhui);
        mineNoticeLayout = rootView.findViewById(R.id.mine_notice_layout);
        mineAvator = rootView.findViewById(R.id.mine_avator);
        mineUsername = rootView.findViewById(R.id.mine_username);
        mineAdvbanner = rootView.findViewById(R.id.mine_advbanner);
        mineBannerClose = rootView.findViewById(R.id.mine_banner_close);
        mineBannerLayout = rootView.findViewById(R.id.mine_banner_layout);
        mineAdvbanner2 = rootView.findViewById(R.id.mine_advbanner2);
        mineBanner2Close = rootView.findViewById(R.id.mine_banner2_close);
        mineBanner2Layout = rootView.findViewById(R.id.mine_banner2_layout);
        mineServiceRecycler = rootView.findViewById(R.id.mine_service_recycler);
        mineNewsMore = rootView.findViewById(R.id.mine_news_more);
        mineNewsRecycler = rootView.findViewById(R.id.mine_news_recycler);
        mineUsertel = rootView.findViewById(R.id.mine_usertel);
        mineAppbarLayout = rootView.findViewById(R.id.mine_appbar_layout);
        mineToolbarTitle = rootView.findViewById(R.id.mine_toolbar_title);
        mineToolbarSetting = rootView.findViewById(R.id.mine_toolbar_setting);
        mineToolbar = rootView.findViewById(R.id.mine_toolbar);
        mineKaquan = rootView.findViewById(R.id.mine_kaquan);
        mineDingdan = rootView.findViewById(R.id.mine_dingdan);
        mineScrollView = rootView.findViewById(R.id.mine_scroll);

        // A single listener forwards every click to onClick, which picks the action by view id. A
        // view wired here needs a matching case there, or its clicks do nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MineFragment.this.onClick(view);
            }
        };
        mineToolbarSetting.setOnClickListener(clickListener);
        mineKaquan.setOnClickListener(clickListener);
        mineDingdan.setOnClickListener(clickListener);
        mineAvator.setOnClickListener(clickListener);
        mineUsertel.setOnClickListener(clickListener);
        mineUsername.setOnClickListener(clickListener);
        mineBannerClose.setOnClickListener(clickListener);
        mineNewsMore.setOnClickListener(clickListener);
        mineBanner2Close.setOnClickListener(clickListener);

        // Registration happens for each created view and is undone in onDestroyView. A second
        // register call without the matching unregister would make EventBus throw, because the
        // subscriber is already registered.
        EventBus.getDefault().register(this);
        // The notice list's empty view is inflated on its own and handed to the adapter below. The
        // adapter shows it while the list has no data, and its retry button simply runs the notice
        // request again.
        emptyView = (LinearLayout) inflater.inflate(R.layout.empty_view_notice, null);
        emptyRetry = emptyView.findViewById(R.id.empty_retry);
        emptyText = emptyView.findViewById(R.id.empty_text);
        emptyRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNotices();
            }
        });

        // The grid has four columns, so the eight entries from generateServiceEntities fill two
        // rows in the order the list builds them.
        serviceAdapter = new ServiceAdapter(generateServiceEntities());
        mineServiceRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mineServiceRecycler.setAdapter(serviceAdapter);
        // Starts with no data, so the empty view is visible until getNotices supplies a non-empty
        // list.
        newsListAdapter = new NoticeAdapter(null);
        newsListAdapter.setEmptyView(emptyView);
        mineNewsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mineNewsRecycler.setAdapter(newsListAdapter);


        // Runs on every scroll step of the app bar. verticalOffset is 0 when the bar is fully
        // expanded and grows more negative as it collapses, and it is divided by a 128dp span, the
        // 200dp header height less the 72dp toolbar.
        mineAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset取值为负值，对其取绝对值，临界值取顶部图片高度
                //处理越界问题
                float temp = Math.abs(((float) verticalOffset) / (SizeUtils.dp2px(200) - SizeUtils.dp2px(72)));
                // Clamps the fraction so the alpha below stays within 0 to 255 once the bar has
                // scrolled past the span.
                if (temp > 1) {
                    temp = 1;
                }

                // The switch happens only strictly above 0.75. At 3x density the span is 600 - 216
                // = 384 px, so an offset of -288 gives exactly 0.75 and keeps dark mode, with the
                // toolbar alpha at round(0.75 * 255) = 191.
                if (temp > 0.75f) {
                    statusBarMode = 1;
                    StatusBarUtil.setLightMode(getActivity());
                    mineToolbarSetting.setImageResource(R.drawable.mine_settings_gray);
                } else {
                    statusBarMode = 0;
                    StatusBarUtil.setDarkMode(getActivity());
                    mineToolbarSetting.setImageResource(R.drawable.mine_settings);
                }
                // Fades the toolbar in as white: 0 while expanded, 255 once temp reaches 1. For
                // example, an offset of -500 on the 384 px span above gives 1.30, which is clamped
                // to 1 and yields alpha 255.
                int alpha = Math.round(temp * 255);
                mineToolbar.setBackgroundColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
            }
        });

        // Sizes each banner to a 115:24 ratio of the screen width minus 32dp of margin, using
        // integer math that truncates. On a 1080 px screen at 3x density this gives (1080 - 96) *
        // 24 / 115 = 23616 / 115 = 205 px.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mineAdvbanner.getLayoutParams();
        lp1.height = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32)) * 24 / 115;
        mineAdvbanner.setLayoutParams(lp1);
        // The image loader has to be in place before the banner's start() call, which runs once
        // the ad request returns.
        mineAdvbanner.setImageLoader(new GlideImageLoader());

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mineAdvbanner2.getLayoutParams();
        lp2.height = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32)) * 24 / 115;
        mineAdvbanner2.setLayoutParams(lp2);
        mineAdvbanner2.setImageLoader(new GlideImageLoader());

        // These loads are asynchronous, and their callbacks touch the banner layouts, the notice
        // adapter and the empty view, so all of these must be set up above. getUserInfo(null)
        // draws the header right away from saved data, without waiting for an event.
        getMineBannerAdv();
        getMineBanner2Adv();
        getNotices();
        getUserInfo(null);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only reacts when the fragment becomes visible, which is the case under show/hide
        // fragment switching. It reapplies the status bar style and revalidates the session.
        if (!hidden) {
            //切换状态栏的样式
            if (statusBarMode == 1) {
                StatusBarUtil.setLightMode(getActivity());
            } else {
                StatusBarUtil.setDarkMode(getActivity());
            }
            // A logged-out user gets no network call here; the header keeps whatever getUserInfo
            // last drew.
            if (TokenUtils.isLogin()) {
                //如果刷新token过期，重新验证登录
                if (TokenUtils.isRefTokenExpired()) {
                    // With an expired refresh token the session is renewed first. On success the
                    // header is redrawn from the locally saved user; on failure a dialog offers to
                    // log in again.
                    TokenUtils.refreshUserToken(new TokenUtils.OnTokenRefreshCallback() {
                        @Override
                        public void onTokenRefreshed(boolean success) {
                            if (success) {
                                getUserInfo(null);
                            } else {
                                new MyAlertDialog.Builder(getActivity())
                                        .title("登录信息过期")
                                        .message("您的登录信息已过期，请重新验证登录")

                                        .setLeftButtonClickListener("取消", new MyAlertDialog.OnClickedInterface() {
                                            @Override
                                            public void onClicked(MyAlertDialog dialog, String tag) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setRightButtonClickListener("去登录", new MyAlertDialog.OnClickedInterface() {
                                            @Override
                                            public void onClicked(MyAlertDialog dialog, String tag) {
                                                // Nothing runs after this login succeeds. The header
                                                // is updated only if a UserInfoEvent is posted
                                                // elsewhere.
                                                JumpUtils.jumpToLogin((JDActivity) getActivity(), new JumpUtils.OnSecLoginCallBack() {
                                                    @Override
                                                    public void onLoginSuccess() {
                                                    }
                                                });
                                            }
                                        }).create().show();
                            }
                        }
                    });
                } else {
                    // With a still-valid refresh token, the user profile is fetched from the
                    // server instead of being read from local storage.
                    refreshUserInfo();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistrictChanged(DistrictChangedEvent event) {
        // A district change reloads both banners and the notices, since those requests may return
        // different content. The user header is left as it is.
        getMineBannerAdv();
        getMineBanner2Adv();
        getNotices();
    }

    private void refreshUserInfo() {
        // The progress HUD is shown when the subscription starts and dismissed on both the success
        // and the error path. These callbacks cast the hosting activity to JDActivity.
        ServiceApi.with(this).userinfo()
                .subscribe(new Observer<BaseResponse<ShopUserEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ((JDActivity) getActivity()).showProgressHUD("加载中...");
                    }

                    @Override
                    public void onNext(BaseResponse<ShopUserEntity> shopUserEntity) {
                        ((JDActivity) getActivity()).dismissProgressHUD();
                        // Saves the returned user, then posts UserInfoEvent. This fragment's own
                        // getUserInfo subscriber receives that event and redraws the header from
                        // the saved copy.
                        UserUtils.saveUser(shopUserEntity.data);
                        EventBus.getDefault().post(new UserInfoEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ((JDActivity) getActivity()).dismissProgressHUD();
                        ToastUtils.showLong("获取用户信息失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Called directly with null and also as the EventBus subscriber for UserInfoEvent. The event
     * is never read; the header is always rebuilt from UserUtils.getUser(). Because of
     * ThreadMode.MAIN it runs on the main thread, so it may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserInfo(UserInfoEvent event) {
        // With a saved user, the username field ends up holding the masked phone number, since the
        // nickname set first is replaced below.
        if (UserUtils.getUser() != null) {
            mineUsername.setText(UserUtils.getUser().getNickname());

            String tel = UserUtils.getUser().getPhone();
            // Keeps the first three and last four characters, so "12345678901" becomes
            // "123****8901". Numbers of four to six characters overlap, so "12345" shows as
            // "123****2345". Shorter numbers just get "****" appended; a missing one shows "****".
            if (!TextUtils.isEmpty(tel) && tel.length() >= 4) {
                tel = tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
            } else {
                tel = (tel == null ? "" : tel) + "****";
            }
            // Replaces the nickname set a few lines earlier, so only the masked number stays
            // visible in this field.
            mineUsername.setText(tel);
            mineUsertel.setText("普通用户");


            // An empty or missing avatar URL falls back to the app icon rather than leaving the
            // previous image in place.
            if (!TextUtils.isEmpty(UserUtils.getUser().getHeadimg())) {
                ImageDisplayUtils.displayRoundImage(getActivity(), UserUtils.getUser().getHeadimg(), mineAvator);
            } else {
                mineAvator.setImageResource(R.drawable.ic_launcher);
            }
        } else {
            // With no saved user, the header shows the sign-in prompt and the default avatar.
            // Tapping any of these three views goes to login through onClick.
            mineUsername.setText("注册/登录");
            mineUsertel.setText("资料管理");
            mineAvator.setImageResource(R.drawable.useravatar);
        }

    }


    private void getMineBanner2Adv() {
        // Requests the ads for column 13 as a raw string, which is parsed by hand below rather
        // than by a typed converter.
        GetRequest<String> getRequest = OkGo.<String>get("http://api1.transit.example:81/ytbus/public/api.php/v10/ad/getAdDataByColumnId")
                .params("column_id", 13)
                .converter(new StringConvert());

        Observable<Response<String>> observable = getRequest.adapt(new ObservableResponse<String>());
        // The network call runs on the IO scheduler and its results arrive on the main thread.
        // bindToLifecycle ends the subscription at the lifecycle event matching the one it was
        // made in, here onDestroyView, so no callback touches views after they are gone.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<String> response) {
                        // Any status code other than 200 hides the banner. A 200 body still has to
                        // pass the JSON checks below before anything is shown.
                        if (response.code() == 200) {
                            try {
                                JsonReader reader = new JsonReader(new StringReader(response.body()));
                                // Lenient parsing accepts slightly malformed JSON. A body that is
                                // not a JSON object throws from getAsJsonObject, and the catch
                                // below hides the banner.
                                reader.setLenient(true);
                                JsonElement element = new JsonParser().parse(reader);
                                JsonObject jsonObject = element.getAsJsonObject();

                                // The banner is built only when "status" is present and equals 1
                                // and "data" is present. A non-numeric status throws, which also
                                // ends in the catch.
                                if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1
                                        && jsonObject.get("data") != null) {
                                    Type type = new TypeToken<List<AdvEntity>>() {
                                    }.getType();
                                    final List<AdvEntity> bannerAdEntities = new Gson().fromJson(jsonObject.get("data"), type);

                                    // An empty or null list hides the whole banner area rather
                                    // than showing an empty carousel.
                                    if (bannerAdEntities != null && bannerAdEntities.size() > 0) {
                                        mineBanner2Layout.setVisibility(View.VISIBLE);

                                        // Image URLs are collected in the same order as the
                                        // entities, so the click position below indexes the
                                        // matching entity.
                                        List<String> adList = new ArrayList<>();
                                        for (AdvEntity entity : bannerAdEntities) {
                                            adList.add(entity.getFileUrl());
                                        }
                                        // The listener captures this response's list. A reload
                                        // after a district change replaces both the listener and
                                        // the images together, so positions stay consistent.
                                        mineAdvbanner2.setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int position) {
                                                JumpUtils.dealJump("我的Banner",
                                                        bannerAdEntities.get(position).getTitle(),
                                                        bannerAdEntities.get(position).getActionEntity());
                                            }
                                        });
                                        mineAdvbanner2.setImages(adList);
                                        mineAdvbanner2.start();

                                    } else {
                                        mineBanner2Layout.setVisibility(View.GONE);
                                    }

                                } else {
                                    mineBanner2Layout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // Parse and mapping errors are only logged. The banner is hidden,
                                // so a broken response shows nothing rather than stale or partial
                                // ads.
                                e.printStackTrace();
                                mineBanner2Layout.setVisibility(View.GONE);
                            }
                        } else {
                            mineBanner2Layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mineBanner2Layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getMineBannerAdv() {
        // Same flow as getMineBanner2Adv, but for column 6, and it drives the first banner and its
        // layout.
        GetRequest<String> getRequest = OkGo.<String>get("http://api1.transit.example:81/ytbus/public/api.php/v10/ad/getAdDataByColumnId")
                .params("column_id", 6)
                .converter(new StringConvert());

        Observable<Response<String>> observable = getRequest.adapt(new ObservableResponse<String>());
        // Bound to the fragment lifecycle, so the callback is dropped once the view is destroyed.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<String> response) {
                        if (response.code() == 200) {
                            try {
                                JsonReader reader = new JsonReader(new StringReader(response.body()));
                                reader.setLenient(true);
                                JsonElement element = new JsonParser().parse(reader);
                                JsonObject jsonObject = element.getAsJsonObject();

                                if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1
                                        && jsonObject.get("data") != null) {
                                    Type type = new TypeToken<List<AdvEntity>>() {
                                    }.getType();
                                    final List<AdvEntity> bannerAdEntities = new Gson().fromJson(jsonObject.get("data"), type);

                                    // An empty result hides this banner layout. The close button
                                    // in onClick hides it the same way until the next successful
                                    // load.
                                    if (bannerAdEntities != null && bannerAdEntities.size() > 0) {
                                        mineBannerLayout.setVisibility(View.VISIBLE);

                                        List<String> adList = new ArrayList<>();
                                        for (AdvEntity entity : bannerAdEntities) {
                                            adList.add(entity.getFileUrl());
                                        }
                                        mineAdvbanner.setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int position) {
                                                JumpUtils.dealJump("我的Banner",
                                                        bannerAdEntities.get(position).getTitle(),
                                                        bannerAdEntities.get(position).getActionEntity());
                                            }
                                        });
                                        mineAdvbanner.setImages(adList);
                                        mineAdvbanner.start();

                                    } else {
                                        mineBannerLayout.setVisibility(View.GONE);
                                    }

                                } else {
                                    mineBannerLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mineBannerLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mineBannerLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mineBannerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The order of entries is the display order in the grid. An entry with a link opens as a web
     * page when tapped. One with an empty link is handled by matching its exact title in
     * onServiceEntityClicked.
     */
    private List<ServiceEntity> generateServiceEntities() {
        List<ServiceEntity> entities = new ArrayList<>();
        entities.add(new ServiceEntity("建设银行", "", R.drawable.mine_ccb));
        entities.add(new ServiceEntity("本周钜惠", "http://deals.example/", R.drawable.mine_youhui));
        entities.add(new ServiceEntity("共享单车", "", R.drawable.mine_zixingche));
        entities.add(new ServiceEntity("招商合作", "http://cizk9hbimbmhgszr.mikecrm.com/72gS4Md", R.drawable.mine_renling));
        entities.add(new ServiceEntity("天气预报", "",R.drawable.mine_zixingche));
        entities.add(new ServiceEntity("空气质量", "http://index.moji.com/show/aqi/index?cityid=1439", R.drawable.mine_renling));
        entities.add(new ServiceEntity("应用分享", "", R.drawable.mine_renling));
        entities.add(new ServiceEntity("检查更新", "", R.drawable.mine_renling));
        return entities;
    }


    /**
     * Dispatches on view id for the listener made in onCreateView. Ids without a case are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_toolbar_setting:
                ActivityUtils.startActivity(SettingsActivity.class);
                break;
            case R.id.mine_kaquan:
                // There are three routes to the shop screen on tab 2: after a successful login,
                // after a successful token refresh, or directly when the session is still valid.
                if (!TokenUtils.isLogin()) { //如果没登录
                    JumpUtils.jumpToLogin((JDActivity) getActivity(), new JumpUtils.OnSecLoginCallBack() {
                          @Override
                          public void onLoginSuccess() { //登录成功后去卡券中心
                              Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                              intent.putExtra("tab", 2);
                              ActivityUtils.startActivity(intent);
                          }
                      }
                    );
                }else { //已经登录
                    if (TokenUtils.isRefTokenExpired()) { //如果刷新token过期，重新验证登录
                        // This overload takes the activity and a flag besides the callback, unlike
                        // the call in onHiddenChanged. The dialog on failure cannot be cancelled,
                        // so the user has to press the button that leads to login.
                        TokenUtils.refreshUserToken((JDActivity) getActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                            @Override
                            public void onTokenRefreshed(boolean success) {
                                if (success) {
                                    Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                                    intent.putExtra("tab", 2);
                                    ActivityUtils.startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setTitle("登录信息已过期")
                                            .setMessage("您的登录信息已过期，请重新登录")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    JumpUtils.jumpToLogin((JDActivity) getActivity(), new JumpUtils.OnSecLoginCallBack() {
                                                        @Override
                                                        public void onLoginSuccess() {
                                                        }
                                                    });
                                                }
                                            })
                                            .create().show();
                                }
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                        intent.putExtra("tab", 2);
                        ActivityUtils.startActivity(intent);
                    }
                }
                break;
            // Same flow as the mine_kaquan case, but the shop screen opens on tab 1.
            case R.id.mine_dingdan:
                if (!TokenUtils.isLogin()) {
                    JumpUtils.jumpToLogin((JDActivity) getActivity(), new JumpUtils.OnSecLoginCallBack() {
                         @Override
                         public void onLoginSuccess() {
                             Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                             intent.putExtra("tab", 1);
                             ActivityUtils.startActivity(intent);
                         }
                     }
                    );
                }else { //已经登录
                    if (TokenUtils.isRefTokenExpired()) { //如果刷新token过期，重新验证登录
                        TokenUtils.refreshUserToken((JDActivity) getActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                            @Override
                            public void onTokenRefreshed(boolean success) {
                                if (success) {
                                    Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                                    intent.putExtra("tab", 1);
                                    ActivityUtils.startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setTitle("登录信息已过期")
                                            .setMessage("您的登录信息已过期，请重新登录")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    JumpUtils.jumpToLogin((JDActivity) getActivity(), new JumpUtils.OnSecLoginCallBack() {
                                                        @Override
                                                        public void onLoginSuccess() {
                                                        }
                                                    });
                                                }
                                            })
                                            .create().show();
                                }
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                        intent.putExtra("tab", 1);
                        ActivityUtils.startActivity(intent);
                    }
                }
                break;
            // Avatar, name and role label share one action. They open login only when logged out,
            // and do nothing otherwise.
            case R.id.mine_avator:
            case R.id.mine_username:
            case R.id.mine_usertel:
                if (!TokenUtils.isLogin()) {
                    JumpUtils.jumpToLogin((JDActivity) getActivity(), new JumpUtils.OnSecLoginCallBack() {
                                                @Override
                                                public void onLoginSuccess() {
                                                }
                                            }
                    );
                }
                break;
            // Hides the banner only for now. Its next successful load, for example after a
            // district change, sets it visible again.
            case R.id.mine_banner_close:
                mineBannerLayout.setVisibility(View.GONE);
                break;
            case R.id.mine_banner2_close:
                mineBanner2Layout.setVisibility(View.GONE);
                break;
             case R.id.mine_news_more:
                ActivityUtils.startActivity(NoticeListActivity.class);
                break;
        }
    }

    /**
     * Built in onCreateView and shared with the notice adapter as its empty view. setEmptyState
     * checks them for null because they exist only after the view is created.
     */
    private LinearLayout emptyView;
    private RoundTextView emptyRetry;
    private TextView emptyText;
    NoticeAdapter newsListAdapter;

    /**
     * State 0 shows the failure text with the retry button. Any other value shows the loading text
     * and makes the button invisible while keeping its space.
     */
    private void setEmptyState(int state) {
        if (emptyView != null && emptyText != null && emptyRetry != null) {
            if (state == 0) {
                emptyText.setText("加载失败");
                emptyRetry.setVisibility(View.VISIBLE);
            } else {
                emptyText.setText("加载中...");
                emptyRetry.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 公告行：标题和时间，点击打开 NoticeDetailActivity（extra "notice"）。
     */
    class NoticeAdapter extends BaseQuickAdapter<Notice, BaseViewHolder> {
        public NoticeAdapter(List<Notice> data) {
            super(R.layout.item_mine_notice, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Notice item) {
            // Binds the title and creation time as the Notice provides them, with no reformatting.
            helper.setText(R.id.item_notice_title, item.getTitle());
            helper.setText(R.id.item_notice_time, item.getCreateTime());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                    // The Notice object itself is passed as the "notice" extra, so it must be a
                    // type one of Intent's putExtra overloads accepts.
                    intent.putExtra("notice", item);
                    startActivity(intent);
                }
            });
        }
    }

    class ServiceAdapter extends BaseQuickAdapter<ServiceEntity, BaseViewHolder> {
        public ServiceAdapter(List<ServiceEntity> data) {
            super(R.layout.item_service, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ServiceEntity item) {
            // The icon is a drawable resource id taken from the entity, not a loaded image URL.
            helper.setText(R.id.item_service_title, item.getTitle());
            helper.setImageResource(R.id.item_service_icon, item.getImageRes());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(item.getLink())) {
                        if (item.getLink().startsWith("http://") || item.getLink().startsWith("https://")) {
                            Intent intent = new Intent(getActivity(), NewWebActivity.class);
                            intent.putExtra("url", item.getLink());
                            startActivity(intent);
                        }
                    } else {
                        onServiceEntityClicked(item);
                    }

                }
            });
        }
    }

    /**
     * Picks the action by exact title, using String switch semantics. Titles with no case here do
     * nothing when tapped, so renaming an entry in generateServiceEntities means updating the
     * matching case.
     */
    private void onServiceEntityClicked(ServiceEntity item) {
        switch (item.getTitle()) {
            case "失物招领":
                Intent intent = new Intent(getActivity(), ToolsWebActivity.class);
                intent.putExtra("title", "失物招领");
                intent.putExtra("url", "https://www.citybus.example:8091/mobile/bulletin");
                startActivity(intent);
                break;
            // Launches a WeChat mini program through the SDK instead of opening a screen in this
            // app.
            case "共享单车":
                startBikeMiniApp();
                break;
            case "天气预报":
                startActivity(new Intent(getActivity(), com.example.jiaodong.tianqi.TianQiMainActivity.class));
                break;
            case "应用分享":
                showShare();
                break;
            case "检查更新":
                UpdateUtils.checkUpdateMIUI(false);
                break;
        }
    }

    /**
     * 获取新闻动态
     */
    private void getNotices() {
        // Always asks for the first page with at most 8 items. There is no paging here; the "more"
        // link opens NoticeListActivity for the full list.
        HttpParams params = new HttpParams();
        params.put("page", 1);
        params.put("page_size", 8);

        GetRequest<String> getRequest = OkGo.<String>get("http://api1.transit.example:81/ytbus/public/api.php/v10/annc/getAnncData")
                .params(params)
                .converter(new StringConvert());

        Observable<Response<String>> observable = getRequest.adapt(new ObservableResponse<String>());
        // Runs on IO, delivers on the main thread, and is bound to the lifecycle like the banner
        // loads. The retry button in the empty view calls this method again.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<String> response) {
                        if (response.code() == 200) {
                            try {
                                JsonReader reader = new JsonReader(new StringReader(response.body()));
                                reader.setLenient(true);
                                JsonElement element = new JsonParser().parse(reader);
                                JsonObject jsonObject = element.getAsJsonObject();
                                // Uses the same status and data checks as the banner loads. Here
                                // the checks decide between filling the adapter and showing the
                                // failed empty view.
                                if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1
                                        && jsonObject.get("data") != null) {
                                    Type type = new TypeToken<List<Notice>>() {
                                    }.getType();
                                    final List<Notice> notices = new Gson().fromJson(jsonObject.get("data"), type);

                                    // A non-empty list replaces the adapter data. Every failure
                                    // path marks the list's empty view as failed, with the retry button.
                                    if (notices != null && !notices.isEmpty()) {
                                        // Hides the retry button outright, though the adapter
                                        // already stops showing the empty view once it has data.
                                        // setNewData replaces any earlier notices instead of
                                        // appending to them.
                                        mineNewsRecycler.setVisibility(View.VISIBLE);
                                        emptyRetry.setVisibility(View.GONE);
                                        newsListAdapter.setNewData(notices);
                                    } else {
                                        // An empty result is treated as a failure, so the user
                                        // sees the failure text and can retry.
                                        setEmptyState(0);
                                        emptyRetry.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    setEmptyState(0);
                                    emptyRetry.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setEmptyState(0);
                                emptyRetry.setVisibility(View.VISIBLE);
                            }
                        } else {
                            setEmptyState(0);
                            emptyRetry.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors end in the same failed empty view as bad responses.
                        e.printStackTrace();
                        setEmptyState(0);
                        emptyRetry.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 分享
     */
    private void showShare() {
        // Builds a share with text, an optional local image, a title and link URLs, then opens the
        // share panel over the current activity.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        String taolunText = "我正在使用\"烟台出行\"查询公交车的实时位置，你也来试试吧！";
        oks.setText(taolunText);
        // The image path is attached only when FileUtils returns one, so the share still works
        // without an image.
        String imagePath = new FileUtils(getActivity()).initImagePath();
        if (null != imagePath) {
            oks.setImagePath(imagePath);// 确保SDcard下面存在此张图片
        }

        //分享标题
        oks.setTitle("\"烟台出行\"上线啦！候车不再焦急，一切尽在\"掌\"握");
        oks.setTitleUrl("http://app.transit.example/gongjiao/"); // 标题的超链接
        oks.setUrl("http://app.transit.example/gongjiao/");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://app.transit.example/gongjiao/");
        // Shows the share UI using the hosting activity as its context.
        oks.show(getActivity());
    }

    /**
     * Creates a WeChat API with the top activity and an app id, then sends a request to open the
     * release build of a mini program.
     */
    private void startBikeMiniApp() {
        IWXAPI api = WXAPIFactory.createWXAPI(ActivityUtils.getTopActivity(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Unregistering here matches the registration in onCreateView, so EventBus stops delivering
     * district and user events to a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
