/*
 * Loads bitmaps for ImageViews by looking in three places in turn: an in-memory LRU cache keyed by
 * the URL, then a file named from the URL by changeUrlToName, then an HTTP download. loadBitmap is
 * the entry point. It answers at once from the caches or with a placeholder, and on a miss hands
 * the request to loadBitmapFromNetwork. That method downloads on a five-thread pool and posts the
 * result back to the calling thread through a Handler. Downloaded bitmaps go into the memory cache
 * and, when asked, onto disk, so later calls to showCacheBitmap or isLocalHasBitmap find them. One
 * shared instance is built when the class loads and is reached through getInstance.
 */
package com.talratix.ImageService;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import androidx.collection.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talratix.bus.BusApplication;
import com.talratix.bus.R;
import com.talratix.bus.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageService {
	private ExecutorService executorService = null;
	private FileUtil fileUtils;

	private LruCache<String, Bitmap> mMemoryCache;

	int mForce = 0;

	// 强制加载远程图片
	public static final int GET_IMAGE_FORCE_LOAD = 1;
	// 根据配置加载远程图片
	public static final int GET_IMAGE_TAP_TO_LOAD = 0;
	// 不加载远程图片
	public static final int GET_IMAGE_TAP_NOT_LOAD = -1;

	// 加载占位图
	public static final int IMG_TYPE_PLACEHOLDER = 0;
	// 点击加载占位图
	public static final int IMG_TYPE_TAP_TO_LOAD = 1;
	// 加载本地图片
	public static final int IMG_TYPE_LOCAL = 2;
	// 加载网络的图片
	public static final int IMG_TYPE_NETWORK = 3;
	// 点击重新加载
	public static final int IMG_TYPE_TAP_RELOAD = 4;

	// 默认图片的显示
	private final Bitmap defaultPlaceholderBitmap;
	//点击加载的图片显示
	private final Bitmap defaultTapToLoadBitmap;

	/**
	 * 图片回调
	 */
	public interface ImageCallback {
		/**
		 * 当位图加载完成时调用
		 * 
		 * @param bitmap
		 *            返回加载的位图
		 * @param imgType
		 *            图片的类型
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap, int imgType);
	}

	public ImageService() {
		// Five worker threads limit how many downloads run at once; further submissions wait in
		// the pool's queue.
		executorService = Executors.newFixedThreadPool(5);
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The limit is in bytes because sizeOf below returns bytes: with a 256 MB heap limit the
		// cache holds about 32 MB of bitmaps before the least recently used are evicted.
		int cacheSize = maxMemory / 8;
		// 取手机内存的1/8作为图片的缓存
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			// 按位图占用的字节数计算大小
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height is the size of the pixel buffer; a 1000×1000 ARGB_8888
				// bitmap counts 4000 × 1000 = 4,000,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		fileUtils = new FileUtil();

		// 初始化加载默认图片
		defaultPlaceholderBitmap = ImageLoader.getInstance()
				.loadImageSync("assets://icon.png");
		// 初始化默认点击加载图片
		defaultTapToLoadBitmap = BitmapFactory.decodeResource(
				BusApplication.getInstance().getResources(),
				R.drawable.base_imageholder);
	}

	/**
	 * Built eagerly when the class loads, and the constructor reads both the application instance
	 * and ImageLoader, so both must be ready the first time this class is touched.
	 */
	static final ImageService imageService = new ImageService();

	public static ImageService getInstance() {
		return imageService;
	}

	/**
	 * 位图类加载器 通过传递的URL进行判断
	 * 
	 * @param url
	 *            加载的图片URL
	 * @param imageCallback
	 *            加载成功的图片回调接口
	 */
	@SuppressLint("HandlerLeak")
	public void loadBitmap(final String url, ImageView imageView,
			boolean isCacheToLocal, int loadMode,
			ImageCallback imageCallback) {
		// A missing callback stops the call before any lookup, because every result, including the
		// placeholder, is delivered only through it.
		if (imageCallback == null) {
			System.out.println("必须提供imageCallback!");
			return;
		}
		// A null or empty URL only logs; the callback is not invoked, so the view keeps whatever
		// it showed before.
		if (url == null || url.equals(""))
			System.out.println("必须提供图片地址!");
		else {
			//图片缓存
			Bitmap cacheBitmap = showCacheBitmap(url);
			if (cacheBitmap != null) {
				imageCallback.imageLoad(imageView,cacheBitmap, IMG_TYPE_LOCAL);
			} else {
				// The placeholder is delivered before any network decision, so on a miss the
				// callback can fire twice: the placeholder now and the downloaded image later on
				// the Handler's thread.
				imageCallback.imageLoad(imageView,defaultPlaceholderBitmap, IMG_TYPE_PLACEHOLDER);
				// With no network there is no further callback and the placeholder stays.
				if (BusApplication.getInstance().networkIsAvailable()) {
					// loadMode only matters on a mobile connection with mobile image loading
					// disabled; otherwise the download starts. Example: GET_IMAGE_TAP_NOT_LOAD
					// (-1) falls to default and leaves the placeholder.
					if (BusApplication.getInstance().getNetType() == ConnectivityManager.TYPE_MOBILE && BusApplication.getInstance().disable3GLoadImage()) {
						switch (loadMode) {
						case GET_IMAGE_FORCE_LOAD:
							loadBitmapFromNetwork(url, imageView,isCacheToLocal, imageCallback);
							break;

						case GET_IMAGE_TAP_TO_LOAD:
							imageCallback.imageLoad(imageView,defaultTapToLoadBitmap,IMG_TYPE_TAP_TO_LOAD);
							break;
						default:
							break;
						}
					} else {
						loadBitmapFromNetwork(url, imageView,isCacheToLocal, imageCallback);
					}

				}
			}
		}
	}
	
	/**
	 * 从网络加载图片
	 * isCacheToLocal true 缓存 false 不缓存
	 * @param url
	 * @param imageView
	 * @param imageCallback
	 */
	public void loadBitmapFromNetwork(final String url,final ImageView imageView,final boolean isCacheToLocal,
			final ImageCallback imageCallback) {
		if (imageCallback == null) {
			System.out.println("必须提供imageCallback!");
			return;
		}
		// The Handler binds to the looper of the thread calling this method, so the caller needs a
		// looper thread, normally the UI thread; results arrive there and never on a pool thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallback.imageLoad(imageView,(Bitmap) msg.obj, IMG_TYPE_NETWORK);
			}
		};
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap resBitmap = getNetBitmapByURL(url);
				// A failed download skips both caches but still sends a message, so the callback
				// receives a null bitmap typed IMG_TYPE_NETWORK and has to handle it.
				if (resBitmap != null) {
					// 缓存本地操作
					if (isCacheToLocal) {
						try {
							// The file name comes from changeUrlToName, the same mapping
							// showCacheBitmap and isLocalHasBitmap use to find the file again; a
							// save failure is only logged and the bitmap is still cached in
							// memory.
							FileUtil.savaBitmap(changeUrlToName(url),
									resBitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					addBitmapToMemoryCache(url, resBitmap);
				}
				Message message = handler.obtainMessage(0, resBitmap);
				message.sendToTarget();
			}
		});
	}

	static int imageIndex = 1;

    /**
     * 下载图片；相对地址拼接在配置的图片地址之后，出错时返回null
     */
    public Bitmap getNetBitmapByURL(String imgUrl) {
        String imageAddress = BusApplication.getInstance().getResources().getString(R.string.image_address);
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            // The URL is split at its last slash so that only the final segment is URL-encoded.
            // Example: "/upload/a b.jpg" gives the prefix "/upload/" and the name "a+b.jpg".
            String urlNamePref = imgUrl.substring(0, imgUrl.lastIndexOf("/") + 1);
            String urlNameSuf = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
            URL url;
            if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
                url = new URL(urlNamePref + URLEncoder.encode(urlNameSuf, "utf-8"));
            } else {
                // A relative path drops its first character and is appended to the configured
                // image address, so "/upload/a b.jpg" becomes image_address + "upload/a+b.jpg". A
                // path with no slash leaves an empty prefix, substring(1) throws, and the generic
                // catch returns null.
                url = new URL(imageAddress + urlNamePref.substring(1) + URLEncoder.encode(urlNameSuf, "utf-8"));
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            is = connection.getInputStream();

            try {
                // A null result means the stream did not decode as an image; an OutOfMemoryError
                // while decoding is caught here and also gives null.
                bitmap = BitmapFactory.decodeStream(is);

            } catch (OutOfMemoryError e) {
                System.out.println("OutOfMemory !!!!!!!!!");
                bitmap = null;
            }
            if (bitmap == null) {
                System.out.println("BitmapFactory.decodeByteArray 返回null");
            }
            if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED) {
                TrafficStats.getTotalRxBytes();
                ++imageIndex;
            }
        } catch (MalformedURLException e) {
            System.out.println("getNetBitmapByURL URL格式错误");
            bitmap = null;
        } catch (IOException e) {
            System.out.println("getNetBitmapByURL IO异常");
            bitmap = null;
        } catch (Exception e) {
            System.out.println("getNetBitmapByURL 未知异常");
            bitmap = null;
        } finally {
            // The stream and the connection are released on every path, including failures.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
	
	/**
	 * 通过URL显示Bitmap
	 * @param urlPath
	 * @return
	 */
	public Bitmap showCacheBitmap(String urlPath) {
		// Memory is checked first. A disk hit is decoded and promoted into the memory cache, so
		// the next call for the same URL is served from memory. A zero-length file counts as
		// absent.
		if (getBitmapFromMemCache(urlPath) != null) {
			return getBitmapFromMemCache(urlPath);
		} else {
			String fileName = changeUrlToName(urlPath);
			if (FileUtil.isFileExists(fileName)
					&& fileUtils.getFileSize(fileName) != 0) {
				Bitmap bitmap = fileUtils.getBitmap(fileName);
				addBitmapToMemoryCache(urlPath, bitmap);
				return bitmap;
			} else {
				return null;
			}
		}
	}

	

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is never replaced and a null bitmap is never stored, so the first
		// bitmap cached for a URL stays until it is evicted.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/*
	 * 本地是否拥有此Bitmap
	 */
	public boolean isLocalHasBitmap(String urlPath) {
		// Answers without decoding anything: a memory hit, or a non-empty file under the derived
		// name, counts as present.
		if(getBitmapFromMemCache(urlPath)!=null){
			return true;
		}
		String fileName = changeUrlToName(urlPath);
		if (FileUtil.isFileExists(fileName)
				&& fileUtils.getFileSize(fileName) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将url 转为file.
	 * 
	 * @param str
	 * @return
	 */
	public String changeUrlToName(String str) {
		return str.replaceAll(":", "_").replaceAll("//", "_")
				.replaceAll("/", "_").replaceAll("=", "_").replaceAll(",", "_")
				.replaceAll("&", "_") + "talratix_img";
	}

	/**
	 * 将url 转为localfile.
	 * 
	 * @param str
	 * @return
	 */
	public String changeToLocalName(String str) {
		// Prefixes the derived name with the temporary image directory to give a full file path.
		return BusApplication.getInstance().getTmpImagePath() + File.separator
				+ changeUrlToName(str);
	}
}
