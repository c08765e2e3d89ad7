/*
 * Drives MainActivity under Robolectric against the stub Crosswalk view: connectivity is switched
 * through the ConnectivityManager shadow, the fake main-looper clock is advanced so the view's
 * posted load reports and timed steps run, and page-started navigations are replayed through the
 * activity's resource client. Each launch replaces the activity and view fields that the helpers
 * act on.
 */
package com.garnotro.garnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.KeyEvent;

import io.cordova.garnotro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String START = "https://www.garnotro.com/#app=android";
    /**
     * Differs from START only by the missing www; browsingRecordsEachPage expects the last Back to
     * land here.
     */
    private static final String FIRST_ENTRY = "https://garnotro.com/#app=android";
    private static final String RECONNECT = "file:///android_asset/reconnect.html";

    private MainActivity activity;
    private XWalkView view;

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the stub view's loadError reads as no network, so every
        // later non-asset load reports an error.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED) : null);
    }

    private void idle(long millis) {
        // idleFor runs every task due within the given span of the fake clock; idle(0) runs just
        // those already due, such as the report the view posts on load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        view = activity.findViewById(R.id.webView);
    }

    /** Launches online and, as the flags are static, replays the first entry so no reconnect state is left. */
    private void launchOnline() {
        setOnline(true);
        launch();
        // 1500 ms covers the splash delay, which launchShowsSplashThenSite shows ends after 1000
        // ms and by 1500 ms.
        idle(1500);
        play(FIRST_ENTRY);
    }

    /** A navigation that the page starts: the app's client is asked, then the view loads it unless cancelled. */
    private boolean play(String url) {
        boolean cancelled = view.getResourceClient().shouldOverrideUrlLoading(view, url);
        if (!cancelled) {
            // Only an uncancelled navigation reaches the view, which then posts onLoadFinished or
            // onReceivedLoadError for idle(0) to deliver.
            view.load(url, null);
        }
        idle(0);
        return cancelled;
    }

    private String back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return view.getUrl();
    }

    @Test
    public void launchShowsSplashThenSite() {
        setOnline(true);
        launch();
        assertEquals("file:///android_asset/splash.html", view.getUrl());
        idle(1000);
        assertEquals("file:///android_asset/splash.html", view.getUrl());
        idle(500);
        assertEquals(START, view.getUrl());
    }

    @Test
    public void offlineShowsReconnectPage() {
        launchOnline();
        setOnline(false);
        // Offline, the link is cancelled and the reconnect page is shown instead.
        assertTrue(play("https://www.garnotro.com/happy"));
        assertEquals(RECONNECT, view.getUrl());

        // The start link's own load fails offline.
        launch();
        idle(1500);
        assertEquals(RECONNECT, view.getUrl());
    }

    @Test
    public void retryFromReconnectPageLoadsCurrentEntry() {
        launchOnline();
        setOnline(false);
        play("https://www.garnotro.com/happy");

        // From the reconnect page, START is cancelled while still offline and the page stays.
        assertTrue(play(START));
        assertEquals(RECONNECT, view.getUrl());

        setOnline(true);
        assertTrue(play(START));
        // Online again, START is expected to bring back the entry recorded for /happy, which
        // browsingRecordsEachPage also expects as /happy/synonyms.
        assertEquals("https://www.garnotro.com/happy/synonyms", view.getUrl());
        // The reconnect state has ended: a link loads as usual.
        assertFalse(play("https://www.garnotro.com/glad/synonyms"));
    }

    @Test
    public void externalLinkOpensInAnotherApp() {
        launchOnline();
        // A host other than the site's is cancelled here and sent out as an ACTION_VIEW intent.
        assertTrue(play("https://example.org/page"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/page", intent.getDataString());
        // A link with no host, such as a telephone number, goes out too.
        assertTrue(play("tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackLinkOpensMailChooser() {
        launchOnline();
        assertTrue(play("mailto:feedback@support.example?subject=Feedback"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mailto address and subject are expected as extras of an ACTION_SEND wrapped in a
        // chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void browsingRecordsEachPage() {
        launchOnline();
        play("https://www.garnotro.com/happy");
        play(START);
        play("https://www.garnotro.com/glad/synonyms");
        play("https://www.garnotro.com/glad/synonyms");
        play("https://www.garnotro.com/_search?q=gla");
        // History.add refuses a repeat of the top, so the second glad link adds nothing; three
        // Backs then step down to START, /happy/synonyms and FIRST_ENTRY.
        assertEquals(START, back());
        assertEquals("https://www.garnotro.com/happy/synonyms", back());
        assertEquals(FIRST_ENTRY, back());
    }

    @Test
    public void backLoadsEarlierEntryThenLeaves() {
        launchOnline();
        play("https://www.garnotro.com/happy");
        assertEquals(FIRST_ENTRY, back());
        // A redirect while going back is not recorded.
        assertFalse(play(START));
        assertFalse(activity.isFinishing());
        // Only the first entry is left, where History.goBack would throw; Back is expected to
        // finish the activity.
        back();
        assertTrue(activity.isFinishing());
    }
}
