package com.torvoto.numborlibssdk.Models;

/**
 * What a store's CheckAppDetails found: the row's app_id as text, and whether a row was found.
 */
public class AppDatasModels {
    private String id;
    private boolean flag;

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    public boolean getFlag() {
        return flag;
    }
}
