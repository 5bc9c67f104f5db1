/*
 * Shows a filtered event listing from a web service in a WebView and turns taps on some links into
 * screen changes. Filters arrive as intent extras, are kept in fields and are encoded into the
 * listing URL's query string. A progress dialog shown during setup closes when a page finishes
 * loading or when the activity is destroyed. The link handler overwrites the month field from each
 * tapped link, and the search menu item passes that current month on.
 */
package com.dorribex.event;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class MainActivity extends AppCompatActivity {
    /**
     * Each filter stays null unless the starting intent carries the matching extra; month is also
     * replaced on every intercepted link.
     */
    String month, month_num, location, language, retreat_by, type, team, from, to;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        if (getIntent().hasExtra("month")) {
            month = getIntent().getExtras().getString("month");
        }
        if (getIntent().hasExtra("location")) {
            location = getIntent().getExtras().getString("location");
        }
        if (getIntent().hasExtra("language")) {
            language = getIntent().getExtras().getString("language");
        }
        if (getIntent().hasExtra("retreat_by")) {
            retreat_by = getIntent().getExtras().getString("retreat_by");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getExtras().getString("type");
        }
        if (getIntent().hasExtra("team")) {
            team = getIntent().getExtras().getString("team");
        }
        if (getIntent().hasExtra("from")) {
            from = getIntent().getExtras().getString("from");
        }
        if (getIntent().hasExtra("to")) {
            to = getIntent().getExtras().getString("to");
        }
        WebView event = (WebView) findViewById(R.id.event_web);
        DateFormat sdf = new SimpleDateFormat("MM");
        Date dateobj = new Date();
        if (month == sdf.format(dateobj)) {
            month_num = sdf.format(dateobj);
        } else {
            month_num = month;
        }
        // Each value is percent-encoded so spaces, ampersands or equals signs inside a filter
        // cannot split the query string.
        event.loadUrl("http://events.example/mobile?month=" + Uri.encode(month_num) + "&location=" + Uri.encode(location)
                + "&language=" + Uri.encode(language) + "&retreat_by=" + Uri.encode(retreat_by) + "&type=" + Uri.encode(type)
                + "&from=" + Uri.encode(from) + "&to=" + Uri.encode(to) + "&team=" + Uri.encode(team));

        WebSettings webSettings = event.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        //Progress dailog integrating
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // WebView loading is asynchronous, so attaching the client after loadUrl still lets the
        // first page's finish event reach MyBrowser and close the dialog.
        event.setWebViewClient(new MyBrowser());
    }

    @Override
    protected void onDestroy() {
        // The check skips a dialog that onPageFinished already closed.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(MainActivity.this, Search.class);
            // Sends month as it now stands, which is the last intercepted link's value rather than
            // necessarily the launch value.
            intent.putExtra("month", month);
            startActivity(intent);
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    /**
     * Links WebView events back to the activity's shared progress dialog and month field.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(MainActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("url", url);
            Uri uri = Uri.parse(url);
            Set<String> parameterNames = uri.getQueryParameterNames();
            // Runs before the branch, so every intercepted link replaces month, leaving it null
            // when the link has no month parameter.
            month = uri.getQueryParameter("month");
            // A detail parameter opens the Detail screen with the link's filters while this
            // listing stays in place; the locals shadow the fields, so only month changes here.
            if (parameterNames.contains("detail")) {
                String location_param = uri.getQueryParameter("location");
                String detail = uri.getQueryParameter("detail");
                String language = uri.getQueryParameter("language");
                String retreat_by = uri.getQueryParameter("retreat_by");
                String type = uri.getQueryParameter("type");
                String team = uri.getQueryParameter("team");
                String from = uri.getQueryParameter("from");
                String to = uri.getQueryParameter("to");
                Intent intent = new Intent(MainActivity.this, Detail.class);
                intent.putExtra("month", month);
                intent.putExtra("detail", detail);
                intent.putExtra("location", location_param);
                intent.putExtra("language", language);
                intent.putExtra("retreat_by", retreat_by);
                intent.putExtra("type", type);
                intent.putExtra("team", team);
                intent.putExtra("from", from);
                intent.putExtra("to", to);
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            // Returning true stops the WebView from also loading the URL itself; each link is
            // handled only by the branch above.
            return true;
        }
    }
}
