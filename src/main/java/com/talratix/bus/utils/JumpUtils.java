/*
 * Turns configured "click" actions into navigation: in-app web pages, the phone browser, WeChat
 * mini programs, WeChat customer-service chats and in-app screens. Each jump that passes
 * validation is recorded as an analytics event. dealJump checks an ActionEntity and dispatches on
 * its scheme type, and "inapp" actions go on to startActivityInApp, which switches on a
 * destination key. Shop and payment destinations first check login: jumpToLogin defers the launch
 * until login succeeds, and TokenUtils.refreshUserToken confirms an existing session. Every launch
 * takes the current top activity from ActivityUtils as its context, and jumpToLogin shares state
 * with LoginNewActivity through its static afterLogin field.
 */
package com.talratix.bus.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.talratix.bus.BusApplication;
import com.talratix.bus.Haiwei365WebActivity;
import com.talratix.bus.JDActivity;
import com.talratix.bus.LoginNewActivity;
import com.talratix.bus.NearbyMap2Activity;
import com.talratix.bus.NewWebActivity;
import com.talratix.bus.NoticeDetailActivity;
import com.talratix.bus.NoticeListActivity;
import com.talratix.bus.ToolsWebActivity;
import com.talratix.bus.TransferActivity;
import com.talratix.bus.UnionPaymentH5Activity;
import com.talratix.bus.WXOpenCustomerActivity;
import com.talratix.bus.entity.UserInfoEvent;
import com.talratix.bus.newentity.ActionEntity;
import com.talratix.bus.newentity.ToActivityEntity;
import com.talratix.bus.newentity.ToWxEntity;
import com.talratix.bus.shop.entity.ShopUserEntity;
import com.talratix.bus.shop.http.BaseResponse;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.goodsdetail.GoodsDetailActivity;
import com.talratix.bus.shop.ui.main.ShopMainActivity;
import com.talratix.bus.shop.ui.sale.SaleGoodsListActivity;
import com.talratix.bus.shop.utils.UserUtils;
import com.talratix.bus.widget.MyAlertDialog;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class JumpUtils {


    /**
     * from and title only feed the analytics map, plus the page title for webview jumps. Nothing
     * happens unless the action is non-null, its eventType is exactly "click" and its scheme type
     * is one of the four handled below. Those early returns show no toast and log no event.
     */
    public static void dealJump(String from,String title, final ActionEntity actionEntity){
        if(actionEntity==null)
            return;
        if(actionEntity.getSchemeType()==null)
            return;
        if(actionEntity.getEventType()==null)
            return;
        if(!actionEntity.getEventType().equals("click"))
            return;
        // The comparisons are case-sensitive, so a scheme type of "WebView" or "WXAPP" fails this
        // whitelist and the call returns silently.
        if(!
                (actionEntity.getSchemeType().equals("webview")||
                actionEntity.getSchemeType().equals("browser")||
                actionEntity.getSchemeType().equals("wxapp")||
                actionEntity.getSchemeType().equals("inapp"))
                )
            return;


        // The entity is logged only after the filters above, so ignored actions leave no log line.
        Log.w("JumpUtils",actionEntity.toString());
        // Each scheme needs its own config: webview and browser need a link URL, wxapp needs an
        // appId and inapp needs a destination key. A missing one shows a toast and returns before
        // the analytics event, so rejected jumps are never counted.
        if(actionEntity.getSchemeType().equals("webview")){
            if(actionEntity.getLinkConfig()==null||
                    TextUtils.isEmpty(actionEntity.getLinkConfig().getLinkUrl())){
                ToastUtils.showLong("参数配置错误");
                return;
            }
        }
        if(actionEntity.getSchemeType().equals("browser")){
            if(actionEntity.getLinkConfig()==null||
                    TextUtils.isEmpty(actionEntity.getLinkConfig().getLinkUrl())){
                ToastUtils.showLong("参数配置错误");
                return;
            }
        }
        if(actionEntity.getSchemeType().equals("wxapp")){
            if(actionEntity.getWxappConfig()==null||
                    TextUtils.isEmpty(actionEntity.getWxappConfig().getAppId())){
                ToastUtils.showLong("参数配置错误");
                return;
            }
        }
        // A non-empty destination key here also keeps startActivityInApp from switching on a null
        // String, which would throw NullPointerException.
        if(actionEntity.getSchemeType().equals("inapp")){
            if(actionEntity.getInappConfig()==null||
                    TextUtils.isEmpty(actionEntity.getInappConfig().getTo())){
                ToastUtils.showLong("参数配置错误");
                return;
            }
        }
        // The analytics parameters are built only after validation. title and from may be null,
        // which HashMap accepts, and each branch below adds its own "link" entry.
        Map<String,String> map = new HashMap<>();
        map.put("title",title);
        map.put("from",from);
        map.put("scheme_type",actionEntity.getSchemeType());

        switch (actionEntity.getSchemeType()){
            case "webview":
                // Only an exact string match on this one address opens ToolsWebActivity, which
                // gets no share flag. Any other URL goes to NewWebActivity, including the same
                // address with a trailing slash.
                if(actionEntity.getLinkConfig().getLinkUrl().equals("https://bus.example:8091/mobile/bulletin")){
                    Intent newIntent = new Intent(ActivityUtils.getTopActivity(), ToolsWebActivity.class);
                    newIntent.putExtra("url","https://bus.example:8091/mobile/bulletin");
                    newIntent.putExtra("title",title);
                    ActivityUtils.startActivity(newIntent);
                    // The link is stored as the Gson JSON form of the string, so it keeps its
                    // quotes: a URL abc is recorded as "abc" with the double quotes included. The
                    // inapp branch records its key without quotes.
                    map.put("link",new Gson().toJson(actionEntity.getLinkConfig().getLinkUrl()));
                }else {
                    Intent newIntent = new Intent(ActivityUtils.getTopActivity(), NewWebActivity.class);
                    newIntent.putExtra("url", actionEntity.getLinkConfig().getLinkUrl());
                    newIntent.putExtra("title", title);
                    // Sharing is enabled only when getShare() returns exactly 1, so 0 and 2 both
                    // give false.
                    newIntent.putExtra("share", actionEntity.getLinkConfig().getShare() == 1);
                    ActivityUtils.startActivity(newIntent);
                    map.put("link", new Gson().toJson(actionEntity.getLinkConfig().getLinkUrl()));
                }
                break;
            case "browser":
                // show() returns at once, so the "link" entry and the analytics event below are
                // recorded whether the user later allows or refuses the browser jump.
                new MyAlertDialog.Builder(ActivityUtils.getTopActivity())
                        .title("跳转到手机浏览器")
                        .message("您正在跳转到手机默认浏览器")
                        .setLeftButtonClickListener("拒绝", new MyAlertDialog.OnClickedInterface() {
                            @Override
                            public void onClicked(MyAlertDialog dialog, String msg) {
                                dialog.dismiss();
                            }
                        })
                        .setRightButtonClickListener("允许", new MyAlertDialog.OnClickedInterface() {
                            @Override
                            public void onClicked(MyAlertDialog dialog, String msg) {
                                dialog.dismiss();
                                // The link is parsed only when the user taps allow. The
                                // ACTION_VIEW intent is then started directly on whichever
                                // activity is on top at that moment.
                                Uri uri = Uri.parse(actionEntity.getLinkConfig().getLinkUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                ActivityUtils.getTopActivity().startActivity(intent);
                            }
                        }).create()
                        .show();
                map.put("link",new Gson().toJson(actionEntity.getLinkConfig().getLinkUrl()));
                break;
            case "wxapp":
                // startWXMiniApp shows its own confirmation dialog. The analytics link here is the
                // whole wxapp config serialized to JSON, not just the appId.
                startWXMiniApp(actionEntity.getWxappConfig());
                map.put("link",new Gson().toJson(actionEntity.getWxappConfig()));
                break;
            case "inapp":
                startActivityInApp(actionEntity.getInappConfig());
                // This records the raw destination key, for example huancheng, without JSON
                // quoting.
                map.put("link",actionEntity.getInappConfig().getTo());
                break;
            default:
                UpdateUtils.checkUpdateMIUI(false);
                break;

        }

        // This is reached only after validation, once per jump, under the event name "Jump" with
        // the parameters gathered above.
        MobclickAgent.onEvent(BusApplication.getInstance(),"Jump",map);
    }

    /**
     * 打开企业微信客服会话
     */
    public static void startWXOpenCustomer(String corpId, String url){
        // A fresh IWXAPI is created on every call, using the top activity as context.
        // getWXAppSupportAPI reports the API level of the installed WeChat. Below the required
        // level the method returns with no toast or other feedback.
        IWXAPI api = WXAPIFactory.createWXAPI(ActivityUtils.getTopActivity(), "WX_APP_ID_PLACEHOLDER");
        int wxSdkVersion = api.getWXAppSupportAPI();
        // 仅在微信版本支持客服会话时发起
        if (wxSdkVersion >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            /****企业微信的corpId****/
            req.corpId = corpId;
            /****客服URL****/
            req.url = url;
            // The boolean returned by sendReq is not checked, so the caller gets no sign of
            // whether WeChat accepted the request.
            api.sendReq(req);
        }
    }

    /**
     * The entity is captured by the allow handler and read only when the user taps allow. Refusing
     * just dismisses the dialog. This method does not check the entity itself; dealJump has
     * already required a non-empty appId.
     */
    public static void startWXMiniApp(final ToWxEntity entity){
        new MyAlertDialog.Builder(ActivityUtils.getTopActivity())
                    .title("跳转到微信")
                    .message("您正在跳转到微信小程序")
                    .setLeftButtonClickListener("拒绝", new MyAlertDialog.OnClickedInterface() {
                        @Override
                        public void onClicked(MyAlertDialog dialog, String msg) {
                            dialog.dismiss();
                        }
                    })
                    .setRightButtonClickListener("允许", new MyAlertDialog.OnClickedInterface() {
                        @Override
                        public void onClicked(MyAlertDialog dialog, String msg) {
                            dialog.dismiss();
                            // The dialog is dismissed before WeChat is launched, so it is gone
                            // when the user comes back to the app.
                            startWXMiniAppAfterAlert(entity);
                        }
                    }).create()
                    .show();


    }


    /**
     * This launches the mini program with no confirmation, so callers that skip startWXMiniApp
     * also skip the user prompt. The entity must be non-null because getAppId is called on it
     * unconditionally.
     */
    public static void startWXMiniAppAfterAlert(ToWxEntity entity) {

        IWXAPI api = WXAPIFactory.createWXAPI(ActivityUtils.getTopActivity(), "WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = entity.getAppId(); // 填小程序原始id
        // An empty or null path leaves req.path unset, so the request carries no page path.
        if(!TextUtils.isEmpty(entity.getPath())){
           req.path = entity.getPath();
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版
        api.sendReq(req);
    }

    /**
     * toActivityEntity and its key must be non-null, because a switch on a null String throws
     * NullPointerException. Params are read with get(...).getAsString(). A missing member gives
     * null, and calling getAsString on that null throws, which is why most branches wrap the reads
     * in try/catch.
     */
    public static void startActivityInApp(ToActivityEntity toActivityEntity){
        String to = toActivityEntity.getTo();
        switch (to){
            case "huancheng":
                ActivityUtils.startActivity(TransferActivity.class);
                break;

            case "haiwei365":
                ActivityUtils.startActivity(Haiwei365WebActivity.class);
                break;

            // annc_id is required and line_id is optional. For example, annc_id 12 with no line_id
            // opens the notice detail screen with only the "id" extra. A missing or empty annc_id,
            // null params, or a value getAsString rejects (such as a nested object) all end in the
            // same error toast.
            case "notice":
                if(toActivityEntity.getParams()!=null){
                    try {
                        String id = null;
                        String lineid = null;
                        if(toActivityEntity.getParams().get("annc_id")!=null){
                            id = toActivityEntity.getParams().get("annc_id").getAsString();
                        }
                        if(toActivityEntity.getParams().get("line_id")!=null){
                            lineid = toActivityEntity.getParams().get("line_id").getAsString();
                        }
                        if(!TextUtils.isEmpty(id)){
                            Intent intent = new Intent(ActivityUtils.getTopActivity(), NoticeDetailActivity.class);
                            intent.putExtra("id",id);
                            if(!TextUtils.isEmpty(lineid)){
                                intent.putExtra("lineid",lineid);
                            }
                            ActivityUtils.startActivity(intent);
                        }else {
                            ToastUtils.showLong("参数错误");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtils.showLong("参数错误");
                    }
                }else {
                    ToastUtils.showLong("参数错误");
                }
                break;


            case "yijianfankui":
                FeedbackAPI.openFeedbackActivity();
                break;

            case "notice_list":
                ActivityUtils.startActivity(NoticeListActivity.class);
                break;

            // Coordinates are added only when the application holds a current location. Otherwise
            // the nearby map opens with no lat or lon extras.
            case "fujinzhandian":
                Intent newIntent = new Intent(ActivityUtils.getTopActivity(), NearbyMap2Activity.class);
                if(BusApplication.getInstance().getCurrentLatLng()!=null){
                    newIntent.putExtra("lat",BusApplication.getInstance().getCurrentLatLng().getLatitude());
                    newIntent.putExtra("lon",BusApplication.getInstance().getCurrentLatLng().getLongitude());
                }
                ActivityUtils.startActivity(newIntent);
                break;

            // Null params are not checked before get is called. The resulting NullPointerException
            // is caught below and shown as the same error toast as a missing corpid or corpurl.
            // Both values must be present and non-empty before the chat request is sent.
            case "wx_customer":
                try {
                    if((toActivityEntity.getParams().get("corpid")!=null)&&
                            (toActivityEntity.getParams().get("corpurl")!=null)){
                        String corpid = toActivityEntity.getParams().get("corpid").getAsString();
                        String corpurl = toActivityEntity.getParams().get("corpurl").getAsString();
                        if(!TextUtils.isEmpty(corpid)&&!TextUtils.isEmpty(corpurl)){
                            startWXOpenCustomer(corpid,corpurl);
                        }else {
                            ToastUtils.showLong("参数错误");
                        }
                    }else {
                        ToastUtils.showLong("参数错误");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.showLong("参数错误");
                }
                break;

            // shop_main, shop_card and shop_order share one flow that differs only in the tab
            // extra: 0, 2 and 1 respectively. The cast requires the top activity to be a
            // JDActivity; any other activity throws ClassCastException.
            case "shop_main":
                if(!TokenUtils.isLogin()){
                    jumpToLogin((JDActivity) ActivityUtils.getTopActivity(), new OnSecLoginCallBack() {
                        @Override
                        public void onLoginSuccess() {
                            Intent intent  = new Intent(ActivityUtils.getTopActivity(), ShopMainActivity.class);
                            intent.putExtra("tab",0);
                            ActivityUtils.startActivity(intent);
                        }
                    });
                }else {
                    // When already logged in, the token is refreshed before the shop opens. On
                    // failure the user is sent to the login screen with a toast, and no afterLogin
                    // callback is set here.
                    TokenUtils.refreshUserToken((JDActivity) ActivityUtils.getTopActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                        @Override
                        public void onTokenRefreshed(boolean success) {
                            if(success){
                                Intent intent  = new Intent(ActivityUtils.getTopActivity(), ShopMainActivity.class);
                                intent.putExtra("tab",0);
                                ActivityUtils.startActivity(intent);
                            }else {
                                ToastUtils.showLong("登录信息已过期，请重新登录");
                                ActivityUtils.startActivity(LoginNewActivity.class);
                            }
                        }
                    });
                }
                break;
            case "shop_card":
                if(!TokenUtils.isLogin()){
                    jumpToLogin((JDActivity) ActivityUtils.getTopActivity(), new OnSecLoginCallBack() {
                        @Override
                        public void onLoginSuccess() {
                            Intent intent  = new Intent(ActivityUtils.getTopActivity(), ShopMainActivity.class);
                            intent.putExtra("tab",2);
                            ActivityUtils.startActivity(intent);
                        }
                    });
                }else {
                    TokenUtils.refreshUserToken((JDActivity) ActivityUtils.getTopActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                        @Override
                        public void onTokenRefreshed(boolean success) {
                            if(success){
                                Intent intent  = new Intent(ActivityUtils.getTopActivity(), ShopMainActivity.class);
                                intent.putExtra("tab",2);
                                ActivityUtils.startActivity(intent);
                            }else {
                                ToastUtils.showLong("登录信息已过期，请重新登录");
                                ActivityUtils.startActivity(LoginNewActivity.class);
                            }
                        }
                    });
                }

                break;
            case "shop_order":
                if(!TokenUtils.isLogin()){
                    jumpToLogin((JDActivity) ActivityUtils.getTopActivity(), new OnSecLoginCallBack() {
                        @Override
                        public void onLoginSuccess() {

                            Intent intent  = new Intent(ActivityUtils.getTopActivity(), ShopMainActivity.class);
                            intent.putExtra("tab",1);
                            ActivityUtils.startActivity(intent);
                        }
                    });
                }else {
                    TokenUtils.refreshUserToken((JDActivity) ActivityUtils.getTopActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                        @Override
                        public void onTokenRefreshed(boolean success) {
                            if(success){
                                Intent intent  = new Intent(ActivityUtils.getTopActivity(), ShopMainActivity.class);
                                intent.putExtra("tab",1);
                                ActivityUtils.startActivity(intent);
                            }else {
                                ToastUtils.showLong("登录信息已过期，请重新登录");
                                ActivityUtils.startActivity(LoginNewActivity.class);
                            }
                        }
                    });
                }
                break;

            // A guest is sent straight to the sale list without logging in, while a logged-in user
            // has the token refreshed first. With null params this case shows nothing, not even a
            // toast.
            case "sale_active":
                if(toActivityEntity.getParams()!=null){
                    String saleActivityId = null;
                    try {
                        // A missing active_id makes get return null, so getAsString throws. The
                        // exception is swallowed, saleActivityId stays null and the error toast
                        // below is shown.
                        saleActivityId = toActivityEntity.getParams().get("active_id").getAsString();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(!TextUtils.isEmpty(saleActivityId)){
                        if(!TokenUtils.isLogin()){
                            Intent newintent = new Intent(ActivityUtils.getTopActivity(),SaleGoodsListActivity.class);
                            newintent.putExtra("active_id",saleActivityId);
                            ActivityUtils.startActivity(newintent);
                        }else {
                            // saleActivityId is assigned more than once, so it is not effectively
                            // final and cannot be captured by the anonymous callback. This final
                            // copy is what the callback reads.
                            String finalSaleActivityId = saleActivityId;
                            TokenUtils.refreshUserToken((JDActivity) ActivityUtils.getTopActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                                @Override
                                public void onTokenRefreshed(boolean success) {
                                    if(success){
                                        Intent newintent = new Intent(ActivityUtils.getTopActivity(),SaleGoodsListActivity.class);
                                        newintent.putExtra("active_id", finalSaleActivityId);
                                        ActivityUtils.startActivity(newintent);
                                    }else {
                                        ToastUtils.showLong("登录信息已过期，请重新登录");
                                        ActivityUtils.startActivity(LoginNewActivity.class);
                                    }
                                }
                            });
                        }
                    }else {
                        ToastUtils.showLong("参数错误");
                    }
                }
                break;


            // The UnionPay page always needs a valid session: guests go through login and
            // logged-in users through a token refresh. The optional title param is read only
            // inside those callbacks, after login, and is separate from dealJump's title argument.
            case "unionpay_payment":
                if(!TokenUtils.isLogin()){
                    jumpToLogin((JDActivity) ActivityUtils.getTopActivity(), new OnSecLoginCallBack() {
                        @Override
                        public void onLoginSuccess() {
                            String title = null;
                            if(toActivityEntity.getParams()!=null&&toActivityEntity.getParams().get("title")!=null){
                                try {
                                    // A title value that getAsString rejects is treated as absent,
                                    // so the payment page still opens, just without a title extra.
                                    title = toActivityEntity.getParams().get("title").getAsString();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    title = null;
                                }
                            }
                            getUnionPaymentUrl((JDActivity) ActivityUtils.getTopActivity(),title);
                        }
                    });
                }else {
                    TokenUtils.refreshUserToken((JDActivity) ActivityUtils.getTopActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                        @Override
                        public void onTokenRefreshed(boolean success) {
                            if(success){
                                String title = null;
                                if(toActivityEntity.getParams()!=null&&toActivityEntity.getParams().get("title")!=null){
                                    try {
                                        title = toActivityEntity.getParams().get("title").getAsString();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        title = null;
                                    }
                                }
                                getUnionPaymentUrl((JDActivity) ActivityUtils.getTopActivity(),title);
                            }else {
                                ToastUtils.showLong("登录信息已过期，请重新登录");
                                ActivityUtils.startActivity(LoginNewActivity.class);
                            }
                        }
                    });
                }
                break;

            // This follows the sale_active flow, but here null params also produce the error
            // toast.
            case "goods_detail":
                if(toActivityEntity.getParams()!=null){
                    String goodscode = null;
                    try {
                        goodscode = toActivityEntity.getParams().get("code").getAsString();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(!TextUtils.isEmpty(goodscode)){
                        if(!TokenUtils.isLogin()){
                            Intent newintent = new Intent(ActivityUtils.getTopActivity(), GoodsDetailActivity.class);
                            newintent.putExtra("goodscode",goodscode);
                            ActivityUtils.startActivity(newintent);
                        }else {
                            // A final copy is needed for the same reason as in sale_active,
                            // because goodscode is reassigned inside the try.
                            String finalGoodscode = goodscode;
                            TokenUtils.refreshUserToken((JDActivity) ActivityUtils.getTopActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                                @Override
                                public void onTokenRefreshed(boolean success) {
                                    if(success){
                                        Intent newintent = new Intent(ActivityUtils.getTopActivity(),GoodsDetailActivity.class);
                                        newintent.putExtra("goodscode", finalGoodscode);
                                        ActivityUtils.startActivity(newintent);
                                    }else {
                                        ToastUtils.showLong("登录信息已过期，请重新登录");
                                        ActivityUtils.startActivity(LoginNewActivity.class);
                                    }
                                }
                            });
                        }
                    }else {
                        ToastUtils.showLong("参数错误");
                    }
                }else {
                    ToastUtils.showLong("参数错误");
                }
                break;
            // Any key not listed above, including a misspelled one, falls through to
            // UpdateUtils.checkUpdateMIUI(false) instead of showing an error.
            default:
                UpdateUtils.checkUpdateMIUI(false);
                break;

        }
    }
    /**
     * The single method is run once login completes. jumpToLogin stores it as a method reference,
     * so implementations must not depend on being called on any particular object.
     */
    public interface OnSecLoginCallBack{
        void onLoginSuccess();
    }
    /**
     * Both arguments must be non-null, otherwise only a toast is shown; with valid arguments it
     * opens LoginNewActivity, which calls the callback after a successful login.
     */
    public static void jumpToLogin(JDActivity activity,final OnSecLoginCallBack callBack){
        if(activity==null||callBack==null){
            ToastUtils.showLong("参数错误");
            return;
        }
        // afterLogin is a single static slot, so a second jumpToLogin made before the first login
        // finishes replaces the earlier pending action. The slot is filled before the login screen
        // starts, so it is already set when that screen runs.
        LoginNewActivity.afterLogin = callBack::onLoginSuccess;
        ActivityUtils.startActivity(LoginNewActivity.class);
    }


    /**
     * This fetches the current user's profile, stores it through UserUtils and notifies EventBus
     * subscribers. Errors are only printed, so the stored user and the listeners stay unchanged
     * when the request fails.
     */
    public static void refreshUserInfo(JDActivity activity){
        ServiceApi
                .with(activity)
                .userinfo()
                .subscribe(new Observer<BaseResponse<ShopUserEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(BaseResponse<ShopUserEntity> response) {
                        // The user is saved before the event is posted, so subscribers that reload
                        // from UserUtils on UserInfoEvent read the new data.
                        UserUtils.saveUser(response.data);
                        EventBus.getDefault().post(new UserInfoEvent());
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the payment page URL and opens it in UnionPaymentH5Activity; a failed request shows
     * a toast.
     */
    private static void getUnionPaymentUrl(JDActivity activity,final String title) {
        ServiceApi
                .with(activity)
                .unionPaymentUrl()
                .subscribe(new Observer<BaseResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        Intent intent = new Intent(ActivityUtils.getTopActivity(),UnionPaymentH5Activity.class);
                        // response.data is passed as the URL as it is. The title extra is added
                        // only when non-empty, so the payment activity sees no title extra instead
                        // of an empty or null one.
                        intent.putExtra("url",response.data);
                        if(!TextUtils.isEmpty(title)){
                            intent.putExtra("title",title);
                        }
                        ActivityUtils.startActivity(intent);
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A NetworkException shows its own error message; any other failure shows
                        // a generic "network error, try again later" text.
                        ToastUtils.showLong(e instanceof NetworkException ? ((NetworkException) e).getErrorMessage() : "网络异常，请稍后再试");
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }
}
