/*
 * Shows a pull-down, pageable list of ListData items, filled from a local database through a
 * DataManager created by reflection and from the network on a background thread. A first load, a
 * pull-down or a load-more sets mState, and loadData writes the page parameters into mParamMap and
 * starts a worker that calls getListData. The worker posts the result to mHandler, which replaces
 * or appends adapter contents based on that state and notifies the PullDownView parent.
 * setListDataManager and setListDataAdapter must run before loadLocal or any load, since those
 * paths use both objects unchecked. latestdateString records the last refresh, showHeader and
 * firstRefresh use it to decide whether to fetch, and updateLastTime saves it per mTag.
 */
package com.talratix.bus.widget.refreshListView;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.talratix.bus.BusApplication;
import com.talratix.bus.R;
import com.talratix.bus.adapter.ListDataAdapter;
import com.talratix.bus.db.DataManager;
import com.talratix.bus.entity.ListData;
import com.talratix.bus.utils.DateUtil;
import com.talratix.bus.utils.SynRequestHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContentView extends PullDownView {
	
	/**
	 * 初始下载
	 */
	public static final int STATE_LOAD = 0;

	/**
	 * 刷新
	 */
	public static final int STATE_REFRESH = 1;

	/**
	 * 更多
	 */
	public static final int STATE_MORE = 2;
	
	/**
	 * One preferences file shared by every instance, keyed by mTag, holding each list's last
	 * refresh time string; it is opened when the class loads.
	 */
	private static SharedPreferences sharedPreferences =  BusApplication.getInstance().getSharedPreferences("lastUpdateTime", Context.MODE_PRIVATE); 
	
	/**
	 * Holds STATE_LOAD, STATE_REFRESH or STATE_MORE; the worker thread copies it into mHandler so
	 * the response handler knows whether to replace or append.
	 */
	private int mState; // 状态

	private boolean mIsCache = true;

	/**
	 * When true, clicking an unread item sets it to read and redraws the adapter.
	 */
	private boolean mNeedMarkRead = true;

	/**
	 * Holds only the latest batch: the local query result or the last page fetched, not
	 * necessarily everything the adapter shows.
	 */
	protected List<ListData> mDatas = new ArrayList<ListData>();

	private ListDataAdapter mListDataAdapter;

	private ImageView mBadNetButton;

	private LinearLayout mProgressBar;
	
	PullDownView mPullDownView;
	
	Context mContext;
	
	private DataManager mListDataManager;

	private Map<String, String> mParamMap;
	
	/**
	 * Sent as the pageSize parameter and compared with each batch's size to tell a full page from
	 * the last one.
	 */
	private int mPageSize;
  
    /**
     * One-based page number; reset to 1 on load or refresh, raised before each load-more and
     * lowered again when that request fails.
     */
    private int mPage;
    
    private ItemClickListener mItemClickListener;
    
    private ItemLongClickListener mItemLongClickListener;
    
    private String mTag;
   
    private final String PAGE = "p";
    private final String PAGESIZE = "pageSize";
    
    /**
     * Cleared on an item click and set again by a Timer after 1000 ms, so a second click within a
     * second never reaches mItemClickListener.
     */
    boolean allowNextClick = true;
    
    private String latestdateString; // 上次刷新时间
    /**
     * Set false by showHeader when cached data is still fresh; the next firstRefresh then skips
     * its fetch once and sets it back to true.
     */
    private boolean needRefresh = true;
    
    public ContentView(Context context, String mTag) {
		this(context, true, true);
		this.mTag = mTag;
		// Replaces the DateUtil.now() set by the delegated constructor with the stored time for
		// this tag, or DateUtil.yesterDay() when none is stored.
		latestdateString = sharedPreferences.getString(mTag, DateUtil.yesterDay());
	}
    
    public ContentView(Context context){
    	this(context,true,true);
    }
    
    public ContentView(Context context, boolean pulldown, boolean more){
    	this(context, pulldown, more, true);
    }
	/**
	 * @param mContext
	 *            : Activity 上下文，
	 * @param enablePullDown
	 *            : 是否允许下拉刷新
	 * @param enableLoadMore
	 *            : 是否允许获取更多
	 * @param enableBadNet
	 *            : 是否允许无网络提醒
	 */
	public ContentView(Context mContext, boolean enablePullDown,
			boolean enableLoadMore, boolean enableBadNet) {
		super(mContext);
		
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    setBackgroundColor(getResources().getColor(R.color.bg_color)); 
		
		mPage = 1;
		//获取显示视图中view
		initUI(mContext, enablePullDown, enableLoadMore, enableBadNet);
		// The page_size string resource must parse as an integer, or construction throws
		// NumberFormatException.
		mPageSize = Integer.parseInt(mContext.getString(R.string.page_size));
		latestdateString = DateUtil.now();
		this.mContext=mContext;
		
	}

	/**
	 * Unlike the public constructors, this one leaves latestdateString null.
	 */
	private ContentView(Context mContext, AttributeSet attr) {
		super(mContext, attr);
		
		this.mContext=mContext;
		initUI(mContext, true, true, true);
		mPage = 1;
		mPageSize = Integer.parseInt(mContext.getString(R.string.page_size));
	}
	
	/**
	 * 从本地数据库获得列表数据
	 */
	public void loadLocal(){
        if (mParamMap == null) {
            mParamMap = new HashMap<String, String>();
        }
        
        mDatas.clear();
        // The HuodongList tag skips the database query, so its mDatas stays empty and the progress
        // bar is shown.
        if (!mTag.equals("HuodongList") ) {
        mDatas = mListDataManager.query(mParamMap);
        }
        // upRefreshListener starts as a no-op instance, so this hook does nothing unless a caller
        // installs one.
        if (upRefreshListener != null) {
            upRefreshListener.loadLocal();
        }
        
        if (!mDatas.isEmpty()) {
            mListDataAdapter.clear();
            mListDataAdapter.AddMoreData(mDatas);

            // Passes 1, the value the network handlers pass for a full page.
            notifyDidDataLoad(1);
            mProgressBar.setVisibility(GONE);
            setContentVisibility(VISIBLE);
        } else {
        	setContentVisibility(GONE);
            getProgressBar().setVisibility(VISIBLE);
            getBadNetButton().setVisibility(GONE);
        }
       
	}
	/*
	 * 提前显示进度条
	 */
	public void preProgress(){
		//隐藏列表，显示进度条
		setContentVisibility(GONE);
		getProgressBar().setVisibility(VISIBLE);   
    	getBadNetButton().setVisibility(GONE); 
	}
	/**
	 *数据已过期时显示刷新头部
	 */
	public void showHeader(){
		// An empty list, or a stale one with pull-down off, leaves needRefresh as it was.
		if (!mDatas.isEmpty() && DateUtil.outTime(latestdateString) && mEnablePullDown) {
				showRefreshHeader(DateUtil.beforeTimeSpan(latestdateString));
				//回到第一个位置
				mListView.setSelection(0);
				// Leaving needRefresh true lets the following firstRefresh fetch.
				needRefresh = true;
		}else if (!mDatas.isEmpty() && !DateUtil.outTime(latestdateString)){
			needRefresh = false;
	    }
	    
	}
	
	public void firstRefresh() {
		
		if(!needRefresh){
			needRefresh = true;
			return;
		}
    	   
			// With nothing to show, the list is hidden behind the progress bar and a full load
			// runs; otherwise a refresh runs while the old rows stay visible.
			if (mDatas.isEmpty()) {
				if (mBadNetButton != null) {
					mBadNetButton.setVisibility(GONE);
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(VISIBLE);
				}
				setContentVisibility(GONE);
				mState= STATE_LOAD;
		    
			} else {
				mState= STATE_REFRESH;
			}
    	
		loadData();
	}
	
	public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener){
		this.mItemLongClickListener = itemLongClickListener;
		if (this.mItemLongClickListener != null) {
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					final ListData data = (ListData) parent.getAdapter().getItem(position);
					mItemLongClickListener.onItemLongClick(data);
					
					// Returning false leaves the long press unconsumed for the list.
					return false;
				}
			});
		}
	}
	
	/**
	 * Receives what runGetDataThread posts; getState returns the state the worker set before
	 * fetching.
	 */
	private SynRequestHandler mHandler = new SynRequestHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleResponse(Object obj) {
			List<ListData> listData = (List<ListData>) obj;
			switch (getState()) {
			case STATE_REFRESH:

				// An empty refresh keeps the current rows and only closes the refresh header.
				if (!listData.isEmpty()) {
					mDatas = listData;
					mListDataAdapter.clear();
					mListDataAdapter.AddMoreData(mDatas);

					notifyDidRefresh(1);
					if (mProgressBar != null) {
						mProgressBar.setVisibility(GONE);
					}
					
					setContentVisibility(VISIBLE);
				} else {
					notifyDidRefresh(1);
				}
				//更新刷新时间
				latestdateString = DateUtil.now();
				break;
			case STATE_MORE:
				if (!listData.isEmpty()) {
					mDatas = listData;
					mListDataAdapter.AddMoreData(mDatas);
					// With mPageSize 10, a batch of 10 passes 1 and a batch of 7 passes 0.
					notifyDidLoadMore(mDatas.size() >= mPageSize ? 1 : 0);
				} else {
					notifyDidLoadMore(0);
				}
				break;
			case STATE_LOAD:
				if (listData != null && !listData.isEmpty()) {
					mListDataAdapter.clear();
					mDatas = listData;
					mListDataAdapter.AddMoreData(mDatas);
					//先执行上面再跟新 
					notifyDidDataLoad(mDatas.size() < mPageSize ? 0 : 1);
					if (mProgressBar != null) {
						mProgressBar.setVisibility(GONE);
					}
					setContentVisibility(VISIBLE);
				} else {
					// An empty first load, including an offline one, reuses the bad-net image to
					// show the no_result drawable.
					loadErrorHintCallback(R.drawable.no_result);
				}
				//更新刷新时间
				latestdateString = DateUtil.now();
				break;
			default:
				break;
			}
		
		}

		@Override
		protected void showRefreshErrorHint(int type) {
			notifyDidRefresh(1);
		}

		@Override
		protected void showMoreErrorHint(int type) {
			// Rolling mPage back makes a retried load-more request the same page again.
			mPage--;
			notifyDidLoadMore(2);
		}

		@Override
		public void loadErrorHintCallback(int type) {
			setContentVisibility(GONE);
			if (mBadNetButton != null) {
				mBadNetButton.setBackgroundResource(type);
				mBadNetButton.setVisibility(VISIBLE);
			}

		}

	};

	private void initUI(Context mContext, boolean enablePullDown,
			boolean enableLoadMore, boolean enableBadNet) {
		// The error image and the progress bar exist only when enableBadNet is true; otherwise
		// both fields stay null.
		if (enableBadNet) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mBadNetButton = new ImageView(mContext);
			mBadNetButton.setLayoutParams(params);
			mBadNetButton.setBackgroundResource(R.drawable.bad_net);
			mBadNetButton.setVisibility(GONE);

			addView(mBadNetButton);
			mBadNetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the error image runs firstRefresh again, which shows the progress
					// bar when the list is empty.
					firstRefresh();
				}
			});

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mProgressBar = (LinearLayout) inflater.inflate(R.layout.loadingbar,
					null);
			addView(mProgressBar, params);
		}

		enablePullDown(enablePullDown);
		enableLoadMore(enableLoadMore);
		enableAutoFetchMore(enableLoadMore, 4);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				final ListData data = (ListData) parent.getAdapter().getItem(
						position);
				if (data != null && mNeedMarkRead) {
					if (data.getRead() == ListData.NOTREAD) {
						markRead(data);
					}
				}
				if (mItemClickListener != null && allowNextClick) {
					allowNextClick = false;
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							allowNextClick = true;
							timer.cancel();
						}
					}, 1000);
					mItemClickListener.onItemClick(data);
				}
			}

		});

		this.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
				// The constructor flags are captured here, so gestures are ignored for a disabled
				// direction.
				if (enablePullDown) {
					refresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (enableLoadMore) {
					more();
				}
			}
		});

	}

	private void refresh() {
		mState = STATE_REFRESH;
		loadData();
	}

	private void more() {
		mState = STATE_MORE;
		loadData();
	}

	private void loadData() {

		if (mParamMap == null) {
			mParamMap = new HashMap<String, String>();
		}
		// pageSize is added only when absent, so a caller's own value wins and a later setPageSize
		// has no effect once the key is present.
		if (!mParamMap.containsKey(PAGESIZE)) {
			mParamMap.put(PAGESIZE, Integer.toString(mPageSize));
		}

		switch (mState) {
		case STATE_LOAD:
			mPage = 1;
			mParamMap.put(PAGE, Integer.toString(1));
			if (upRefreshListener != null) {
				upRefreshListener.load();
			}
			
			runGetDataThread();

			break;
		case STATE_REFRESH:
			mPage = 1;
			mParamMap.put(PAGE, Integer.toString(1));
			
			if (upRefreshListener != null) {
				upRefreshListener.upRefresh();
			}
			
			runGetDataThread();
			break;
		case STATE_MORE:
			// After a load, mPage is 1, so the first load-more asks for page 2.
			mPage++;
			mParamMap.put(PAGE, Integer.toString(mPage));

			runGetDataThread();

			break;
		default:
			break;
		}
	}

	private void runGetDataThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The request kind is handed to mHandler before fetching, so the response is
				// handled with the matching branch.
				mHandler.setState(mState);
				try {
					List<ListData> listData = getListData();
					// A list is posted as message 0 and any exception as message 1, both handled
					// on mHandler's thread.
					mHandler.obtainMessage(0, listData).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(1, e).sendToTarget();
				}
			}
		}).start();

	}
	
	//更新数据刷新时间
	public void updateLastTime(){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString(mTag, latestdateString);
		// commit writes the preference synchronously on the calling thread.
		editor.commit();
	}

	// 不使用缓存数据
	public void disableCache() {
		mIsCache = false;
	}

	// 使用缓存数据
	public void enableCache() {

		mIsCache = true;
	}

	public void closeDB() {
		mListDataManager.closeDB();
	}

	public void addListHeaderView(View v) {
		mListView.addHeaderView(v);
	}

	public LinearLayout getProgressBar() {
		return mProgressBar;
	}

	public void setProgressBar(LinearLayout progressBar) {
		this.mProgressBar = progressBar;
	}

	public ImageView getBadNetButton() {
		return mBadNetButton;
	}

	public void setBadNetButton(ImageView badNetButton) {
		this.mBadNetButton = badNetButton;
	}

    private UpRefreshListener upRefreshListener = new UpRefreshListener(){
        @Override
        public void load() {
        }

        @Override
        public void upRefresh() {
            
        }

		@Override
		public void loadLocal() {
			
		}
    };
	
	public interface UpRefreshListener {
	    public void load();
		public void upRefresh();
		public void loadLocal();
	}

    public void setUpRefreshListener(UpRefreshListener upRefreshListener) {
        this.upRefreshListener = upRefreshListener;
    }

	@SuppressWarnings("unchecked")
	public void setListDataManager(String className) {

		try {
			// className is a full class name with a (Context) constructor; any failure is only
			// printed and leaves the manager null.
			Class<? extends DataManager> listDataManagerClass = (Class<? extends DataManager>) Class
					.forName(className);
			mListDataManager = listDataManagerClass.getConstructor(
					Context.class).newInstance(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public DataManager getListDataManager(){
		return this.mListDataManager;
	}
	
	public void setListDataAdapter(String className) {

		try {
			Class<?> listDataAdapterClass = Class
					.forName(className);
			// The adapter class must have a (Context, List, ListView) constructor; it receives the
			// current mDatas list and the ListView, and any failure is only printed, leaving no
			// adapter set.
			mListDataAdapter = (ListDataAdapter) listDataAdapterClass.getConstructor(
					Context.class, List.class, ListView.class).newInstance(
					getContext(), mDatas, mListView);
			mListView.setAdapter(mListDataAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public ListDataAdapter getListDataAdapter(){
		return mListDataAdapter;
	}
	
	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public void setIsCache(boolean isCache) {
		this.mIsCache = isCache;
	}
	
	public void setNeedMarkRead(boolean needMarkRead){
		this.mNeedMarkRead = needMarkRead;
	}

	public void setParamMap(Map<String, String> paramMap) {
		mParamMap = paramMap;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}
	
	public interface ItemClickListener{
		void onItemClick(ListData data);
	}
	
	public interface ItemLongClickListener{
		void onItemLongClick(ListData data);
	}
	
	private List<ListData> getListData() throws JsonSyntaxException,
			MalformedURLException, IOException {
		// When the network is unavailable an empty list is returned, which the handler treats like
		// an empty server reply.
		return BusApplication.getInstance().networkIsAvailable() ? mListDataManager.getNetDatas(mParamMap)
				: new ArrayList<ListData>();
	}
	
	public ImageView getmBadNetButton(){
		return mBadNetButton;
	}
	
	private void setContentVisibility(int visibility) {
		// The header and the list are always shown or hidden together, leaving room for the
		// progress bar or error image.
		mHeaderView.setVisibility(visibility);
		mListView.setVisibility(visibility);
	}
	
	private void markRead(ListData listData) {
		listData.setRead(ListData.READ);
		// Only the item object changes; the redraw shows its new read state.
		mListDataAdapter.notifyDataSetChanged();
	}

	public void clear(){
		// Empties both the latest batch and the adapter's rows.
		mDatas.clear();
		mListDataAdapter.clear();
	}
}
