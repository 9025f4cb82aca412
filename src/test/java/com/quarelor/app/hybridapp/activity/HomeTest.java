/*
 * Robolectric tests drive PersonTabActivity through its default tabs, tabs loaded from a mock
 * server, a station picked on a list screen, location answers sent to the web page, and the back
 * key. Each test calls open(), which stores the controller in home so the @After method can pause,
 * stop and destroy it. After UI actions the tests call idle() so main-looper tasks run before the
 * asserts. The page, cell and icon helpers find a WebFragment by its "type" argument and render
 * grid cells from the adapter for inspection.
 */
package com.quarelor.app.hybridapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.hybridapp.MyAppLike;
import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.TestSupport;
import com.quarelor.app.hybridapp.fragment.ItemFragment;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.model.PersonModel;
import com.quarelor.app.hybridapp.tool.Constant;
import com.quarelor.app.hybridapp.tool.IConfig;
import com.quarelor.app.hybridapp.tool.ShareUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home screen: tabs, server tabs, station choice, location, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * URL the "sy" page is expected to load when the activity opens with its default tabs.
     */
    private static final String NANTONG = "http://www.nantong.gov.cn/yddapp/yddapp.html";
    /**
     * Set by open() and read by tearDown(); null when no activity is open, which the server-tab
     * test relies on after destroying its activities itself.
     */
    private ActivityController<PersonTabActivity> home;

    @After
    public void tearDown() {
        // A null controller means nothing to destroy, so teardown is skipped rather than
        // destroying an activity twice.
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idle() then runs what
     * those steps queued. Each call replaces home, so any earlier activity must be torn down
     * first.
     */
    private PersonTabActivity open() {
        home = Robolectric.buildActivity(PersonTabActivity.class).setup();
        idle();
        return home.get();
    }

    /**
     * Runs the tasks already queued on the main looper, including runnables posted by views and
     * fragments.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only added WebFragments count, matched on their "type" argument, e.g. "sy" for the first
     * page and "zw" for the second. Throws instead of returning null so a missing page fails with
     * its type in the message.
     */
    private WebFragment page(String type) {
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment && f.isAdded() && type.equals(f.getArguments().getString("type"))) {
                return (WebFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * A new view from the adapter with no view to reuse, so it reflects the adapter's current
     * state, such as which cell is selected.
     */
    private static View cell(GridView seg, int i) {
        return seg.getAdapter().getView(i, null, seg);
    }

    /**
     * Takes the cell's first child as its icon; with server tabs that child is a SimpleDraweeView.
     */
    private static ImageView icon(GridView seg, int i) {
        return (ImageView) ((ViewGroup) cell(seg, i)).getChildAt(0);
    }

    /**
     * Two default tabs with resource icons; switching tabs changes title, selection and header
     * visibility, and tapping the tab already shown takes its page back to its first history
     * entry.
     */
    @Test
    public void defaultTabsSwitchAndTapOnCurrentGoesToFirstPage() {
        PersonTabActivity a = open();
        GridView seg = a.findViewById(R.id.seg);
        ViewPager pager = a.findViewById(R.id.viewPager);
        View header = a.findViewById(R.id.action_ntszf);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("首页", a.getTitle());
        // getCreatedFromResId tells which drawable resource the icon was built from.
        assertEquals(R.drawable.sy, shadowOf(icon(seg, 0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.zw, shadowOf(icon(seg, 1).getDrawable()).getCreatedFromResId());
        assertEquals(NANTONG, shadowOf(page("sy").getWebView()).getLastLoadedUrl());

        seg.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("政务", a.getTitle());
        assertTrue(cell(seg, 1).isSelected());
        // The header view shows only while the first tab is current.
        assertEquals(View.GONE, header.getVisibility());
        seg.performItemClick(null, 0, 0);
        idle();
        assertEquals("首页", a.getTitle());
        assertEquals(View.VISIBLE, header.getVisibility());

        WebView web = page("sy").getWebView();
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        // Tab 0 is already current here, and there is no idle() before the asserts, so the reset
        // must happen during the click itself.
        seg.performItemClick(null, 0, 0);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(web.canGoBack());
        // Index 0 with no way back shows the page returned to its first history entry, not only
        // one step back.
        assertEquals(0, web.copyBackForwardList().getCurrentIndex());
    }

    /**
     * Tabs come from a request to /tabs carrying the user id; a 500 or a non-JSON body shows the
     * oa_server_err toast and leaves an activity that still answers back.
     */
    @Test
    public void serverTabsComeFromTabUrlAndFailuresToast() throws Exception {
        // myConfig is static, so the real one is kept here and restored in finally, or later tests
        // would see the stub.
        final IConfig config = ReflectionHelpers.getStaticField(Constant.class, "myConfig");
        // The stub returns 0 for the int key TAB_NO_HTTPS, delegates every other lookup to the
        // saved config and ignores reload; with that value the activity is expected to fetch its
        // tabs from the server.
        ReflectionHelpers.setStaticField(Constant.class, "myConfig", new IConfig() {
            public void reload(Context c) {
            }

            public String getByKey(String key) {
                return config.getByKey(key);
            }

            public int getByKey(String key, int def) {
                return "TAB_NO_HTTPS".equals(key) ? 0 : config.getByKey(key, def);
            }

            public float getByKey(String key, float def) {
                return config.getByKey(key, def);
            }
        });
        // One-slot holder: the dispatcher's anonymous class cannot read a reassigned local, so
        // each scenario swaps the response in slot 0.
        final MockResponse[] tabs = new MockResponse[1];
        // The dispatcher runs on the server's thread while the test reads paths on its own, hence
        // a thread-safe list.
        final List<String> paths = new CopyOnWriteArrayList<>();
        MockWebServer server = TestSupport.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Anything other than the tabs request gets 404, so page loads do not affect the
                // outcome.
                return request.getPath().startsWith("/tabs") ? tabs[0] : new MockResponse().setResponseCode(404);
            }
        });
        try {
            PersonModel user = new PersonModel();
            user.setUserId("u7");
            // The user id "u7" is expected both as the userid query of the tabs request and
            // appended to each tab URL.
            MyAppLike.getInstance().setAccount(user);
            final String ip = Constant.getValue("IP");
            // Two tabs, each with name, normal icon, active icon and page URL, all built on the
            // configured IP.
            tabs[0] = new MockResponse().setBody("{\"success\":true,\"data\":["
                    + "{\"name\":\"A\",\"imageurl\":\"" + ip + "a.png\",\"imageacturl\":\"" + ip + "a1.png\",\"url\":\"" + ip + "a.html\"},"
                    + "{\"name\":\"B\",\"imageurl\":\"" + ip + "b.png\",\"imageacturl\":\"" + ip + "b1.png\",\"url\":\"" + ip + "b.html\"}]}");
            final PersonTabActivity a = open();
            final GridView seg = a.findViewById(R.id.seg);
            // The tab request is asynchronous, so the grid has no adapter until its response has
            // been handled.
            TestSupport.idleUntil(() -> seg.getAdapter() != null);
            assertTrue(paths.contains("/tabs?userid=u7"));
            assertEquals(2, seg.getAdapter().getCount());
            ViewPager pager = a.findViewById(R.id.viewPager);
            WebFragment first = (WebFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            // a.html has no query, so userid is added with "?".
            assertEquals(ip + "a.html?userid=u7", shadowOf(first.getWebView()).getLastLoadedUrl());
            // Cell 1 is not the current tab, so its drawee is expected to load imageurl rather
            // than imageacturl.
            assertTrue(((SimpleDraweeView) icon(seg, 1)).getController().toString().contains(ip + "b.png"));
            tearDown();

            final String err = a.getString(R.string.oa_server_err);
            // One response fails by status 500, the other by a body that is not JSON; each must
            // end in the same toast.
            for (MockResponse bad : new MockResponse[]{new MockResponse().setResponseCode(500), new MockResponse().setBody("oops")}) {
                // Cleared so a toast from the previous pass cannot satisfy the wait.
                ShadowToast.reset();
                tabs[0] = bad;
                PersonTabActivity failed = open();
                TestSupport.idleUntil(() -> ShadowToast.showedToast(err));
                // After the failed load, back still reaches the press-again prompt.
                failed.onBackPressed();
                assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
                tearDown();
            }
            // The last activity was destroyed by tearDown() above; clearing home stops the @After
            // method from destroying it again.
            home = null;
        } finally {
            // Runs even when an assertion fails, so the stub never leaks into other tests.
            ReflectionHelpers.setStaticField(Constant.class, "myConfig", config);
            server.shutdown();
        }
    }

    /**
     * Tapping the header title opens a station list; picking entry 3 finishes the list, updates
     * the header, saves the choice and reloads both pages.
     */
    @Test
    public void pickedStationUpdatesHeaderAndReloadsTabs() {
        PersonTabActivity a = open();
        a.findViewById(R.id.title_app).performClick();
        // Robolectric records started activities instead of launching them, so the list screen is
        // built by hand from that intent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ItemFragment.class.getName(), intent.getStringExtra("fragment"));
        ActivityController<FragmentContainerActivity> list = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        ListView stations = list.get().findViewById(R.id.listView);
        assertEquals(9, stations.getAdapter().getCount());
        // Position 3 is expected to select the station checked below, saved with city "3".
        stations.performItemClick(null, 3, 3);
        idle();
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();

        assertEquals("海门站", ((TextView) a.findViewById(R.id.name_type)).getText().toString());
        assertEquals("海门市人民政府", ((TextView) a.findViewById(R.id.title_app)).getText().toString());
        String url = "http://www.haimen.gov.cn/yddapp/yddapp.html";
        String zwurl = "http://www.haimen.gov.cn/hmsrmzf/zfwj/zfwj.htm";
        // Each field of the choice is saved under its own key: name, title, url, zwurl and city.
        assertEquals("海门站", ShareUtils.getString(a, "name", null));
        assertEquals("海门市人民政府", ShareUtils.getString(a, "title", null));
        assertEquals(url, ShareUtils.getString(a, "url", null));
        assertEquals(zwurl, ShareUtils.getString(a, "zwurl", null));
        assertEquals("3", ShareUtils.getString(a, "city", null));
        // The first page loads the station's url and the second its zwurl.
        assertEquals(url, shadowOf(page("sy").getWebView()).getLastLoadedUrl());
        assertEquals(zwurl, shadowOf(page("zw").getWebView()).getLastLoadedUrl());
        ((GridView) a.findViewById(R.id.seg)).performItemClick(null, 0, 0);
    }

    /**
     * Every reverse lookup returns one fixed address whatever the coordinates or limit, so the
     * located station does not depend on the fix.
     */
    @Implements(Geocoder.class)
    public static class ChongchuanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "江苏省南通市崇川区");
            return Collections.singletonList(address);
        }
    }

    /**
     * With permissions granted and a stored GPS fix, opening the activity is expected to pick 南通站
     * with city "6", and a location command from the page is answered with the geocoded address
     * line.
     */
    @Test
    @Config(shadows = ChongchuanGeocoder.class)
    public void locatedAddressPicksStationAndAnswersPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric grants no runtime permission unless told to, so location and the other
        // requested permissions are granted here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0);
        fix.setLongitude(120.86);
        // A last known fix gives the location code coordinates without waiting for updates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PersonTabActivity a = open();
        assertEquals("南通站", ShareUtils.getString(a, "name", null));
        assertEquals("6", ShareUtils.getString(a, "city", null));

        WebFragment sy = page("sy");
        // The page sends commands as JSON with a cmd field; the answer comes back as a javascript:
        // URL calling locationCallback.
        sy.command("{\"cmd\":\"location\"}");
        idle();
        assertEquals("javascript:locationCallback('江苏省南通市崇川区')", shadowOf(sy.getWebView()).getLastLoadedUrl());
    }

    /**
     * No permission is granted here, so the location command shows the retry toast and
     * locationCallback receives an empty string.
     */
    @Test
    public void locationWithoutPermissionAnswersEmptyWithToast() {
        open();
        WebFragment sy = page("sy");
        sy.command("{\"cmd\":\"location\"}");
        idle();
        assertEquals("定位失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:locationCallback('')", shadowOf(sy.getWebView()).getLastLoadedUrl());
    }

    /**
     * The first back press uses up the page history, the second shows the exit prompt without
     * finishing, and the third finishes the activity.
     */
    @Test
    public void backGoesBackThenAsksThenExits() {
        PersonTabActivity a = open();
        WebView web = page("sy").getWebView();
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        a.onBackPressed();
        assertFalse(web.canGoBack());
        // The history step must not also show the prompt.
        assertNotEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
