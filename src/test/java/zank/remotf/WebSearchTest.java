/*
 * Checks that WebSearchActivity loads the URL from its "link" extra and at first lets a redirect
 * load inside its WebView. Once the activity swaps in another WebViewClient, only that link stays
 * inside and other URLs go out as ACTION_VIEW intents. A new intent restarts this with its own
 * link.
 */
package zank.remotf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zank.remotf.Peer.until;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class WebSearchTest {
    @Test
    public void linkStaysInTheViewAndOtherPagesGoOutAfterThreeSeconds() throws Exception {
        ActivityController<WebSearchActivity> screen = Robolectric.buildActivity(WebSearchActivity.class,
                new Intent().putExtra("link", "http://127.0.0.1/a")).setup();
        WebSearchActivity activity = screen.get();
        WebView web = activity.webView;
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        WebViewClient first = web.getWebViewClient();
        // false means the WebView loads the URL itself, so the first client keeps a redirect away
        // from the link inside the view.
        assertFalse(first.shouldOverrideUrlLoading(web, "http://127.0.0.1/redirect"));
        until(() -> web.getWebViewClient() != first);
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/a"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/b"));
        // The refused URL leaves through startActivity, which Robolectric records.
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://127.0.0.1/b", out.getDataString());

        screen.newIntent(new Intent().putExtra("link", "http://127.0.0.1/c"));
        assertEquals("http://127.0.0.1/c", shadowOf(web).getLastLoadedUrl());
        WebViewClient reset = web.getWebViewClient();
        until(() -> web.getWebViewClient() != reset);
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/c"));
        // Null shows both that the earlier intent was already taken by getNextStartedActivity and
        // that link c opened nothing outside.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
