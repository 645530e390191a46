/*
 * Holds one air-quality result: update time, PM2.5 and quality grade as strings, plus hourly
 * readings. It has getters only, so the fields are filled from outside the class.
 */
package com.example.jiaodong.tianqi.classs;

import java.util.List;

/**
 * 空气质量查询结果：更新时间、PM2.5、质量等级与逐时 AQI。
 */
public class KongqiResults {

    private String updateTime;
    private String pm25;
    private String quality;
    /**
     * Null until filled; QualityAdapter.setData would then store a null list.
     */
    private List<HourData> hourData;

    public String getUpdateTime() {
        return updateTime;
    }

    public String getPm25() {
        return pm25;
    }

    public String getQuality() {
        return quality;
    }

    public List<HourData> getHourData() {
        return hourData;
    }

    /**
     * A single hour's reading; because aqi is an int, an unset value reads as 0.
     */
    public static class HourData {

        private int aqi;
        private String dateTime;

        public int getAqi() {
            return aqi;
        }

        public String getDateTime() {
            return dateTime;
        }
    }
}
