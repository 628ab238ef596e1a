package com.allelix.translator.adapter;

/**
 * Plain data holder for one MoreGameAdapter card. Strings stay null until set, and installed
 * defaults to false, so a tap shows a toast.
 */
public class MoreGameItem {
    private int id;
    private String title;
    private String packageName;
    private String description;
    private String iconUrl;
    private boolean installed;

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRank(int rank) {

    }
}
