/*
 * Shows air-quality readings for one city. onCreate reads the city saved under the "DiZhi" key
 * through SPUtils, or falls back to a fixed default, and calls getKongQiList. That method sends a
 * GET request, parses the "result" array with Gson into KongqiResults, fills the text views and
 * passes the first record's hourly data to QualityAdapter. Tapping the city label opens
 * Main2Activity, and the city picked there comes back as a dizhiEvents over EventBus. onCityPicked
 * then saves it, relabels the screen and queries again; events arrive only between the register
 * call in onCreate and the unregister call in onDestroy.
 */
package com.example.jiaodong.tianqi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.adapter.QualityAdapter;
import com.example.jiaodong.tianqi.classs.KongqiResults;
import com.example.jiaodong.tianqi.classs.SPUtils;
import com.example.jiaodong.tianqi.events.dizhiEvents;
import com.example.jiaodong.tianqi.http.HttpClient;
import com.example.jiaodong.tianqi.http.HttpHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空气质量显示类
 */

public class KonaQiActivity extends BaseActivity {

    /**
     * Created once in onCreate. Each successful response with hour data replaces its contents
     * through setData.
     */
    private QualityAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Endpoint queried by getKongQiList, with the "key" and "city" request parameters.
     */
    final String KongQi_URL ="http://apicloud.mob.com/environment/query";
    private TextView airQuality,airQualityOne,airQualityTwo,pM;
    private TextView timeTextView;
    private TextView dizhi;

    @Override
    public int getLayoutId() {
        return R.layout.activity_kona_qi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绘制系统栏背景
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // Registration lasts until onDestroy, so a city picked in Main2Activity reaches this
        // screen even while it is behind the picker.
        EventBus.getDefault().register(this);
        airQuality = findViewById(R.id.airQuality);
        airQualityOne = findViewById(R.id.airQualityOne);
        airQualityTwo = findViewById(R.id.airQualityTwo);
        pM = findViewById(R.id.pM);
        dizhi = findViewById(R.id.dizhi);
        TextView textView= findViewById(R.id.nav_title);
        textView.setText("空气质量");
        dizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(KonaQiActivity.this,Main2Activity.class);
                startActivity(intent);
            }
        });
        ImageView imageView= findViewById(R.id.back_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KonaQiActivity.this.finish();
            }
        });
        timeTextView = findViewById(R.id.timeTextView);
        recyclerView = findViewById(R.id.recycleView);
        adapter = new QualityAdapter(this,recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // A null value for "DiZhi" means no city has been saved yet. The default city is shown and
        // queried but not stored, so the stored value stays null until a city is picked.
        if(SPUtils.getString(this,"DiZhi")==null){
            dizhi.setText("烟台");
            getKongQiList("烟台");
        }else {
            dizhi.setText(SPUtils.getString(this,"DiZhi"));
            getKongQiList(SPUtils.getString(this,"DiZhi"));
        }


    }
    /**
     * Runs on the main thread for each dizhiEvents posted by Main2Activity. TianQiMainActivity
     * writes the same "DiZhi" key, so both screens start with the same city next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityPicked(dizhiEvents events){
        SPUtils.setString(this,"DiZhi",events.getDizhi());
        dizhi.setText(events.getDizhi());
        getKongQiList(events.getDizhi());
    }

    /**
    空气质量API
     */
    private void getKongQiList(String city){
        // Sent as query parameters for a single city.
        Map<String,String> params = new HashMap();
        params.put("key", "YOUR_MOB_APP_KEY");
        params.put("city", city);

        HttpClient.getInstance(this).get(KongQi_URL , params, new HttpHandler() {

            @Override
            public void onHttpSuccess(String data) {
                super.onHttpSuccess(data);
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(data).getAsJsonObject();
                // A missing "result" is null, and null is not an instance of JsonArray. An error
                // reply or a non-array result therefore changes nothing on screen.
                if (object.get("result") instanceof  JsonArray) {
                    // Only the first record is shown. An empty result, or a first record with no
                    // hour data, also leaves the screen as it is.
                    List<KongqiResults>  list = gson.fromJson(object.get("result").getAsJsonArray(), new TypeToken<List<KongqiResults>>() {}.getType());
                    if (list.isEmpty() || list.get(0).getHourData() == null || list.get(0).getHourData().isEmpty()) {
                        return;
                    }
                    timeTextView.setText(list.get(0).getUpdateTime());
                    // Appending "" makes the value a String, so the CharSequence overload of
                    // setText is used instead of one that takes a resource id.
                    airQuality.setText(list.get(0).getHourData().get(0).getAqi()+"");
                    airQualityTwo.setText("PM值："+list.get(0).getPm25());
                    airQualityOne.setText("空气质量："+list.get(0).getQuality());
                    adapter.setData(list.get(0).getHourData());
                }                    }

            @Override
            public void onHttpError(String reason) {
                super.onHttpError(reason);
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed screen no longer receives city
        // events.
        EventBus.getDefault().unregister(this);
    }

}
