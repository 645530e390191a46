/*
 * Main weather screen for one city. onCreate reads the city saved under "DiZhi", or falls back to
 * a fixed default, and calls getTianQiList. The response's first Results record fills the date,
 * weather, temperature and humidity views and picks an icon by keyword in the weather text. Its
 * future list goes to a horizontal TianQiAdapter. Tapping the city label opens Main2Activity,
 * whose dizhiEvents reach onCityPicked while the activity is registered. onCityPicked saves the
 * city to the key shared with KonaQiActivity and queries again.
 */
package com.example.jiaodong.tianqi;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.adapter.TianQiAdapter;
import com.example.jiaodong.tianqi.classs.Results;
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
 * 天气类 主Activity类
 */
public class TianQiMainActivity extends BaseActivity {
    /**
     * Endpoint queried by getTianQiList, with the "key" and "city" request parameters.
     */
    final String TianQi_URL = "http://apicloud.mob.com/v1/weather/query";
    private RecyclerView recyclerView;
    private TianQiAdapter adapter;
    private TextView timeTextView;
    private TextView weather ,wind,temperature,temperatureOne,humidity;
    /**
     * Weather icon. It changes only when the weather text matches one of the keywords.
     */
    private ImageView imageView;
    private TextView dizhiText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView backView= findViewById(R.id.back_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView= findViewById(R.id.nav_title);
        textView.setText("天气");
        // Paired with the unregister call in onDestroy; city events are received only in between.
        EventBus.getDefault().register(this);
        recyclerView = findViewById(R.id.recycleListView);
        timeTextView = findViewById(R.id.timeTextView);
        imageView = findViewById(R.id.imageView);
        weather = findViewById(R.id.weather);
        wind = findViewById(R.id.wind);
        temperature = findViewById(R.id.temperature);
        temperatureOne = findViewById(R.id.temperatureOne);
        humidity = findViewById(R.id.humidity);
        dizhiText= findViewById(R.id.dizhi);
        dizhiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TianQiMainActivity.this,Main2Activity.class);
                startActivity(intent);
            }
        });
        adapter = new TianQiAdapter(this, recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal, so the future entries scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//水平方向
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Same fallback as KonaQiActivity. The default city is shown and queried but not saved.
        if(SPUtils.getString(this,"DiZhi")==null){
            dizhiText.setText("烟台");
            getTianQiList("烟台");
        }else {
            dizhiText.setText(SPUtils.getString(this,"DiZhi"));
            getTianQiList(SPUtils.getString(this,"DiZhi"));
        }


    }

    /**
     * Receives the city chosen in Main2Activity, stores it, updates the label and reloads the
     * weather.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityPicked(dizhiEvents events){
        SPUtils.setString(this,"DiZhi",events.getDizhi());
        dizhiText.setText(events.getDizhi());
        getTianQiList(events.getDizhi());
    }

    @Override
    public int getLayoutId() {
        return R.layout.tianqi_activity_main;
    }

    private void getTianQiList(String city) {
        // Query parameters for a single city.
        Map<String,String> params = new HashMap();
        params.put("key", "YOUR_MOB_APP_KEY");
        params.put("city", city);

        HttpClient.getInstance(this).get(TianQi_URL , params, new HttpHandler() {

            @Override
            public void onHttpSuccess(String data) {
                super.onHttpSuccess(data);
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(data).getAsJsonObject();
                // A missing "result" is null and fails this test, so error replies leave the
                // screen unchanged.
                if (object.get("result") instanceof  JsonArray) {
                    List<Results>  list = gson.fromJson(object.get("result").getAsJsonArray(), new TypeToken<List<Results>>() {}.getType());
                    if (list.isEmpty()) {
                        return;
                    }
                    // Only the first record is shown, and an empty result changes nothing. Its
                    // future list must hold at least one entry.
                    timeTextView.setText(list.get(0).date+" "+list.get(0).week);
                    weather.setText(list.get(0).weather);
                    // Wind and the second temperature come from the first future entry, not from
                    // the record's own fields.
                    wind.setText(list.get(0).future.get(0).wind);
                    temperature.setText(list.get(0).temperature);
                    temperatureOne.setText(list.get(0).future.get(0).temperature);
                    humidity.setText(list.get(0).humidity);
                    // Keywords are tested in this order and the first match wins. A description
                    // containing both the second and third keywords gets the second branch's icon,
                    // and no match keeps the previous image.
                    if(list.get(0).weather.indexOf("晴")!=-1){
                        imageView.setImageResource(R.mipmap.type_one_sunny);
                    }  else if(list.get(0).weather.indexOf("云")!=-1){
                        imageView.setImageResource(R.mipmap.type_two_cloudytosunny);
                    } else if(list.get(0).weather.indexOf("雨")!=-1){
                        imageView.setImageResource(R.mipmap.type_one_heavy_rain);
                    } else if(list.get(0).weather.indexOf("雪")!=-1){
                        imageView.setImageResource(R.mipmap.type_two_hail);
                    } else if(list.get(0).weather.indexOf("阴")!=-1){
                        imageView.setImageResource(R.mipmap.type_one_cloudy);
                    }
                    // The adapter gets the whole future list, including the entry already used for
                    // wind and temperature above.
                    adapter.setData(list.get(0).future);
                }
            }

            @Override
            public void onHttpError(String reason) {
                super.onHttpError(reason);
            }
        });

    }

    @Override
    public void onDestroy(){
        // Stops city events from reaching this activity once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
