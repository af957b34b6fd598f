/*
 * Exercises TTPaser's HTTP calls against a local HttpServer, and runs the two sdchecker classes:
 * SDChecker against StubServer with a raised OS minimum, and SDStoreChecker with no activity able
 * to take its intent. Each test that changes outside state undoes it in a finally block: the local
 * server is stopped, and StubServer's values are put back.
 */
package milenix.ybmlib;

import android.app.Activity;
import android.content.Context;

import com.PelmeRa.Page;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import milenix.ybmlib.sdchecker.SDChecker;
import milenix.ybmlib.sdchecker.SDStoreChecker;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older library's request helper (TTPaser) and its version and store checkers (sdchecker). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TTPaserTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void requests() throws Exception {
        // POST is refused; any other method answers with its name and the X-Key header
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request as "METHOD header", and a missing X-Key header prints as null. A POST
        // gets 405 with a length of -1, which sends no body, so only a non-POST request can
        // produce the strings the asserts expect.
        http.createContext("/", ex -> {
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Key")).getBytes(StandardCharsets.UTF_8);
            boolean post = ex.getRequestMethod().equals("POST");
            ex.sendResponseHeaders(post ? 405 : 200, post ? -1 : body.length);
            if (!post) ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // Port 0 let the system pick a free port, which is read back here through getAddress.
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            TTPaser paser = new TTPaser(ctx);
            paser.setMethod("PUT");
            paser.setRequestHeader("X-Key", "k");
            assertEquals("PUT k", paser.getData(url, false));
            // A second call on the same instance still sends PUT and the header, so both settings
            // outlast a single request.
            assertEquals("PUT k", paser.getData(url, false));
            InputStream in = paser.getStream(url);
            assertEquals("PUT k", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            paser.disconnect();
            // A fresh instance sends no X-Key, so the header belongs to the instance that set it,
            // while the test still expects PUT as the method.
            assertEquals("PUT null", new TTPaser(ctx).getData(url, false));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void sdCheckerToastsOldOsAndGoesOn() throws Exception {
        StubServer server = StubServer.startDefault();
        // osver_min goes to 99 here and back to 21 in finally, and the notice is removed by
        // passing null, so later tests see StubServer's usual values.
        server.setApp("0001", "0000", "osver_min", "99");
        server.setNotice("0001", "0000", "0002", "notice 0002");
        AtomicBoolean started = new AtomicBoolean();
        try {
            new SDChecker(ctx, new SDChecker.SDVersionCheck() {
                public void sdCheckShowAlertNoticeInfo(HashMap<String, String> btnInfo) { }
                public void sdCheckShowBannerInfo(NodeList array) { }
                public void sdCheckShowDatabaseInfo(ArrayList<String> array) { }
                public void compareVersion(boolean mustBeUpdate, String version) { }
                // Only the normal-start callback is recorded: the test expects SDChecker to reach
                // it even after showing the OS toast.
                public void sdCheckNormalStartListener() { started.set(true); }
            }).start("0000", "0001");
            // The supplier yields null until the callback has run, and true after that.
            Page.await(() -> started.get() ? true : null);
            assertTrue(started.get());
            assertEquals("최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            server.setApp("0001", "0000", "osver_min", "21");
            server.setNotice("0001", "0000", "0002", null);
        }
    }

    @Test
    public void storeCheckerToastsWithoutMarket() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so moveMarket finds no store app and the test expects its toast in
        // place of a started activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SDStoreChecker(activity, "com.PelmeRa").moveMarket();
        assertEquals("Manifest를 확인해보세요.", ShadowToast.getTextOfLatestToast());
    }
}
