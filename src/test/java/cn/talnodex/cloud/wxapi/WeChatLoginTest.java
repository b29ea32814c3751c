/*
 * Drives both WeChat entry activities with intents built by the WeChat SDK's own sending channel,
 * and checks how each one handles the reply. Before every test, an HTTPS server starts that queues
 * each request URI and answers with the current status and body, which tests change between
 * deliveries. A successful sign-in must trade the code at the server and open the React activity
 * with a Base64 JSON route. Failed or cancelled sign-ins must only show a toast. The server
 * answers on its own thread, so the tests poll the main looper until the effect shows.
 */
package cn.talnodex.cloud.wxapi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import cn.talnodex.cloud.R;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talnodex.hqpaas.rn.AppStartTest;
import com.talnodex.hqpaas.rn.PaasReactIndexActivity;
import com.talnodex.hqpaas.rn.TestPromise;
import com.talnodex.hqpaas.rn.modules.ThirdPartyCommunicationModule;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's callbacks into both entry activities; the token host is an HTTPS server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    /**
     * Every test runs the same checks against each of these two entry classes.
     */
    private static final Class<?>[] ENTRIES = {
            WXEntryActivity.class, cn.talnodex.crm.pro.wxapi.WXEntryActivity.class};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the server thread and read by the test thread with a timeout, hence a blocking
     * queue.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Volatile because the test thread sets status and body, which the server thread reads for its
     * next reply.
     */
    private volatile int status = 200;
    private volatile String body = "";
    private HttpsServer server;

    @Before
    public void startTokenService() throws Exception {
        // One PKCS12 store is both the server's key and the client's trust, so the certificate the
        // server presents is the one the client accepts.
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(getClass().getResourceAsStream("/tc.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Port 443 is the HTTPS default, so an https URL without a port reaches this server; a
        // backlog of 0 lets the system choose.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // The URI is queued before replying, so a test sees the request even if handling the
            // reply then fails.
            requests.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Sets the process-wide default, so HttpsURLConnection in the app code trusts this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    @After
    public void stopTokenService() {
        server.stop(0);
        // Puts back the JVM default factory, so later tests no longer trust the test store.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    @Test
    public void authCodeIsTradedForTokenAndReachesJs() throws Exception {
        ThirdPartyCommunicationModule module = (ThirdPartyCommunicationModule) AppStartTest.start()
                .getNativeModule("ThirdPartyCommunicationModule");
        body = "{\"access_token\":\"AT1\",\"openid\":\"OID\",\"expires_in\":7200}";
        for (Class<?> entry : ENTRIES) {
            Activity activity = deliver(entry, auth(BaseResp.ErrCode.ERR_OK, "C0DE")::toBundle);
            // Polls for up to ten seconds because the exchange runs on a background thread; the
            // message names the entry under test.
            assertEquals(entry.getName(), "/tenancy/wechat/officialAccount/getTokenByCodeAndAppId?appId="
                    + app.getString(R.string.WECHAT_APP_ID) + "&code=C0DE", requests.poll(10, SECONDS));
            // The start comes from a posted callback, so it is awaited rather than read at once.
            Intent started = await(() -> shadowOf(app).getNextStartedActivity());
            String routerCenter = paasExtra(entry, started);
            JSONObject payload = new JSONObject(new String(Base64.decode(routerCenter, Base64.DEFAULT), UTF_8));
            assertEquals("wechat", payload.getString("thirdPlatform"));
            JSONObject path = payload.getJSONArray("paths").getJSONObject(0);
            assertEquals("SSO", path.getString("action"));
            // Both sides pass through JSONObject.toString, so they compare the same way whatever
            // the key order.
            assertEquals(new JSONObject(body).toString(), path.getJSONObject("baseInfo").toString());
            // The entry activity must close itself once it has handed off.
            assertTrue(activity.isFinishing());

            // Starting the React activity with the very intent the entry sent lets getRouterCenter
            // return exactly the extra it was given.
            Robolectric.buildActivity(PaasReactIndexActivity.class, started).setup();
            TestPromise promise = new TestPromise();
            module.getRouterCenter(promise);
            assertEquals(entry.getName(), routerCenter, promise.value);
        }
    }

    @Test
    public void badRepliesAndCancelOnlyToast() throws Exception {
        // Four failing replies: an empty token, an error code, a non-JSON page, and a server error
        // with a valid-looking body.
        String[][] replies = {{"200", "{\"access_token\":\"\",\"openid\":\"OID\"}"},
                {"200", "{\"errcode\":40029}"}, {"200", "<html>busy</html>"}, {"500", "{\"access_token\":\"AT1\"}"}};
        for (Class<?> entry : ENTRIES) {
            for (String[] reply : replies) {
                String what = entry.getName() + reply[0] + reply[1];
                status = Integer.parseInt(reply[0]);
                body = reply[1];
                // Counting toasts first lets the await ignore any toast left over from an earlier
                // reply.
                int toasts = ShadowToast.shownToastCount();
                Activity activity = deliver(entry, auth(BaseResp.ErrCode.ERR_OK, "C0DE")::toBundle);
                assertEquals(what, "授权失败", await(() -> ShadowToast.shownToastCount() > toasts
                        ? ShadowToast.getTextOfLatestToast() : null));
                // Exactly one request per delivery; clearing afterwards keeps the count per reply.
                assertEquals(what, 1, requests.size());
                requests.clear();
                assertNull(what, shadowOf(app).getNextStartedActivity());
                assertTrue(activity.isFinishing());
            }
            // A cancel carries no code, and its toast is checked without waiting, so it must be
            // shown while the activity starts.
            deliver(entry, auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)::toBundle);
            assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
            // Half a second with no request shows that no token exchange was tried.
            assertNull(entry.getName(), requests.poll(500, MILLISECONDS));
            assertNull(entry.getName(), shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void showMessageOpensPaasWithItsExtInfo() {
        for (Class<?> entry : ENTRIES) {
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            // The ext info string is forwarded unchanged as the route extra, without Base64.
            req.message = new WXMediaMessage(new WXAppExtendObject("x", (byte[]) null));
            Activity activity = deliver(entry, req::toBundle);
            assertEquals("x", paasExtra(entry, shadowOf(app).getNextStartedActivity()));
            assertTrue(activity.isFinishing());
        }
    }

    private static String paasExtra(Class<?> entry, Intent started) {
        // A null intent gives a null class name, so the check fails with the entry's name instead
        // of throwing.
        assertEquals(entry.getName(), PaasReactIndexActivity.class.getName(),
                started == null ? null : started.getComponent().getClassName());
        return started.getStringExtra(ThirdPartyCommunicationModule.ROUTER_CENTER);
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /** The SDK's own channel builds and signs the intent WeChat would send. */
    private Activity deliver(Class<?> entry, Consumer<Bundle> message) {
        Bundle payload = new Bundle();
        message.accept(payload);
        payload.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + app.getString(R.string.WECHAT_APP_ID);
        args.bundle = payload;
        // send starts the target activity through the application; the started intent is then
        // taken from the shadow, and the activity is created and resumed so it handles the
        // message.
        assertTrue(MMessageActV2.send(app, args));
        return Robolectric.buildActivity(entry.asSubclass(Activity.class), shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    /** Replies are posted from a thread: runs the main looper until the probe sees one, 10 s at most. */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        // Sleeps 20 ms between rounds and returns null after ten seconds, which the callers'
        // assertions turn into a failure.
        for (long end = System.nanoTime() + SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
