package com.torvoto.numborlibssdk.Models;

/**
 * The app list's master id for one package (its app_regid), as AppConfig reads it.
 */
public class DbAppDetails {
    private String appMasterId = "";

    public void setAppMasterId(String appMasterId) {
        this.appMasterId = appMasterId;
    }
    public String getAppMasterId() {
        return appMasterId;
    }
}
