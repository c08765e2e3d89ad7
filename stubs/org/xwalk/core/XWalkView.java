// Stand-in for the Crosswalk web view (org.xwalk.core), which no registry serves: it renders
// nothing, it only tells its client whether a load could be had here.
package org.xwalk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class XWalkView extends FrameLayout {

    private static final String ASSETS = "file:///android_asset/";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final XWalkNavigationHistory navigationHistory = new XWalkNavigationHistory();
    private XWalkResourceClient resourceClient;
    private String url;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public XWalkResourceClient getResourceClient() {
        return resourceClient;
    }

    public String getUrl() {
        return url;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return navigationHistory;
    }

    /** Shows url now and reports to the client, as a real load would, once the main looper runs. */
    public void load(final String url, String content) {
        // The content argument is ignored here; Crosswalk loads content, when not empty, in place
        // of fetching url.
        this.url = url;
        navigationHistory.add(url);
        stopLoading();
        final String error = loadError(url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    resourceClient.onLoadFinished(XWalkView.this, url);
                } else {
                    resourceClient.onReceivedLoadError(XWalkView.this, -1, error, url);
                }
            }
        });
    }

    public void stopLoading() {
        handler.removeCallbacksAndMessages(null);
    }

    private String loadError(String url) {
        if (url.startsWith(ASSETS)) {
            try {
                getContext().getAssets().open(url.substring(ASSETS.length())).close();
                return null;
            } catch (IOException e) {
                return "Not found: " + url;
            }
        }
        // A web URL fails only when no active network is reported; the real view fetches the page
        // and reports its own load errors.
        ConnectivityManager connectivity =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() == null ? "No network" : null;
    }
}
