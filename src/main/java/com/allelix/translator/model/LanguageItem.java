/*
 * Every field except state is fixed at construction. Callers change state with setState and then
 * persist it with LanguageDb.update, which writes only that column.
 */
package com.allelix.translator.model;

/**
 * One language row. state: 0 none, 1 recent source, 2 current source, 3 recent target,
 * 4 current target. flag is a file name under assets/flags/.
 */
public class LanguageItem {
    private String code;
    private String name;
    private String flag;
    private int state;

    public LanguageItem(String code, String name, String flag, int state) {
        this.code = code;
        this.name = name;
        this.flag = flag;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }

    public int getState() {
        return state;
    }

    /**
     * No range check: any int is kept.
     */
    public void setState(int state) {
        this.state = state;
    }
}
