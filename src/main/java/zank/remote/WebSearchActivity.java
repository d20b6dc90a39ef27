/*
 * Opens the link from the intent's "link" extra in a WebView. After a three-second grace period,
 * any navigation to a different URL is sent to an external app through ACTION_VIEW. During the
 * grace period the WebView follows every URL itself, so redirects of the first load stay inside.
 * onNewIntent repeats both steps for a new link and stores the new intent, because the delayed
 * client compares against getIntent()'s link. Each load starts its own timer thread, and the
 * client installed last decides.
 */
package zank.remote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import zank.remotf.R;

public class WebSearchActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load every URL itself, so early redirects of the
            // first page stay here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("link"));

        // after the initial page has had time to load, open other links in an external app
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep runs on a background thread so the page keeps loading, and the client
                // swap is posted back because WebView must be changed on the UI thread.
                SystemClock.sleep(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setWebViewClient(new WebViewClient() {
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                try {
                                    // Only the current link may load here. A tapped link with any
                                    // other URL opens in an external viewer, and returning true
                                    // stops the WebView from loading it.
                                    if (!url.equals(getIntent().getStringExtra("link"))) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(i);
                                        return true;
                                    } else
                                        return false;

                                } catch (Exception e) {
                                    // A parse or start failure, such as no app handling the URL,
                                    // falls through to false, so the WebView loads the URL itself.
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The client set 3 s later compares URLs with getIntent()'s link, so it must be this one.
        setIntent(intent);
        // Going back to follow-everything keeps the new link's own redirects from being sent out
        // by the client left over from the earlier link.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(intent.getStringExtra("link"));

        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A timer still pending from onCreate or an earlier intent can also fire
                        // and install its client. Both clients compare with getIntent() at call
                        // time, so they behave the same.
                        webView.setWebViewClient(new WebViewClient() {
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                try {
                                    // onNewIntent sets each new intent, so this compares against
                                    // the latest link.
                                    if (!url.equals(getIntent().getStringExtra("link"))) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(i);
                                        return true;
                                    } else
                                        return false;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
