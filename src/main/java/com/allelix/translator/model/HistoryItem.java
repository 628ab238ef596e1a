/*
 * Plain data holder with no logic. The four-argument constructor fills only the languages and
 * texts, so id, favorite and time stay zero until setters or a database read supply them.
 */
package com.allelix.translator.model;

/**
 * One row of WordDatabase's my_word table, plus a selected flag used only by the delete screen.
 */
public class HistoryItem {
    private int id;
    private String srcLanguage;
    private String tarLanguage;
    private String inputText;
    private String outputText;
    /**
     * Kept as an int, as read from the table; this class sets no range on it.
     */
    private int favorite;
    private long time;
    /**
     * Starts false on every new object, so a selection made on screen is gone once items are
     * rebuilt from the table.
     */
    private boolean selected;

    public HistoryItem() {
    }

    public HistoryItem(String srcLanguage, String tarLanguage, String inputText, String outputText) {
        this.srcLanguage = srcLanguage;
        this.tarLanguage = tarLanguage;
        this.inputText = inputText;
        this.outputText = outputText;
    }

    public int getId() {
        return id;
    }

    /**
     * Getters and setters use different names for the same fields: getSourceCode pairs with
     * setSrcLanguage, and getTargetCode with setTarLanguage.
     */
    public String getSourceCode() {
        return srcLanguage;
    }

    public String getTargetCode() {
        return tarLanguage;
    }

    /**
     * getSourceText returns inputText and getTargetText returns outputText, which are set through
     * setInputText and setOutputText.
     */
    public String getSourceText() {
        return inputText;
    }

    public String getTargetText() {
        return outputText;
    }

    public int getFavorite() {
        return favorite;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSrcLanguage(String srcLanguage) {
        this.srcLanguage = srcLanguage;
    }

    public void setTarLanguage(String tarLanguage) {
        this.tarLanguage = tarLanguage;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
