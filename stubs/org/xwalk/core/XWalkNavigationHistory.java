// Stand-in for the Crosswalk web view's navigation history (org.xwalk.core): the URLs that
// XWalkView loaded.
package org.xwalk.core;

import java.util.ArrayList;

public class XWalkNavigationHistory {

    private final ArrayList<String> urls = new ArrayList<String>();

    void add(String url) {
        urls.add(url);
    }

    public void clear() {
        urls.clear();
    }
}
