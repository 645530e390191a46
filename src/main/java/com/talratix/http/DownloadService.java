/*
 * Downloads an update APK on a worker thread, shows its progress in notification 101 and installs
 * the file when done. onStartCommand reads "updateUrl" and "totalSize", posts an initial
 * notification and starts downFile unless the downloading flag is already set. The worker reports
 * through downloadHandler on the main thread: what 0 carries a percentage in arg1 (-1 if the size
 * is unknown), 1 means finished and 2 means failure. On success installApk clears the "updating"
 * preferences, installs the file and stops the service; onDestroy clears those preferences again.
 */
package com.talratix.http;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.talratix.bus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {

    /**
     * Expected byte count from the intent; 0 or less means unknown, which turns off percentage
     * progress.
     */
    long totalSize;
    /**
     * Set by the worker thread in downFile and read by installApk after message 1 arrives.
     */
    File file;
    Notification mNotification;
    /**
     * Set before the worker starts and cleared by the handler on success or failure, so a second
     * start during a download only refreshes the notification.
     */
    boolean downloading = false;
    private NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    }

    @Override
    public void onDestroy() {
        getSharedPreferences("updating", Context.MODE_PRIVATE).edit().clear().commit();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent != null && intent.getStringExtra("updateUrl") != null && intent.getStringExtra("updateUrl").length() > 0) {
            // Overwritten on every valid start, even when a download is already running.
            totalSize = intent.getLongExtra("totalSize", 0);
            setupNotification(0);

            if (!downloading) {
                downloading = true;
                downFile(intent.getStringExtra("updateUrl"));
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service,
     * and its messages are handled there.
     */
    Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // arg1 is a percentage, or -1 when the total size is unknown;
                    // setupNotification shows no bar for -1.
                    setupNotification(msg.arg1);
                    break;
                case 1:
                    downloading = false;
                    setupNotification(100);
                    // The notification is removed one second later, but installApk runs at once,
                    // without waiting for that delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNotificationManager.cancel(101);
                        }
                    }, 1000);
                    installApk();
                    break;
                case 2:
                    downloading = false;
                    // Removes the progress notification immediately and reports the failure with a
                    // toast.
                    mNotificationManager.cancel(101);
                    Toast.makeText(DownloadService.this, "下载更新出错", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Starts the download on a new thread and returns at once. The value returned is whatever the
     * file field holds at that moment, and onStartCommand does not use it.
     */
    private File downFile(final String httpUrl) {
        /*
         * 由于用户的输入事件(点击button, 触摸屏幕....)是由主线程负责处理的，如果主线程处于工作状态，
         * 此时用户产生的输入事件如果没能在5秒内得到处理，系统就会报“应用无响应”错误。
         * 所以在主线程里不能执行一件比较耗时的工作，否则会因主线程阻塞而无法处理用户的输入事件，
         * 导致“应用无响应”错误的出现。耗时的工作应该在子线程里执行。
         */
        Log.i(">>>>>>>>>>>>>>", "启动下载线程");
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    //创建URL实例并且构造一个连接
                    URL url = new URL(httpUrl);
                    //打开连接
                    conn = (HttpURLConnection) url.openConnection();
                    //设置连接的方式GET 或POST
                    conn.setRequestMethod("GET");
                    // Only the connect timeout is set; a stalled read is limited only by the
                    // connection's defaults.
                    conn.setConnectTimeout(10000);
                    //得到状态码，判断是否成功
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //获取连接的输入流
                        is = conn.getInputStream();
                        //将流转换为byte格式，并保存到本地
                        if (is != null) {
                            // Always the same path, so each download overwrites the previous APK.
                            file = getFile();
                            fos = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int len = 0;// 读取到的数据长度
                            long rate = 0;// 已下载的数据长度
                            int temp = 0;// 进度
                            // 将输入流的数据循环读取到输出流里面
                            if (totalSize <= 0) {
                                //如果当前不知道文件总大小的话，则告知调用方
                                Message message = downloadHandler.obtainMessage(0);
                                // Sent once before reading, so the notification keeps its plain
                                // "downloading" title for the whole transfer.
                                message.arg1 = -1;//进度未知
                                message.sendToTarget();
                            }
                            while ((len = is.read(buffer)) != -1) {//如果返回-1，说明后面没有内容了
                                rate += len;// 累加已经下载的数据的进度
                                fos.write(buffer, 0, len);//将buffer中的数据写入到文件中
                                //判断总大小是否大于0
                                if (totalSize > 0) {
                                    // Sends progress only when the percentage passes the last sent
                                    // value by more than 3. For example, with totalSize 1000 and
                                    // temp 0, rate 50 gives 5, which is sent, and the next message
                                    // comes at 9. The 100.0 makes the division floating point, so
                                    // rate*100 cannot overflow a long.
                                    if ((int) (rate * 100.0 / totalSize) > temp + 3) {
                                        temp = (int) (rate * 100.0 / totalSize);
                                        /**
                                         * 发送进度消息,其中temp为当前进度值
                                         */
                                        Message message = downloadHandler.obtainMessage(0);
                                        message.arg1 = (int) (rate * 100.0 / totalSize);
                                        message.sendToTarget();
                                    }
                                }
                            }
                            fos.close();
                            fos.flush();
                            is.close();
                        }
                    } else {
                        // A non-200 status is turned into an IOException, so it takes the same
                        // failure path (message 2) as a network error.
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // Reached only after the read loop ends normally or the body was null; any
                    // exception above skips to the catch blocks instead.
                    System.out.println("已经下载完成");
                    //Todo：缺少进度数值，通过进度数值判断是否为非法链接
                    downloadHandler.sendEmptyMessage(1);
                } catch (MalformedURLException e) {
                    /**
                     * 下载异常
                     */
                    downloadHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                } catch (IOException e) {
                    // Both exception types end the same way: message 2 clears the flag and removes
                    // the notification.
                    downloadHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                } finally {
                    // Closes any stream left open when an exception interrupted the normal path,
                    // without throwing on close errors.
                    CloseUtils.closeIOQuietly(fos, is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();


        return file;
    }

    /**
     * Clears the "updating" preferences, asks the system to install the downloaded file, then
     * stops the service, which runs onDestroy and clears them a second time.
     */
    private void installApk() {
        getSharedPreferences("updating", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();
        // Uses the utilcode helper to launch the system package installer for the file.
        AppUtils.installApp(file);

        stopSelf();
    }

    private File getFile() {
        // 应用自己的内部存储目录，其它应用不能改写（安装时经 FileProvider 授权读取）
        File path = new File(getFilesDir(), "TalratixBus");
        if (!path.exists()) {
            path.mkdirs();
        }
        // Fixed file name inside the app's internal files directory.
        return new File(path, "TalratixBus.apk");
    }

    /*
    显示通知栏
     */
    private void setupNotification(int progress) {
        // Notification channels exist only from API 26. Creating a channel with an existing id on
        // every update does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String id = "jiaodongbus";
            NotificationChannel mChannel = new NotificationChannel(id, "烟台公交", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"jiaodongbus");
        builder.setSmallIcon(R.drawable.ic_launcher);//设置通知小ICON
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        // Below 100 the notification is ongoing and cannot be swiped away; at 100 it can be
        // dismissed and closes when tapped.
        if (progress < 100) {
            builder.setAutoCancel(false);
            builder.setOngoing(true);
        } else {
            builder.setAutoCancel(true);
            builder.setOngoing(false);
        }
        builder.setShowWhen(false);
        // 0 and -1 both fall to the plain title with no progress bar, covering the initial call
        // and unknown size.
        if (progress > 0) {
            builder.setContentTitle("下载中..." + progress + "%");
            builder.setProgress(100, progress, false);
        } else {
            builder.setContentTitle("下载中...");
        }

        mNotification = builder.build();
        // The fixed id 101 makes each call replace the same notification, and it is the id the
        // handler cancels.
        mNotificationManager.notify(101, mNotification);
    }


}
