/*
 * Receives push payloads from the GeTui SDK and turns each "news" message into a system
 * notification. onReceiveMessageData checks the user's push switch, parses the payload into the
 * shared pushMessage field, bumps msgid and fetches the notification manager. It then calls
 * getNewsById, which requests the article's link, stores it on pushMessage and calls simpleNotify.
 * simpleNotify builds the notification and a tap target from makeIntentStack, which reads
 * pushMessage again. The manager and pushMessage must therefore be set before the fetch ends.
 */
package com.talratix.bus.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.talratix.bus.MainActivity;
import com.talratix.bus.NewNewsListActivity;
import com.talratix.bus.NewWebActivity;
import com.talratix.bus.R;
import com.talratix.bus.entity.PushMessage;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 继承 GTIntentService 接收推送消息
 */
public class IntentService extends GTIntentService {
    /**
     * Assigned in onReceiveMessageData; simpleNotify uses it and would fail if no message had been
     * handled yet.
     */
    private NotificationManager manager;
    /**
     * Holds the most recently parsed payload; getNewsById writes its news URL and makeIntentStack
     * reads it.
     */
    PushMessage pushMessage;
    /**
     * Increments once for each accepted payload and serves as both notification id and
     * PendingIntent request code, e.g. the third message posts id 3.
     */
    int msgid=0;
    /**
     * getNewsById appends the newsid query to this address.
     */
    final String NEWS_URL="http://api.newsportal.example/newstop/V10/News/getNewsInfo";
    public IntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.w("IntentService", ">>>>>>>>>>>>>>>onReceiveServicePid");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.w("IntentService", ">>>>>>>>>>>>>>>onReceiveMessageData:" + msg.getPayload());
        // The switch defaults to true, so pushes show until the user turns them off.
        SharedPreferences settings=context.getSharedPreferences("push", Context.MODE_PRIVATE);
        boolean push_on_off=settings.getBoolean("push_on_off",true);
        if (push_on_off)
        {
            // The payload bytes are decoded with the platform default charset before Gson maps
            // them.
            String json = new String(msg.getPayload());
            Gson gson = new Gson();
            pushMessage = gson.fromJson(json, PushMessage.class);
            // The increment comes before the type check, so non-news payloads also use up an id.
            msgid++;
            manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only payloads of type "news" lead to a request and a notification; other types are
            // parsed and dropped.
            if(pushMessage != null && "news".equals(pushMessage.getType()))
            {
            	getNewsById(pushMessage.getId());
            }
        }
    }
    /**
     * Reads the whole response as text, then parses it in finally. A notification follows only if
     * some text arrived and it parsed as a JSON object with a status field.
     */
    private void getNewsById(String id) 
    {
        String result = new String();
        HttpURLConnection connection = null;
        try 
        {
            URL realUrl = new URL( NEWS_URL+"?newsid="+id);
            connection=(HttpURLConnection)URLConnectionInstrumentation.openConnection(realUrl.openConnection());
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Waits at most 10000 ms for the connection to open.
            connection.setConnectTimeout(10000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            InputStream is=connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String strRead = null;
            // Lines are joined without separators, which is harmless for a JSON body.
            while ((strRead = reader.readLine()) != null) {
                result += strRead;
            }
            is.close();
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Disconnecting also closes the response stream when the read failed midway.
            if (connection != null)
            {
                connection.disconnect();
            }
            // An empty result, including one left by an exception above, posts nothing.
            if(!TextUtils.isEmpty(result))
            {
                try
                {
                    JsonReader jsonReader = new JsonReader(new StringReader(result));
                    // Lenient mode lets the parser accept JSON with minor syntax deviations.
                    jsonReader.setLenient(true);
                    JsonParser jsonParser=new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(jsonReader);
                    JsonObject jsonObject=jsonElement.getAsJsonObject();
                    // If status is not 1, pushMessage keeps whatever news URL the payload carried
                    // and the notification is still shown.
                    if (jsonObject.get("status").getAsInt() == 1)
                    {
                        String linkurl=jsonObject.get("data").getAsJsonObject().get("linkUrl").getAsString();
                        pushMessage.setNewsUrl(linkurl);
                    }
                    simpleNotify(pushMessage.getTitle(),pushMessage.getSummary(),msgid);
                } 
                catch (Exception e)
                {
                    // A missing status or data field, or a non-object response, ends up here, and
                    // no notification is posted.
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.w("IntentService", ">>>>>>>>>>>>>>>onReceiveCommandResult:" + cmdMessage);
    }

    /**
     * Shows a notification that opens the news page.
     */
    private void simpleNotify(String titleString, String contentString,int msgid) {
        // Android 8 起通知须有渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "push" must match the builder's channel; creating an existing channel again
            // with the same id is accepted by the platform.
            manager.createNotificationChannel(new NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push");
        builder.setTicker(titleString);
        builder.setContentTitle(titleString);
        builder.setContentText(contentString);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.push_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.push));
        // 构建要跳转到的activity
        // 每条通知各用一个 PendingIntent，点旧通知打开的是它自己的新闻
        PendingIntent pendingIntent = PendingIntent.getActivities(this, msgid, makeIntentStack(this),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent that has the same
        // request code.
        builder.setContentIntent(pendingIntent);
        // Uses the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        // Posting with an id already in use replaces that notification.
        manager.notify(msgid, notification);
    }

    /**
     * Builds the back stack for a tap: the web page opens on top, Back leads to the news list and
     * then to MainActivity. makeRestartActivityTask clears the app's existing task first.
     */
    private Intent[] makeIntentStack(Context context) {
        Intent[] intents = new Intent[3];
        
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
        intents[1] = new Intent(context, NewNewsListActivity.class);

        intents[2] = new Intent(context, NewWebActivity.class);
        // Reads the shared pushMessage, so it carries the URL set by the most recent getNewsById.
        intents[2].putExtra("url", pushMessage.getNewsUrl());
        intents[2].putExtra("title", "最新资讯");
        return intents;
    }


}
