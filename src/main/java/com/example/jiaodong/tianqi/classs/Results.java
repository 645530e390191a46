/*
 * Public-field record for one weather result: today's date, weekday, weather, temperature and
 * humidity, plus the future list rendered by TianQiAdapter.
 */
package com.example.jiaodong.tianqi.classs;

import java.util.List;

/**
 * 天气查询结果的一条记录：当天天气与未来几天预报。
 */
public class Results {

    public String date;
    public String week;
    public String weather;
    public String temperature;
    public String humidity;
    public List<Future> future;

    public static class Future {
        public String date;
        public String dayTime;
        public String temperature;
        public String wind;
    }
}
