/*
 * City picker backed by the sample list from CityData, shown in a ContactListViewImpl through a
 * CityAdapter. Every edit of the search box starts a SearchListTask, which filters the full list
 * off the main thread. onPostExecute then sets filterList and inSearchMode and puts a fresh
 * adapter on the list view. A tap maps its position into whichever list is on screen, posts that
 * item's display info as a dizhiEvents over EventBus and closes the picker. The weather and
 * air-quality screens subscribe to that event.
 */
package com.example.jiaodong.tianqi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.adapter.CityAdapter;
import com.example.jiaodong.tianqi.data.CityData;
import com.example.jiaodong.tianqi.events.dizhiEvents;
import com.example.jiaodong.tianqi.model.CityItem;
import com.example.jiaodong.tianqi.widget.ContactItemInterface;
import com.example.jiaodong.tianqi.widget.ContactListViewImpl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Main2Activity extends BaseActivity implements TextWatcher {
    private ContactListViewImpl listview;
    private EditText searchBox;
    /**
     * True while the filtered list is on screen. The click listener reads it to decide which list
     * a position refers to.
     */
    boolean inSearchMode = false;
    private String searchString;

    /**
     * Keeps the activity as a Context, so the inner task can build adapters.
     */
    private Context context_ = this;
    private Object searchLock = new Object();

    /**
     * Most recent search. afterTextChanged cancels it if it has not finished before starting the
     * next one.
     */
    private SearchListTask curSearchTask = null;

    private static final String TAG = "MainActivity2";


    /**
     * Replaced by each task's own found list; it is never cleared in place.
     */
    List<ContactItemInterface> filterList;
    List<ContactItemInterface> contactList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView= findViewById(R.id.nav_title);
        ImageView imageView= findViewById(R.id.back_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        filterList= new ArrayList<ContactItemInterface>();
        // Full list, loaded once. Every search filters this list.
        contactList= CityData.getSampleContactList();

        CityAdapter adapter;

        adapter = new CityAdapter(this, R.layout.city_item, contactList);

            listview= findViewById(R.id.listview);
            listview.setFastScrollEnabled(true);
            listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is only valid for the list behind the adapter on screen.
                // onPostExecute updates inSearchMode, filterList and the adapter together to keep
                // them matched.
                List<ContactItemInterface> curList= inSearchMode? filterList: contactList;
                dizhiEvents dizhis=new dizhiEvents();
                dizhis.setDizhi(curList.get(position).getDisplayInfo());
                // Subscribers use ThreadMode.MAIN, and this post is made on the main thread, so
                // EventBus runs them before post returns, before finish().
                EventBus.getDefault().post(dizhis);
                finish();
            }
        });

        searchBox = findViewById(R.id.input_search_query);
        searchBox.addTextChangedListener(this);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is trimmed and upper-cased. For example, " ab " becomes "AB".
        searchString = searchBox.getText().toString().trim().toUpperCase();
        // Cancel an ongoing search task before starting a new one.
        if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled AsyncTask does not run onPostExecute, so an older search cannot
            // overwrite the results of a newer one.
            try { curSearchTask.cancel(true); }
            catch (Exception e) { Log.i(TAG, "Fail to cancel running search task"); }
        }
        // Start a new search task
        curSearchTask = new SearchListTask() ;
        curSearchTask.execute(searchString);

    }

    private class SearchListTask extends AsyncTask<String, Void, String> {
        // The task's own result, put on screen in onPostExecute. An empty query leaves it empty
        // and searching false, so onPostExecute restores the full list.
        List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
        /**
         * Set in doInBackground and read in onPostExecute.
         */
        boolean searching;

        @Override
        protected String doInBackground(String... arguments) {
            String query = arguments[0];

            // An empty query, for example after the box is cleared, skips the loop.
            searching = (query.length() > 0);

            if (searching) {
                for (ContactItemInterface item : contactList) {
                    // The cast requires every entry in contactList to be a CityItem.
                    CityItem cur = (CityItem)item;

                    // The full name is upper-cased before matching, while the nick name is
                    // compared as returned. A match anywhere in the string counts, so "AB" matches
                    // "XABY".
                    boolean fullNameMatches = cur.getFullName().toUpperCase().indexOf(query) > -1;
                    boolean nickNameMatches = cur.getNickName().indexOf(query) > -1;

                    if (fullNameMatches || nickNameMatches) {
                        found.add(item);
                    }
                }
            }
            // The return value is unused, because results reach onPostExecute through the found
            // and searching fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // A fresh adapter is built on every result. The list and mode the click listener
            // reads change only here, together with the adapter on screen.
            synchronized (searchLock) {
                filterList = found;
                inSearchMode = searching;
                if (inSearchMode) {
                    CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, filterList);
                    adapter.setInSearchMode(true);
                    // The list view and the adapter are both switched to the same mode.
                    listview.setInSearchMode(true);
                    listview.setAdapter(adapter);
                }
                else {
                    CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, contactList);
                    adapter.setInSearchMode(false);
                    listview.setInSearchMode(false);
                    listview.setAdapter(adapter);
                }
            }

        }
    }



    /**
     * Not used; TextWatcher requires it, and filtering runs in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Not used; TextWatcher requires it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
