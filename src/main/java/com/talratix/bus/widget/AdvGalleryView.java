/*
 * A banner gallery that shows up to three items, each with a caption and a row of position marks.
 * callImagesService loads items on a worker thread: online it fetches them and replaces the stored
 * copy, offline it reads the store. loadLocal reads the store on the calling thread. Both post the
 * list to the handler, which rebuilds the marks and captions and installs a new adapter. When the
 * selection changes, the caption and mark follow it by taking the position modulo the item count.
 * setListDataManager must be called before either loading method.
 */
package com.talratix.bus.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talratix.bus.BusApplication;
import com.talratix.bus.R;
import com.talratix.bus.adapter.AdvGalleryAdapter;
import com.talratix.bus.db.DataManager;
import com.talratix.bus.entity.ListData;
import com.talratix.bus.entity.NewsList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdvGalleryView extends LinearLayout {
    /**
     * Cap on the items kept; handleMessage removes every item from this index on out of the
     * received list itself.
     */
    private static int IMAGECOUNT = 3;
    public AdvGallery _adv_Gallery = null;
    private AdvGalleryAdapter _advGalleryAdapter = null;
    private TextView _advTextView = null;
    private RadioGroup _radioGroup = null;
    private List<String> _adv_text = new ArrayList<String>();
    protected Context context;
    private DataManager mListDataManager;
    OnGalleryItemClickListener onGalleryItemClickListener;
    /**
     * Cleared when a click is delivered and set again by a timer 1000 ms later, so any further
     * clicks in that second are dropped.
     */
    boolean allowNextClick = true;
    public interface OnGalleryItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position,
                         long id);
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // This is null when the network fetch threw before returning; the early return then
            // keeps the previous content on screen.
            List<ListData> datas = (List<ListData>) message.obj;

            if (datas == null || datas.size() == 0) {
                return;
            }

            // Clearing the old marks and captions first stops a reload from stacking new ones on
            // top of them.
            _radioGroup.clearCheck();
            _radioGroup.removeAllViews();
            _adv_text.clear();

            for (int i = 0; i < datas.size(); i++) {
                // Worked example: with 5 items, i = 3 removes the fourth item (size 4), i stays at
                // 3 and removes the next one (size 3), and the loop ends.
                if (i >= IMAGECOUNT) {
                    datas.remove(i);
                    // stay on this index, the next item has moved into it
                    i--;
                    continue;
                }
                // Marks are made only when more than one item is present, so a single banner shows
                // none.
                if (datas.size() > 1) {
                    RadioButton button = new RadioButton(context);
                    // The button id equals the item index, so check(position % count) in
                    // onItemSelected lights the matching mark.
                    button.setId(i);
                    button.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,
                            LinearLayout.LayoutParams.FILL_PARENT);

                    button.setLayoutParams(params);
                    button.setClickable(false);
                    _radioGroup.addView(button);
                }

                // Only NewsList items add a caption; the caption list is then indexed by the same
                // position as the items.
                if (datas.get(i) instanceof NewsList) {
                    NewsList newslist = (NewsList) datas.get(i);
                    _adv_text.add(newslist.getTitle());
                }
            }

            _radioGroup.check(0);
            _advTextView.setText(_adv_text.get(0));
            _advGalleryAdapter = new AdvGalleryAdapter(context, datas, _adv_Gallery);
            // Worked example for the selection below: Integer.MAX_VALUE / 2 is 1073741823. With 3
            // items its remainder is 0, so the selection stays 1073741823. With 2 items the
            // remainder is 1, giving 1073741822. Both are 0 modulo the count, so the gallery
            // starts on the first item.
            _adv_Gallery.setAdapter(_advGalleryAdapter);
            // setAdapter resets the selection to 0: start again near the middle, on the first item.
            _adv_Gallery.setSelection(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % datas.size());

        }
    };

    /**
     * The context must be an Activity, because the display metrics used to size the gallery come
     * from its window manager.
     */
    public AdvGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // A floor of 40 px means small finger jitter never locks a scroll direction in
        // onTouchEvent.
        if (mTouchSlop <= 40) {
            mTouchSlop = 40;
        }
        LayoutInflater.from(context).inflate(R.layout.gallery, this, true);
        _radioGroup = findViewById(R.id.home_advs_gallery_mark);
        _advTextView = findViewById(R.id.home_advs_gallery_text);
        _adv_Gallery = findViewById(R.id.home_advs_gallery);
        // Starts near the middle of the int range (handleMessage selects it again once the adapter
        // is set). onItemSelected reduces positions modulo the item count.
        _adv_Gallery.setSelection(Integer.MAX_VALUE / 2);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The height is 4/7 of the screen width in integer arithmetic; for example a width of 1080
        // gives 4320 / 7 = 617 px.
        int galleryHeight = metrics.widthPixels * 4 / 7;
        _adv_Gallery.getLayoutParams().height = galleryHeight;
        _adv_Gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is reduced by the adapter's item count; for example 1073741824 with
                // 3 items gives 1, so the second caption and the mark with id 1 are shown.
                _advTextView.setText(_adv_text.get(position % _advGalleryAdapter.news.size()));
                _radioGroup.check(position % _advGalleryAdapter.news.size());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        _adv_Gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onGalleryItemClickListener != null && allowNextClick) {
                    allowNextClick = false;
                    // A new Timer runs on its own thread, resets the flag after one second, then
                    // cancels itself so its thread ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            allowNextClick = true;
                            timer.cancel();

                        }
                    }, 1000);
                    onGalleryItemClickListener.onItemClick(adapterView, view, i, l);
                }

            }
        });
    }

    public AdvGalleryView(Context context) {
        this(context, null);
        // The delegated constructor has already set the slop, so this repeats the same calculation
        // with the same floor.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (mTouchSlop <= 40) {
            mTouchSlop = 40;
        }
    }

    public void setOnGalleryItemClickListener(OnGalleryItemClickListener listener) {
        this.onGalleryItemClickListener = listener;
    }


    /**
     * On a network failure the exception is printed, and the data may be null, which handleMessage
     * ignores. A message is posted in every case.
     */
    public void callImagesService(Map<String, String> galleryParam) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ListData> datas = null;
                if (BusApplication.getInstance().networkIsAvailable()) {
                    try {
                        datas = mListDataManager.getNetDatas(galleryParam);
                        // Stored rows for these parameters are deleted before the fresh ones are
                        // saved, so the offline path later returns only the latest fetch.
                        mListDataManager.delete(galleryParam);
                        mListDataManager.save(datas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    datas = mListDataManager.query(galleryParam);
                }
                handler.obtainMessage(0, datas).sendToTarget();
            }
        }).start();
    }

    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * These constants are the direction lock for the current gesture. It is set once per gesture
     * in ACTION_MOVE and reset on ACTION_UP or ACTION_CANCEL.
     */
    private final int MOVING_DIRECTION_NONE = 0;
    private final int MOVING_DIRECTION_X = 1;
    private final int MOVING_DIRECTION_Y = 2;
    private int movingDirection;
    private int mTouchSlop;

    public interface GalleryTouchListener {
        boolean allowToHandleEvent(MotionEvent ev);
    }

    private GalleryTouchListener galleryTouchListener;


    public void setGalleryTouchListener(GalleryTouchListener galleryTouchListener) {
        this.galleryTouchListener = galleryTouchListener;
    }

    /**
     * Taking every event lets onTouchEvent see the whole gesture, decide which direction locks,
     * and forward each event to the gallery itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        // The listener can veto an event; the event is then neither tracked nor passed to the
        // gallery.
        if (galleryTouchListener != null && !galleryTouchListener.allowToHandleEvent(ev)) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // On touch down, ancestors are blocked from intercepting until the gesture turns
                // out to belong to them.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastMotionX = x;
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (movingDirection == MOVING_DIRECTION_NONE) {
                    // The horizontal check runs first, so when both axes pass the slop on the same
                    // move, X wins.
                    if (Math.abs(x - mLastMotionX) > mTouchSlop) {
                        movingDirection = MOVING_DIRECTION_X;
                    }
                    if (movingDirection == MOVING_DIRECTION_NONE) {
                        if (Math.abs(y - mLastMotionY) > mTouchSlop) {
                            movingDirection = MOVING_DIRECTION_Y;
                        }
                    }

                }
                // at either end of the gallery, or moving vertically, let the parent intercept again
                if (movingDirection == MOVING_DIRECTION_X) {
                    // At the first position a rightward drag past the slop, or at the last
                    // position a leftward one, gives the parent the gesture again.
                    if ((_adv_Gallery.getSelectedItemPosition() == 0 && (int) (x - mLastMotionX) > mTouchSlop) ||
                            (_adv_Gallery.getSelectedItemPosition() == _adv_Gallery.getCount() - 1 && (int) (mLastMotionX - x) > mTouchSlop)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return _adv_Gallery.onTouchEvent(ev);
                    }
                }
                if (movingDirection == MOVING_DIRECTION_Y) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return _adv_Gallery.onTouchEvent(ev);
                }


                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                movingDirection = MOVING_DIRECTION_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                movingDirection = MOVING_DIRECTION_NONE;
                break;

        }

        // Any event not handled by an earlier return reaches the gallery here.
        return _adv_Gallery.onTouchEvent(ev);
    }

    /**
     * The query runs on the calling thread, and the result still goes through the handler, so the
     * view updates on the handler's thread.
     */
    public void loadLocal(Map<String, String> galleryParam) {
        List<ListData> datas;
        datas = mListDataManager.query(galleryParam);
        handler.obtainMessage(0, datas).sendToTarget();

    }

    public void setListDataManager(DataManager mListDataManager) {
        this.mListDataManager = mListDataManager;
    }

    public AdvGallery get_adv_Gallery() {
        return _adv_Gallery;
    }
}
