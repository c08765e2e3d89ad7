// Stand-in for the Crosswalk web view's resource client (org.xwalk.core): the callbacks that
// XWalkView reports to, doing nothing unless overridden.
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    /** Asked for navigations that the page starts; true cancels them. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
