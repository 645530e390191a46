/*
 * Bean for one row of the news list: plain getters and setters over text fields, a numeric
 * contentType and an optional array of group pictures. Fields belong to a ListData subclass, so
 * rows can sit in lists typed by that parent.
 */
package com.talratix.bus.entity;

/**
 * 新闻列表项（Data/getArticles 返回的 data 元素）。
 */
public class NewsList extends ListData {

    private String title;
    private String mpic;
    private String summary;
    private String atype;
    private String channelid;
    private String pubtime;
    private String modifytime;
    /**
     * Primitive, so it reads 0 when the source never sets it.
     */
    private int contentType;
    private String spic;
    /**
     * Stays null until set; a row without a picture group has no array at all, not an empty one.
     */
    private NewsListPic[] g_pics;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMpic() {
        return mpic;
    }

    public void setMpic(String mpic) {
        this.mpic = mpic;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getSpic() {
        return spic;
    }

    public void setSpic(String spic) {
        this.spic = spic;
    }

    /**
     * Hands out the stored array itself, so changes to its elements show up in this row.
     */
    public NewsListPic[] getG_pics() {
        return g_pics;
    }

    public void setG_pics(NewsListPic[] g_pics) {
        this.g_pics = g_pics;
    }

    /**
     * Returns a fresh, empty picture entry each call. The nested class is static, so it keeps no
     * link to this row.
     */
    public NewsListPic newaListPic() {
        return new NewsListPic();
    }

    /** 组图中的一张图片 */
    public static class NewsListPic {
        private String picurl;

        public String getPicurl() {
            return picurl;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }
    }
}
