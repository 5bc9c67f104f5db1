/*
 * Shows a search page from the same web service in a WebView and hands its result back to the
 * listing screen. Only the month received as an extra is sent with the first request. A tapped
 * link carrying a month parameter starts MainActivity with the link's filters as extras; other
 * links stay in this WebView.
 */
package com.dorribex.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Set;

public class Search extends AppCompatActivity {
    String month;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Bundle bundle = getIntent().getExtras();
        month = bundle.getString("month");
        Log.d("month123", String.valueOf(month));
        WebView event = (WebView) findViewById(R.id.event_web);
        event.loadUrl("http://events.example/mobile/search?month="+Uri.encode(month));
        WebSettings webSettings = event.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        event.setWebViewClient(new MyBrowser());
    }
    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("url", url);
            Uri uri = Uri.parse(url);
            Set<String> parameterNames =  uri.getQueryParameterNames();
            // Any month parameter, even an empty one, selects this branch; filters missing from
            // the link are put as null extras, which MainActivity's hasExtra checks still count as
            // present, giving null fields.
            if (parameterNames.contains("month")) {
                String location_param = uri.getQueryParameter("location");
                String language = uri.getQueryParameter("language");
                String retreat_by = uri.getQueryParameter("retreat_by");
                String type = uri.getQueryParameter("type");
                String team = uri.getQueryParameter("team");
                String from = uri.getQueryParameter("from");
                String to = uri.getQueryParameter("to");
                Intent intent = new Intent(Search.this, MainActivity.class);
                intent.putExtra("month",uri.getQueryParameter("month"));
                intent.putExtra("location",location_param);
                intent.putExtra("language",language);
                intent.putExtra("retreat_by",retreat_by);
                intent.putExtra("type",type);
                intent.putExtra("team",team);
                intent.putExtra("from",from);
                intent.putExtra("to",to);

                startActivity(intent);
            }
            else{
                view.loadUrl(url);
            }
            // Returning true means the WebView never loads the URL on its own.
            return true;
        }
    }
}
