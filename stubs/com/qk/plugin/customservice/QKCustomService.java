// Stand-in for QuickSDK's customer-service plug-in (com.qk.plugin.customservice.QKCustomService, vendor jar,
// on no registry). In place of its screens it keeps each call made to it and the last bean it was shown with.
package com.qk.plugin.customservice;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class QKCustomService {
    private static final QKCustomService instance = new QKCustomService();
    /** The calls in order, by method name ("launch", "show", "showFloatMenu", "onResume", ...). */
    public final List<String> calls = new ArrayList<String>();
    private CustomServiceBean shown;

    public static QKCustomService getInstance() {
        return instance;
    }

    public void launch(Activity activity, CustomServiceBean bean) {
        calls.add("launch");
    }

    public void showCustomService(Activity activity, CustomServiceBean bean) {
        calls.add("show");
        shown = bean;
    }

    /** The bean of the last showCustomService. */
    public CustomServiceBean getShownBean() {
        return shown;
    }

    public void showFloatMenu(Activity activity) {
        calls.add("showFloatMenu");
    }

    public void closeFloatMenu(Activity activity) {
        calls.add("closeFloatMenu");
    }

    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    public void onStop(Activity activity) {
        calls.add("onStop");
    }

    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }
}
