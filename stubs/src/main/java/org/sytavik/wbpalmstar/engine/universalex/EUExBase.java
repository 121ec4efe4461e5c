/*
 * Stand-in for the engine's plug-in base class (the host program is not rebuilt): it keeps the
 * context and browser view and hands callbacks to the view as javascript: URLs.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.sytavik.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {

    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    /** Hands a javascript: URL to the browser view. */
    public void onCallback(String js) {
        mBrwView.loadUrl(js);
    }

    /** Calls the page's function {@code name} with the three values. */
    public void jsCallback(String name, int opId, int dataType, String data) {
        String js = "javascript:if(" + name + "){" + name + "(" + opId + "," + dataType + ",'" + data + "');}";
        onCallback(js);
    }

    /** Starts an activity from the host activity; the host hands the result to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected abstract boolean clean();
}
