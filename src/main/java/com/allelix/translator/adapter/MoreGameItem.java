package com.allelix.translator.adapter;

/**
 * Plain data holder for one MoreGameAdapter card. Strings stay null until set, and live
 * defaults to false, so a tap shows a toast.
 */
public class MoreGameItem {
    private int id;
    private String title;
    private String packageName;
    private String pathImage;
    private String stateInstall;
    private boolean live;

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPathImage() {
        return pathImage;
    }

    public String getStateInstall() {
        return stateInstall;
    }

    public boolean isLive() {
        return live;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public void setStateInstall(String stateInstall) {
        this.stateInstall = stateInstall;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRank(int rank) {

    }
}
