/*
 * Keeps two app-wide values on the Application object, a running flag and the Context recorded as
 * the current screen, each with a plain getter and setter.
 */
package com.cylelor.mocehatstore.activities;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private boolean isAppRunning;
    private Context currentContext;
    public boolean getIsAppRunning() {
        return isAppRunning;
    }
    public void setIsAppRunning(boolean isAppRunning) {
        this.isAppRunning = isAppRunning;
    }

    public Context getCurrentScreen(){
        return this.currentContext;
    }
    public void setCurrentScreen(Context con){
        this.currentContext=con;
    }
}
