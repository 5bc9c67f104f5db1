/*
 * Shows one event's detail page in a WebView: it reads the detail, month and seven filter strings
 * from the launching intent's extras, URL-encodes each and loads the resulting query URL with
 * JavaScript and automatic image loading on.
 */
package com.dorribex.event;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Detail extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The launching intent is expected to carry these extras; the list screen supplies them
        // when a detail link is tapped.
        Bundle bundle = getIntent().getExtras();
        WebView event = (WebView) findViewById(R.id.event_web);
        // Parameters follow the same order as the list's URLs, so a detail of "42", month "06" and
        // location "location 1" yields "...detail=42&month=06&location=location%201...".
        event.loadUrl("http://events.example/mobile/detail?detail=" + Uri.encode(bundle.getString("detail"))
                + "&month=" + Uri.encode(bundle.getString("month")) + "&location=" + Uri.encode(bundle.getString("location"))
                + "&language=" + Uri.encode(bundle.getString("language")) + "&retreat_by=" + Uri.encode(bundle.getString("retreat_by"))
                + "&type=" + Uri.encode(bundle.getString("type")) + "&from=" + Uri.encode(bundle.getString("from"))
                + "&to=" + Uri.encode(bundle.getString("to")) + "&team=" + Uri.encode(bundle.getString("team")));
        WebSettings webSettings = event.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        // Links in the detail page load in this WebView.
        event.setWebViewClient(new WebViewClient());
    }
}
