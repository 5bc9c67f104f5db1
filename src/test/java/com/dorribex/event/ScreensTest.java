/*
 * Robolectric tests that drive the list (MainActivity), Search and Detail screens through their
 * WebViews' clients, checking which URL each loads and which intent each starts. The helpers build
 * one set of seven filter values in two forms: as an encoded query string and as intent extras.
 * This lets a URL handed to a client be compared with the extras the next screen receives. The
 * tests call client callbacks directly instead of loading real pages. They read results from the
 * WebView shadow's last loaded URL and the activity shadow's next started intent.
 */
package com.dorribex.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    // In the order the list's and the detail's URLs carry them.
    static final String[] FILTERS = {"location", "language", "retreat_by", "type", "from", "to", "team"};

    /**
     * Each key gets the value "<key> 1" with the space written as %20, matching Uri.encode;
     * "location" gives "&location=location%201".
     */
    static String filterQuery() {
        String query = "";
        for (String key : FILTERS) query += "&" + key + "=" + key + "%201";
        return query;
    }

    /**
     * Uses the same values as filterQuery but unencoded, so they equal what a screen decodes from
     * that query.
     */
    static Intent withFilters(Intent intent) {
        for (String key : FILTERS) intent.putExtra(key, key + " 1");
        return intent;
    }

    /**
     * Checks that all seven filters came through a screen change with their decoded values.
     */
    static void assertFilters(Intent intent) {
        for (String key : FILTERS) assertEquals(key + " 1", intent.getStringExtra(key));
    }

    /**
     * setup() runs the activity through its creation lifecycle, so onCreate has already called
     * loadUrl when this returns.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.event_web);
    }

    static WebViewClient client(Activity activity) {
        // Returns the client the activity installed, so tests can invoke its callbacks as if pages
        // loaded.
        return shadowOf(web(activity)).getWebViewClient();
    }

    static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    @Test
    public void eventListLoadsItsFiltersShowsLoadingAndErrors() {
        MainActivity list = open(MainActivity.class, withFilters(new Intent()).putExtra("month", "05"));
        assertEquals("http://events.example/mobile?month=05" + filterQuery(), loaded(list));
        assertTrue(web(list).getSettings().getJavaScriptEnabled());
        // The list shows a progress dialog while its first page loads.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage());
        assertTrue(loading.isShowing());
        // Invoking onPageFinished directly stands in for the page finishing, which should dismiss
        // the dialog.
        client(list).onPageFinished(web(list), loaded(list));
        assertFalse(loading.isShowing());
        // The toast text is "Error:" joined with the description passed here.
        client(list).onReceivedError(web(list), -2, "host lookup", loaded(list));
        assertEquals("Error:host lookup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchActionStartsSearchWithTheMonth() {
        MainActivity list = open(MainActivity.class, new Intent().putExtra("month", "05"));
        // Runs pending main-thread tasks before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) list.findViewById(R.id.toolbar);
        assertTrue(list.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_search)));
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        assertEquals("05", search.getStringExtra("month"));
    }

    @Test
    public void detailLinkOpensDetailAndOtherLinksLoadInPlace() {
        MainActivity list = open(MainActivity.class, new Intent().putExtra("month", "05"));
        // A URL carrying a detail parameter is taken over by the list: it returns true and starts
        // Detail with the URL's parameters as extras.
        assertTrue(client(list).shouldOverrideUrlLoading(web(list), "http://events.example/mobile?detail=42&month=06" + filterQuery()));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("42", detail.getStringExtra("detail"));
        assertEquals("06", detail.getStringExtra("month"));
        assertFilters(detail);

        // A list URL without a detail parameter loads in the same WebView, starts nothing and
        // updates the list's month field to "07".
        String page = "http://events.example/mobile?month=07&page=2";
        assertTrue(client(list).shouldOverrideUrlLoading(web(list), page));
        assertEquals(page, loaded(list));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("07", list.month);
    }

    @Test
    public void searchResultOpensTheListWithTheChosenFilters() {
        Search search = open(Search.class, new Intent().putExtra("month", "05"));
        assertEquals("http://events.example/mobile/search?month=05", loaded(search));

        // Search pages stay inside Search.
        String page = "http://events.example/mobile/search?page=2";
        assertTrue(client(search).shouldOverrideUrlLoading(web(search), page));
        assertEquals(page, loaded(search));
        assertNull(shadowOf(search).getNextStartedActivity());

        // A list URL chosen in Search opens MainActivity with its month and filters as extras.
        assertTrue(client(search).shouldOverrideUrlLoading(web(search), "http://events.example/mobile?month=06" + filterQuery()));
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("06", list.getStringExtra("month"));
        assertFilters(list);
    }

    @Test
    public void detailLoadsTheEventThatTheListHandsIt() {
        MainActivity list = open(MainActivity.class, new Intent());
        client(list).shouldOverrideUrlLoading(web(list), "http://events.example/mobile?detail=42&month=06" + filterQuery());
        // Feeds the list's started intent straight to Detail, testing the hand-off end to end.
        Detail detail = open(Detail.class, shadowOf(list).getNextStartedActivity());
        assertEquals("http://events.example/mobile/detail?detail=42&month=06" + filterQuery(), loaded(detail));
        // Detail's plain WebViewClient returns false, so the WebView loads the link itself.
        assertFalse(client(detail).shouldOverrideUrlLoading(web(detail), "http://events.example/mobile/detail?detail=43"));
    }
}
