/*
 * Holds one promoted app's texts, paths and show counts as plain properties. In this stub the
 * sidebar, interstitial and banner counts have no setters, so they always read 0.
 * setRateShowCount, setListShowCount and setDisplayCount write the values read by getRateCount,
 * getListCount and getDialogCount.
 */
package com.prisario.appwall;

/**
 * Stand-in for com.prisario.appwall.GiftEntity of the maker's app wall library (not served by any
 * registry): one promoted app of the gift wall, with the counts of how often it was shown.
 */
public class GiftEntity {

    private String title;
    private String detail;
    private String iconPath;
    private String posterPath;
    private String marketUrl;
    private String packageName;
    private String appType;
    private String showTarget;
    private String version;
    private int index;
    private int rateCount;
    private int listCount;
    private int dialogCount;
    private int sidebarCount;
    private int interstitialCount;
    private int bannerCount;
    private int clicked;
    private boolean updated;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getShowTarget() {
        return showTarget;
    }

    public void setShowTarget(String showTarget) {
        this.showTarget = showTarget;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Times the app was shown in the rate prompt.
     */
    public int getRateCount() {
        return rateCount;
    }

    public void setRateShowCount(int count) {
        this.rateCount = count;
    }

    /**
     * Times the app was shown in the gift list.
     */
    public int getListCount() {
        return listCount;
    }

    public void setListShowCount(int count) {
        this.listCount = count;
    }

    /**
     * Times the app was shown in the gift dialog.
     */
    public int getDialogCount() {
        return dialogCount;
    }

    public void setDisplayCount(int count) {
        this.dialogCount = count;
    }

    public int getSidebarCount() {
        return sidebarCount;
    }

    public int getInterstitialCount() {
        return interstitialCount;
    }

    public int getBannerCount() {
        return bannerCount;
    }

    public int getClicked() {
        return clicked;
    }

    public void setClicked(int clicked) {
        this.clicked = clicked;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
