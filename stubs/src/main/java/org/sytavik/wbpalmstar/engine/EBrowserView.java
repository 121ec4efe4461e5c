/*
 * Stand-in for the engine's browser view (the host program is not rebuilt). It is a plain WebView
 * that also keeps every URL handed to it, so that the host can show the plug-ins' callbacks.
 */
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EBrowserView extends WebView {

    private final List<String> loadedUrls = Collections.synchronizedList(new ArrayList<String>());

    public EBrowserView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    /** The URLs loaded so far, oldest first. */
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }
}
