/*
 * Abstract base activity that shows an HTML page in a WebView, with a loading bar, a bad-network
 * retry image and a comment drawer. A subclass calls initWebView after onCreate, and implements
 * callService to fetch and load the page. parseHTML rewrites img sources in page content and
 * leaves in the shared urls field the images still to fetch. When the page whose url equals
 * htmlUrl finishes, onPageFinished reveals it and loads those images. Each loaded image is swapped
 * in through the page's refreshImg script, which is also used by the JavaScript bridge.
 */
package com.talratix.bus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talratix.ImageService.ImageService;
import com.talratix.bus.utils.DensityUtil;
import com.talratix.bus.utils.RegxpUtil;
import com.talratix.bus.widget.CommentSlidingDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WebActivity extends HeaderActivity{

	protected LinearLayout progressBar;
	protected WebView  webView;
	protected ImageView badNetButton;
	protected String htmlUrl;
	protected ArrayList<String> imageUrls = null;
	/**
	 * Images left to fetch after page load; set by parseHTML and read by onPageFinished.
	 */
	List<String> urls;
	protected CommentSlidingDrawer commentSld;
	protected String title = null;
	
	private GestureDetector detector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_setContentView(R.layout.web);
		// initWebView's touch listener uses this detector, so initWebView must run after onCreate.
		detector = new GestureDetector(onGestureListener);
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; the default handling, which can reach
        // onBackPressed, runs only when there is no history.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();   
            return true;
        }      
        return super.onKeyDown(keyCode, event);
    }
    
    public CommentSlidingDrawer getCommentSld() {
		return commentSld;
	}
    
    public void hideCommentSld(){
    	if(commentSld != null){
    		commentSld.setVisibility(View.GONE);
    		// Clears all padding on the web_ll container once the drawer is gone.
    		LinearLayout web = findViewById(R.id.web_ll);
    		web.setPadding(0, 0, 0, 0);
    	}
    }
    
	
	/**
	 * Wires the views, the script bridge and the clients, then starts the first load through
	 * callService.
	 */
	public void initWebView(String htmlUrl,String title,final boolean hasEditComment){
		this.htmlUrl = htmlUrl;
		
		addHeader(title, true);
		webView = (WebView)_findViewById(R.id.webView1);
		
		webView.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {  
				// Every callback in onGestureListener returns false, so the WebView still handles
				// each touch itself.
				return detector.onTouchEvent(event);
			} 
		});  
		
		progressBar = (LinearLayout)_findViewById(R.id.loadingbar);
		commentSld = (CommentSlidingDrawer)_findViewById(R.id.comment_foot);
		commentSld.setNewsId(this.getNewsId());
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Page scripts reach these methods as showimage.loadImage and showimage.getScreenWidth.
		webView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void loadImage(final String realUrl)
            {
            	// Forces a download of one image; on a real bitmap the page's refreshImg gets both
            	// the remote url and its local name.
            	ImageService.getInstance().loadBitmap(realUrl, null, true,
							ImageService.GET_IMAGE_FORCE_LOAD, new ImageService.ImageCallback() {
								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap, int imgType) {
									if (bitmap != null && imgType != ImageService.IMG_TYPE_PLACEHOLDER) {
										String localUrl = ImageService
												.getInstance()
												.changeToLocalName(realUrl);
										webView.loadUrl("javascript:refreshImg('"	+jsString(realUrl)+"', '"+ jsString(localUrl) + "')");
										System.out.println("init imageload success");
									} else {
										System.out.println("init imageload failed, bitmap is null");
									}
								}
							});
            }
            
            @JavascriptInterface
            public int getScreenWidth(){        
            	// Screen width in density-independent units, for page layout.
            	return DensityUtil.px2dip(DensityUtil.screenWidth(WebActivity.this));      	
            } 
            
        },"showimage");
		WebSettings webSetting = webView.getSettings();
		// Needed for the showimage bridge and for the refreshImg calls.
		webSetting.setJavaScriptEnabled(true);
		// 本地缓存的图片是 file:// 文件（API 30 起默认不许读）
		webSetting.setAllowFileAccess(true);
		webSetting.setUseWideViewPort(false);
		webSetting.setSupportZoom(false);
		webSetting.setPluginState(WebSettings.PluginState.ON);
		
		webView.setWebViewClient(webViewClient);
		final Context context = webView.getContext();
		webView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		        // The dialog cannot be cancelled, so OK is the only way out and it always confirms
		        // the result; returning true marks the alert as handled.
		        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("alert").setMessage(message).setPositiveButton("ok", 
		                new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        result.confirm();
		                    }
		                    
		        });

		        b.setCancelable(false);
		        b.create();
		        b.show();
		        return true;
		    };
		   
		    @Override
		    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		    	
		    }; 
		});
		
		
		badNetButton = (ImageView) _findViewById(R.id.badNet2);
		// Each tap on the retry image runs callService again.
		badNetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callService();
			}
		});
		
		callService();
		
	}
	
	/**
	 * Runs once from initWebView and again on every retry tap; the page is only revealed when the
	 * finished url equals htmlUrl.
	 */
	protected abstract void callService();
	
	private static String jsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || "/.:_-".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Finishes for any other url are ignored, so the loading bar stays until htmlUrl
			// completes.
			if (url.equals(htmlUrl)){
				badNetButton.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				long total = TrafficStats.getTotalRxBytes();
				if (total != TrafficStats.UNSUPPORTED) {
					TrafficStats.getTotalRxBytes();
				}
				// Only images that parseHTML neither found cached nor deferred for a tap are
				// fetched here, in tap-to-load mode.
				if(urls != null){
					for (int i = 0; i < urls.size(); i++) {
						final String imgurl = urls.get(i);
						ImageService.getInstance().loadBitmap(imgurl, null, true, ImageService.GET_IMAGE_TAP_TO_LOAD, new ImageService.ImageCallback() {
							
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap,
									int imgType) { 
								if(bitmap != null && imgType != ImageService.IMG_TYPE_PLACEHOLDER){
									String localUrl = ImageService.getInstance().changeToLocalName(imgurl);
				                    webView.loadUrl("javascript:refreshImg('"+jsString(imgurl)+"', '"+jsString(localUrl)+"')");
				                    System.out.println("imageload success");
								}else{
									System.out.println("imageload failed, bitmap is null");
								}
							}
						});
					}
				}
				  
				
				webView.requestFocus();
			}
			
			
		} 
		
		@Override
   	 	public void onReceivedSslError(WebView view, SslErrorHandler handler,
   			SslError error) {
           // Any certificate error stops the load instead of proceeding.
           handler.cancel();
    	}

	};
	
	
	
	
	/**
	 * Replaces the first occurrence of each img src value. Cached images point to their local
	 * name. On a mobile network with image loading disabled, the injected quote turns src="a.jpg"
	 * into src="base_empty_view.png" tapToLoad="true" realUrl="a.jpg". Otherwise it becomes
	 * src="icon.png" realUrl="a.jpg".
	 */
	protected String parseHTML(String content){
		urls = RegxpUtil.getXmlTagAttrib(content, "img", "src");
		if(urls != null){
			List<String> localUrls = new ArrayList<String>();
			List<String> needUserLoadUrl = new ArrayList<String>();
			for(int i=0;i<urls.size();i++){
				String url = urls.get(i);
				// the url is replaced literally, not as a regular expression
				String quotedUrl = Pattern.quote(url);
				boolean isLocal = ImageService.getInstance().isLocalHasBitmap(url);
				if(isLocal){
					content = content.replaceFirst(quotedUrl, Matcher.quoteReplacement(ImageService.getInstance().changeToLocalName(url)));
					localUrls.add(url);
				}else{
					if(BusApplication.getInstance().getNetType() == ConnectivityManager.TYPE_MOBILE && BusApplication.getInstance().disable3GLoadImage()){
						content = content.replaceFirst(quotedUrl, Matcher.quoteReplacement("base_empty_view.png\" tapToLoad=\"true\" realUrl=\""+url));
						needUserLoadUrl.add(url);
					}else{
						content = content.replaceFirst(quotedUrl, Matcher.quoteReplacement("icon.png\" realUrl=\""+url));
					}
					
				}
				// imageUrls is never cleared here, so each call appends every src again.
				if(imageUrls==null) imageUrls = new ArrayList<String>();
				imageUrls.add(url);
			} 
			// removeAll drops every copy of a url, duplicates included.
			urls.removeAll(localUrls);
			urls.removeAll(needUserLoadUrl);
		}
		return content;
	}
	
	public ImageView getBadNetButton() {
		return badNetButton;
	}
	
	public LinearLayout getProgressBar() {
		return progressBar;
	}
	@Override
	public void onBackPressed() {
		// An open comment drawer is closed first; only then does back leave the activity.
		if (commentSld!=null&&commentSld.isOpened()) {
			commentSld.animateClose();
		}else{
			super.onBackPressed();
		}
	};
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Results that are not OK return early and never reach the superclass.
		 if(resultCode != RESULT_OK)return;
		 
		 switch (requestCode) {
			case CommentSlidingDrawer.COMMENT_REQUEST_CODE:
				// After a comment activity succeeds, the comments reload if the drawer has its
				// pull-down view.
				if (getCommentSld().getCommentPullDownView() != null) {
					getCommentSld().loadComment(); }			
			default:
				break;
		 }
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	 
	 GestureDetector.OnGestureListener onGestureListener =  new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) { 
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) { 
			// A left-to-right fling acts as back when it covers more than 200 px sideways, drifts
			// under 50 px vertically and moves faster than 200 px/s. For example, going from x=100
			// to x=350 with 20 px of vertical drift goes back.
			if(e2.getX() - e1.getX() > 200
					&& (Math.abs(e1.getY() - e2.getY()) < 50) 
					&& (Math.abs(velocityX) > 200))
	         {
				WebActivity.this.onBackPressed();
			}
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		 
	};
}
