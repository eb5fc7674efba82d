/*
 * Shows a web page in a WebView, taking the address from the "URL" argument that every creator in
 * MainActivity sets. JavaScript and plugins are switched on before loading. Each page start shows
 * the progress bar and schedules hideProgressBar after timerforprogressbar milliseconds, whatever
 * the real load time. Link clicks are intercepted: tel: links open the dialer, mailto: links open
 * a mail chooser, and anything else loads inside the same WebView.
 */
package com.talrifen.levillagio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class HomeFragment extends Fragment {

    private String url;
    private WebView mWebView;
    private ProgressBar pb;
    private View v;
    /**
     * Delay in milliseconds before the progress bar is hidden; onCreateView sets it to 3000.
     */
    Long timerforprogressbar;

    public static HomeFragment newInstance() {

        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home, container, false);
        timerforprogressbar = 3000L;
        Bundle bundle = this.getArguments();
        // getArguments returns null when no Bundle was set, so this fragment has to be created
        // with setArguments holding a "URL" string.
        url = bundle.getString( "URL");
        mWebView = v.findViewById(R.id.webView);
        pb = v.findViewById(R.id.pb_webpage);
        try{
            WebSettings wvSettings=mWebView.getSettings();
            wvSettings.setJavaScriptEnabled(true);
            wvSettings.setPluginState(WebSettings.PluginState.ON);
            mWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    pb.setVisibility(View.VISIBLE);
                    // A Handler made with no Looper binds to the current thread. WebViewClient
                    // callbacks arrive on the UI thread, so hideProgressBar also runs there.
                    Handler handler = new Handler();
                    // hide the progress bar after a fixed delay
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            hideProgressBar();
                        }
                    }, timerforprogressbar);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView mview, String url ) {
                if ( url.contains( "tel:" ) ){
                    // ACTION_DIAL only fills the number into the dialer; the user still places the
                    // call.
                    Intent intent = new Intent( Intent.ACTION_DIAL );
                    intent.setData( Uri.parse( url ) );
                    startActivity(intent);
                } else if (url.contains("mailto:")) {
                    Intent emailIntent = new Intent(
                            Intent.ACTION_SEND);
                    emailIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setType( "vnd.android.cursor.item/email");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { MailTo.parse(url).getTo() });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Enquiry from Mobile App");

                    startActivity(Intent.createChooser(emailIntent,
                            "Send mail using..."));                } else {
                    try {
                        // The same settings as in onCreateView are applied again before every
                        // in-page load.
                        WebSettings wvSettings = mWebView.getSettings();
                        wvSettings.setJavaScriptEnabled(true);
                        wvSettings.setPluginState(WebSettings.PluginState.ON);
                        mview.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true tells the WebView this method handled the link itself, so
                // ordinary links load only through the explicit loadUrl above.
                return true;
            }
        });
        return v;
    }

    /**
     * Runs from the delayed Runnable. GONE, unlike INVISIBLE, also frees the space the bar took in
     * the layout.
     */
    private void hideProgressBar() {
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
    }
}
