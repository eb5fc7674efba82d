/*
 * Robolectric tests that drive MainActivity and OfferActivity through their views. Results are
 * checked through shadows: started intents, the WebView's last loaded URL, toasts and sent SMS.
 * The helpers share the controller, the activity and the main looper's shadow. Each helper that
 * taps or clicks then idles the looper, so posted work has run before any assertion, and start()
 * must come first in every test. Timed behaviour is checked by advancing the looper's clock, never
 * by sleeping, while the special-offer tests wait on real background threads and a local HTTP
 * server.
 */
package com.talrifen.levillagio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.internal.telephony.ISms;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ads.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The home page URL, which several tests expect the app to return to.
     */
    private static final String LISTING = "http://listings.portal.example/listing/holiday-apartments";

    /**
     * idle() runs what is due now, and idleFor() advances the clock, which is how the delays
     * posted by the activities are stepped over without waiting.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * openOffer sets these JVM-wide proxy properties. Clearing them after every test keeps later
     * tests' HTTP requests from being routed to a local port that is closed by then.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void start() {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the test reads it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        looper.idle();
    }

    /**
     * Clicks the item view at this index inside the bar's first child, so the selection passes
     * through BottomNavigationViewNew's wrapped listener just as a tap would. The order is 0 home,
     * 1 gallery, 2 map, 3 booking, as bottomNavigationReplacesThePage shows.
     */
    private void tapBottom(int index) {
        ((ViewGroup) activity.navigation.getChildAt(0)).getChildAt(index).performClick();
        looper.idle();
    }

    private Fragment shown() {
        // Gives the fragment currently in the web container, or null when there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.web);
    }

    private WebView webView() {
        return activity.findViewById(R.id.webView);
    }

    private String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private void tap(int id) {
        // Clicks the view with this id in the main activity, then runs whatever the click posted.
        activity.findViewById(id).performClick();
        looper.idle();
    }

    /** Steps the drawer's slide a frame at a time, as frames would (Robolectric draws none). */
    private DrawerLayout settledDrawer() {
        // Sixty steps of 16 ms cover 960 ms, long enough for the open or close slide to settle.
        // computeScroll lets the drawer continue its settle animation at each step.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layouts);
        for (int i = 0; i < 60; i++) {
            looper.idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer;
    }

    private void grant(String permission) {
        // Granted at application level, so permission checks from any activity, the offer screen
        // included, see it.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** A permission request is started as an intent: the last one started must ask for this permission. */
    private void assertAskedFor(String permission, Activity from) {
        // Consumes this started intent, so a later getNextStartedActivity no longer returns it.
        Intent request = shadowOf(from).getNextStartedActivity();
        assertArrayEquals(new String[] {permission},
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void opensOnHomeWithTheListingPage() {
        start();
        assertTrue(activity.navigation.getMenu().findItem(R.id.navigation_home).isChecked());
        assertEquals(LISTING, loadedUrl());
    }

    @Test
    public void bottomNavigationReplacesThePage() {
        start();
        tapBottom(1);
        assertTrue(shown() instanceof GalleryFragment);
        tapBottom(2);
        assertEquals("https://maps.example/route", loadedUrl());
        tapBottom(3);
        assertTrue(shown() instanceof BookNowFragment);
        tapBottom(0);
        assertEquals(LISTING, loadedUrl());
        // Each tap replaces the page instead of adding one, so after four switches the container
        // still holds a single view.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.web)).getChildCount());
    }

    @Test
    public void progressBarShowsWhenAPageStartsAndGoesThreeSecondsLater() {
        start();
        View progress = activity.findViewById(R.id.pb_webpage);
        // The client's callback is called by hand, since loadUrl under Robolectric only records
        // the URL and fires no page events.
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), LISTING, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 2900 ms and then 100 ms more bracket the three-second delay: still visible just before
        // it, gone exactly at it.
        looper.idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, progress.getVisibility());
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void linksDialMailOrLoadInTheSameWebView() {
        start();
        WebViewClient client = shadowOf(webView()).getWebViewClient();

        // Returning true means the app handled the link itself, so the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "tel:5550123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550123"), dial.getData());

        // Mail links go out as a chooser wrapping an ACTION_SEND intent, with the address given in
        // EXTRA_EMAIL as a one-element array.
        client.shouldOverrideUrlLoading(webView(), "mailto:desk@portal.example");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"desk@portal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Enquiry from Mobile App", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        client.shouldOverrideUrlLoading(webView(), "http://listings.portal.example/listing/2");
        assertEquals("http://listings.portal.example/listing/2", loadedUrl());
        // Other links load in the same WebView and start nothing. This null also proves that the
        // dial and mail intents were the only ones started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hamburgerOpensAndClosesTheDrawer() {
        start();
        tap(R.id.hamburger);
        assertTrue(settledDrawer().isDrawerOpen(GravityCompat.START));
        // The bottom bar is hidden while the drawer is open and shown again once it closes. It is
        // made INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.navigation.getVisibility());
        tap(R.id.hamburger);
        assertFalse(settledDrawer().isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, activity.navigation.getVisibility());
    }

    @Test
    public void eachDrawerItemLoadsItsPage() {
        start();
        // items and urls are parallel arrays: selecting items[i] must load urls[i].
        int[] items = {R.id.nav_atm, R.id.nav_destinations, R.id.nav_entry_cost, R.id.nav_facebook,
                R.id.nav_history, R.id.nav_hospitals, R.id.nav_news, R.id.nav_shop, R.id.nav_taxi,
                R.id.nav_transport, R.id.nav_twitter, R.id.nav_videos, R.id.nav_worship};
        String[] urls = {"http://atm.guide.example", "http://destinations.guide.example",
                "http://entrytime.guide.example", "http://facebook.com", "http://history.guide.example",
                "http://hospitals.guide.example", "http://news.guide.example", "http://shop.guide.example",
                "http://taxi.guide.example", "http://transport.guide.example", "http://twitter.com",
                "http://videos.guide.example", "http://worship.guide.example"};
        NavigationView drawerMenu = activity.findViewById(R.id.nav_view1);
        for (int i = 0; i < items.length; i++) {
            // The drawer has to be opened again on every pass, because selecting an item closes
            // it, as the end of the loop checks.
            tap(R.id.hamburger);
            assertTrue(settledDrawer().isDrawerOpen(GravityCompat.START));
            // Selects the item through the drawer's menu rather than by clicking its row, which
            // reaches the same item-selected listener.
            drawerMenu.getMenu().performIdentifierAction(items[i], 0);
            looper.idle();
            assertEquals(urls[i], loadedUrl());
            assertTrue(drawerMenu.getMenu().findItem(items[i]).isChecked());
            assertFalse(settledDrawer().isDrawerOpen(GravityCompat.START));
            assertEquals(View.VISIBLE, activity.navigation.getVisibility());
        }
    }

    @Test
    public void galleryShowsEveryPicture() {
        start();
        tapBottom(1);
        GridView grid = activity.findViewById(R.id.gallery_grid);
        // Advancing the clock lets the grid lay out, and a GridView only creates child views
        // during layout, which getChildCount depends on.
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView picture = (ImageView) grid.getChildAt(i);
            // getCreatedFromResId gives the resource id the picture's drawable was made from; it
            // must match the bean at the same position.
            assertEquals(((ImageBean) grid.getAdapter().getItem(i)).getImagePath().intValue(),
                    shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    /** Longer than one SMS. */
    private static final String WANTED = "Two rooms with a sea view for three nights from the fourth of May,"
            + " breakfast included, a cot for our baby, and a parking space near the entrance if you have one.";
    /**
     * The exact text the app must send: name, message and number joined with these separators.
     * assertEnquirySent compares the rejoined SMS parts to it.
     */
    private static final String ENQUIRY = "I am Ann\n Message : " + WANTED + "\n My No : 5550199";

    /** SmsManager.divideMessage asks the platform's SMS service for the subscription, which Robolectric lacks. */
    private void enquire() {
        // Registers a proxy ISms under the name isms. asBinder gets a fresh Binder, methods
        // returning int give 1, methods returning boolean give false, and all others give null.
        // This is enough for divideMessage to run, and it is registered before the activity
        // starts.
        ShadowServiceManager.addBinderService("isms", ISms.class, (IInterface) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? new Binder()
                                : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
        start();
        // The booking fragment holds the name, message and number fields and the enquire button.
        tapBottom(3);
        ((EditText) activity.findViewById(R.id.name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.enter_message)).setText(WANTED);
        ((EditText) activity.findViewById(R.id.mobile_no)).setText("5550199");
        tap(R.id.enquire);
    }

    private void assertEnquirySent() {
        // Only a multipart send is recorded here, so a single-part send would leave this null and
        // fail the next line.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5550100000", sms.getDestinationAddress());
        // More than one part proves the text was divided. Rejoining the parts must give ENQUIRY
        // exactly, which proves nothing was lost at the part boundaries.
        assertTrue(sms.getParts().size() > 1);
        assertEquals(ENQUIRY, String.join("", sms.getParts()));
        assertEquals("Thank you for Enquiry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enquireSendsTheWholeMessage() {
        grant(Manifest.permission.SEND_SMS);
        enquire();
        assertEnquirySent();
        // With the permission already held, no permission request is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enquireWithoutSmsPermissionAsksAndSendsOnceGranted() {
        enquire();
        // Without SEND_SMS the tap only asks for it: nothing is sent and no toast appears until a
        // granted result comes back.
        assertAskedFor(Manifest.permission.SEND_SMS, activity);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Granted before the result is delivered, because the result alone does not change what
        // permission checks report.
        grant(Manifest.permission.SEND_SMS);
        // Passes back the request code the activity actually used, so its handler recognises this
        // request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.SEND_SMS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEnquirySent();
    }

    private OfferActivity openOffer(int proxyPort) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        start();
        tap(R.id.special_offer);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the activity named by a started intent, so the test builds
        // it from that intent itself.
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
        waitForPicture();
        return offer;
    }

    private void waitForPicture() throws Exception {
        // AsyncTask's serial executor runs this once the picture's task has ended
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        // The 20-second bound turns a hung download into a failure rather than a stuck test.
        // idle() then runs onPostExecute, which was posted to the main looper.
        loaded.get(20, TimeUnit.SECONDS);
        looper.idle();
    }

    private File savedAd() {
        // The same path AsyncTaskLoadImage writes to.
        return new File(Environment.getExternalStorageDirectory(), "special_offer_ad.png");
    }

    @Test
    public void specialOfferShowsSavesSharesAndCloses() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back and passed to
        // openOffer.
        HttpServer ads = AdServer.start(Paths.get("stubs/ads"), 0);
        try {
            OfferActivity offer = openOffer(ads.getAddress().getPort());
            ImageView picture = offer.findViewById(R.id.iv_offer);
            assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
            // The download alone has already saved the file, before any sharing.
            assertTrue(savedAd().length() > 0);

            offer.findViewById(R.id.fab).performClick();
            // Without WRITE_EXTERNAL_STORAGE, the share button only asks for it and starts nothing
            // else.
            assertAskedFor(Manifest.permission.WRITE_EXTERNAL_STORAGE, offer);
            assertNull(shadowOf(offer).getNextStartedActivity());
            // Deleted so that the size check after the grant proves the download started by the
            // grant, awaited below, wrote the file again.
            savedAd().delete();
            grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            offer.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            waitForPicture();
            assertTrue(savedAd().length() > 0);
            Intent share = shadowOf(offer).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            assertEquals("Send your image", share.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/png", send.getType());
            assertEquals(Uri.fromFile(savedAd()), send.getParcelableExtra(Intent.EXTRA_STREAM));

            // With the permission now held, a second tap shares at once: exactly one chooser and
            // nothing after it.
            offer.findViewById(R.id.fab).performClick();
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(offer).getNextStartedActivity().getAction());
            assertNull(shadowOf(offer).getNextStartedActivity());

            offer.findViewById(R.id.close).performClick();
            Intent back = shadowOf(offer).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            // CLEAR_TOP brings back the existing MainActivity and drops the activities above it,
            // instead of stacking a new one.
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        } finally {
            // stop(0) shuts the server without a grace period, and it runs even when an assertion
            // failed.
            ads.stop(0);
        }
    }

    @Test
    public void unreachableAdsHostLeavesNoPictureAndNoFile() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port where nothing listens, so
        // the proxied request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Removes any file left by an earlier test, so the exists check below reflects this run
        // only.
        savedAd().delete();
        OfferActivity offer = openOffer(closedPort);
        assertFalse(offer.isFinishing());
        ImageView picture = offer.findViewById(R.id.iv_offer);
        // After the failed download, onPostExecute set a null bitmap, so the drawable holds no
        // bitmap.
        assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertFalse(savedAd().exists());
    }

    @Test
    public void firstBackShowsNavigationAndReturnsHomeASecondLater() {
        start();
        tap(R.id.hamburger);
        tapBottom(1);
        // The first back press, with the drawer opened and the gallery shown, only makes the bar
        // visible; the return to the listing is delayed by a second.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.navigation.getVisibility());
        assertTrue(shown() instanceof GalleryFragment);
        // Once the second has passed, the delayed return home has run and the activity keeps
        // running.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(LISTING, loadedUrl());
        assertFalse(activity.isFinishing());

        tapBottom(1);
        activity.onBackPressed();
        // Stopping the activity across the delay still leaves the listing loaded once it resumes.
        controller.pause().stop();
        looper.idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        assertEquals(LISTING, loadedUrl());
    }

    @Test
    public void secondBackWithinASecondPopsTheBackStackElseLeaves() {
        start();
        tap(R.id.direct_booking);
        // Two presses within the second: the second one pops the booking entry and the listing is
        // back.
        activity.onBackPressed();
        activity.onBackPressed();
        looper.idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(LISTING, loadedUrl());
        assertFalse(activity.isFinishing());
        // After a second has passed, the next press again counts as a first one and does not
        // finish. The press after it, with the back stack empty, finishes the activity.
        looper.idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void directBookingLoadsTheBookingPageOnTheBackStack() {
        start();
        tap(R.id.direct_booking);
        assertEquals("http://www.booking.example/rooms.php", loadedUrl());
        // Unlike bottom navigation, this replacement goes on the back stack, so back can undo it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
