/*
 * Opens the image viewer the way JS does, through ImageViewPagerModule. A loopback HTTP server
 * serves one 4×4 PNG and records the X-Token header each path was fetched with. The tests check
 * paging, per-image headers, the page indicator and the download event. They then check how the
 * image view manager falls back from tiled decoding after a load error. Loads finish on other
 * threads, so await idles the main looper until a condition holds.
 */
package viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import cn.talnodex.cloud.R;
import cn.talnodex.imageviewpager.ImageViewPagerModule;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.*;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.*;
import com.sun.net.httpserver.HttpServer;
import com.talnodex.hqpaas.rn.AppStartTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The JS image viewer, with images served on loopback, and the TalnodexImage view. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * Maps each raw request path to its X-Token value; a missing header is stored as the text
     * "null" by the string concatenation.
     */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private String mBase;
    private ReactApplicationContext mContext;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4×4 image; its width of 4 is how hasImage tells a loaded page from an empty one.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back into mBase.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mTokens.put(exchange.getRequestURI().getRawPath(), "" + exchange.getRequestHeaders().getFirst("X-Token"));
            exchange.sendResponseHeaders(200, png.size());
            png.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mContext = (ReactApplicationContext) AppStartTest.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; the final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Calls the module as JS would, then starts the viewer it asked for and returns its root. */
    private ViewGroup show(int start, boolean indicator, JavaOnlyArray urls, JavaOnlyArray headers) {
        ((ImageViewPagerModule) mContext.getNativeModule("ImageViewPagerModule"))
                .showImageViewPager(start, indicator, "相册", urls, headers, "onDownload");
        // The module only starts the viewer; the test builds the activity from that intent so it
        // goes through create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        // The viewer's first content child is its root layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T child(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            // Exact class match, so a subclass of the requested type is not returned; null when
            // nothing matches.
            if (root.getChildAt(i).getClass() == type) {
                return (T) root.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasImage(View view) {
        Drawable image = ((ImageView) view).getDrawable();
        return image != null && image.getIntrinsicWidth() == 4;
    }

    private static <T> T count(AtomicInteger made, T decoder) {
        // Counts each decoder a factory creates and passes it through unchanged.
        made.incrementAndGet();
        return decoder;
    }

    @Test
    public void showsEachImageWithItsHeadersAtStartAndReportsDownload() throws Exception {
        // Starts at index 1. The second URL contains a space, which must be sent percent-encoded,
        // as the /b%20c.png key shows.
        ViewGroup root = show(1, true, JavaOnlyArray.of(mBase + "/a.png", mBase + "/b c.png"),
                JavaOnlyArray.of(JavaOnlyMap.of("X-Token", "ta"), JavaOnlyMap.of("X-Token", "tb")));
        ViewPager pager = child(root, ViewPager.class);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("相册", child(root, TextView.class).getText().toString());
        await(() -> pager.getChildCount() == 2 && hasImage(pager.getChildAt(0)) && hasImage(pager.getChildAt(1)));
        assertEquals(Map.of("/a.png", "ta", "/b%20c.png", "tb"), mTokens);
        // No log line may contain the header name, so header values never reach the log.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("X-Token")));

        LinearLayout dots = child(root, LinearLayout.class);
        assertEquals(2, dots.getChildCount());
        // One dot per image; the dot at the current index 1 uses the selected drawable.
        assertEquals(R.drawable.indicator_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        float dp = root.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams m = (FrameLayout.LayoutParams) dots.getLayoutParams();
        // Margins are 16 dp on the right and 24 dp at the bottom, rounded to pixels at the test
        // density.
        assertEquals(List.of(Math.round(16 * dp), Math.round(24 * dp)), List.of(m.rightMargin, m.bottomMargin));

        child(root, Button.class).performClick();
        // Download emits only the event named in the call, with the current index 1 as its value.
        assertEquals(List.of(new AbstractMap.SimpleImmutableEntry<>("onDownload", 1)), mContext.getEmittedEvents());
    }

    @Test
    public void hidesIndicatorForOneImageOrWhenOffAndNeedsAHeaderMapPerUrl() {
        JavaOnlyArray two = JavaOnlyArray.of(mBase + "/a.png", mBase + "/b.png");
        JavaOnlyMap none = JavaOnlyMap.of();
        assertNull(child(show(0, true, JavaOnlyArray.of(mBase + "/a.png"), JavaOnlyArray.of(none)), LinearLayout.class));
        assertNull(child(show(0, false, two, JavaOnlyArray.of(none, none)), LinearLayout.class));
        // Headers are read by URL index, so one map for two URLs fails with an index error.
        assertThrows(IndexOutOfBoundsException.class, () -> show(0, true, two, JavaOnlyArray.of(none)));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void talnodexImageRetriesOnceWithoutTilingAfterALoadError() throws Exception {
        // View manager 0 is the image view that AppStartTest checks by name.
        ViewManager manager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getOrCreateViewManagers(mContext).get(0);
        SubsamplingScaleImageView view = (SubsamplingScaleImageView) manager.createView(
                new ThemedReactContext(mContext, mContext.getCurrentActivity()));
        AtomicInteger tiled = new AtomicInteger();
        AtomicInteger untiled = new AtomicInteger();
        // The region decoder is the tiled path and the bitmap decoder the whole-image path;
        // counting their creation shows which paths ran.
        view.setRegionDecoderFactory(() -> count(tiled, new SkiaImageRegionDecoder()));
        view.setBitmapDecoderFactory(() -> count(untiled, new SkiaImageDecoder()));
        manager.updateProperties(view, JavaOnlyMap.of("path", "/no/such/image.jpg"));
        // Waits for the whole-image decoder, which is made only after the tiled attempt fails on
        // the missing file.
        await(() -> untiled.get() == 1);
        Field listener = SubsamplingScaleImageView.class.getDeclaredField("onImageEventListener");
        listener.setAccessible(true);
        // After the retry the view holds no image-event listener, and the tiled decoder was made
        // just once, so no second retry follows.
        assertNull(listener.get(view));
        assertEquals(1, tiled.get());
    }
}
