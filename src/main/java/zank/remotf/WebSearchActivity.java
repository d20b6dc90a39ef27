/*
 * Shows the page named by the Intent's "link" extra in a WebView. For the first three seconds
 * after each load, every navigation stays in the WebView, so redirects during that load are
 * followed. After that, a new client sends any URL other than the current link to an outside app
 * through ACTION_VIEW. onNewIntent repeats the same steps for a new link.
 */
package zank.remotf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebSearchActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });

        webView.loadUrl(getIntent().getStringExtra("link"));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeps on a background thread so the UI thread is not blocked. The client swap
                // has to touch the WebView on the UI thread, which is why runOnUiThread is used.
                SystemClock.sleep(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                try {
                                    // The link is read from getIntent() at click time, so after
                                    // onNewIntent the newer link is used. Returning true keeps the
                                    // WebView from loading the URL while another app opens it.
                                    if(!url.equals(getIntent().getStringExtra("link"))) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                        return true;
                                    }
                                }
                                catch (Exception e) {
                                    // If starting the outside app throws, for example when no app
                                    // handles the URL, the exception is printed and the WebView
                                    // loads the URL itself.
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
        // Resets to the in-place client so the new page's first three seconds behave like the
        // first load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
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
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                try {
                                    if(!url.equals(getIntent().getStringExtra("link"))) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                        return true;
                                    }
                                }
                                catch (Exception e) {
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
