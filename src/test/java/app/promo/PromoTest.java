/*
 * Tests the promo library in Robolectric against PromoServerStandIn, either with the sample list
 * or with a list built per test. Each test has a PromoManager or CameraActivity send its request,
 * then idles the main looper until the banner appears or a debug line is printed. The banner is
 * found as the close button's parent, and its BannerView through the image's click listener;
 * package-private fields are read directly, which is why the class sits in app.promo. Watchdog
 * threads are woken by interrupt rather than waited out, and stop restores System.out and ends the
 * server after every test.
 */
package app.promo;

import static mobi.vallavo.zjad.Device.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.download.AdItem;
import app.util.NetworkRequestThread;
import app.util.ResourceUtil;
import mobi.vallavo.zjad.CameraActivity;
import mobi.vallavo.zjad.R;
import stubs.PromoServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	/**
	 * The tests rely on this list holding four items of types 0 to 3, in that order.
	 */
	private static final File SAMPLES = new File("stubs/promo/promos.json");
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private PromoServerStandIn server;
	/**
	 * Receives System.out once capturePrinted runs; out keeps the real stream so that stop can put
	 * it back.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream out = System.out;

	@After
	public void stop() {
		// Restored first, so a failing server stop still leaves later tests printing to the real
		// stream.
		System.setOut(out);
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The server is kept in a field so that stop can end it even when the test fails.
	 */
	private void serve(File list) throws Exception {
		server = PromoServerStandIn.start(RuntimeEnvironment.getApplication(), list);
	}

	/** A list of items of the given types whose banners are 160x40, in the given colours. */
	private File list(int[] types, int... colours) throws Exception {
		// The builder starts with the opening bracket and gets the closing one only after the
		// loop.
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < types.length; i++) {
			// Each banner is a 160x40 PNG of one colour, written beside list.json as b0.png,
			// b1.png and so on.
			Bitmap banner = Bitmap.createBitmap(160, 40, Bitmap.Config.ARGB_8888);
			// colours needs at least as many entries as types; an empty types array needs none and
			// yields the list [].
			banner.eraseColor(colours[i]);
			try (FileOutputStream png = new FileOutputStream(new File(folder.getRoot(), "b" + i + ".png"))) {
				banner.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			// Items get titles t0, t1 and so on, no gallery images and the url "u"; the show
			// address points at port 47311, from which the test that waits for the red slide needs
			// b0.png served.
			json.append(i == 0 ? "" : ",").append("{\"type\":").append(types[i]).append(",\"title\":\"t").append(i)
					.append("\",\"show\":\"http://localhost:47311/b").append(i).append(".png\",\"imgs\":[],\"url\":\"u\"}");
		}
		File list = new File(folder.getRoot(), "list.json");
		Files.write(list.toPath(), json.append("]").toString().getBytes());
		return list;
	}

	private static List<AdItem> samples() throws Exception {
		// The TypeToken keeps the List<AdItem> element type past erasure, so Gson builds AdItems
		// rather than maps.
		return new Gson().fromJson(new String(Files.readAllBytes(SAMPLES.toPath())), new TypeToken<List<AdItem>>() {}.getType());
	}

	private static Activity activity() {
		// A plain Activity, so the banner lies over an empty window rather than an app screen.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static PromoManager manager(String debug, int position, int margin) {
		PromoManager manager = new PromoManager();
		manager.setDebugFlag(debug);
		manager.setPosition(position);
		manager.setMargin(margin);
		return manager;
	}

	/** The promo view laid over the activity, once it is there. */
	private static View promo(Activity activity) {
		int close = ResourceUtil.getIdentifier("bclose", "id", activity);
		// A banner that never appears fails here on idleUntil's false, instead of later on a null
		// parent.
		assertTrue(idleUntil(() -> activity.getWindow().getDecorView().findViewById(close) != null));
		return (View) activity.getWindow().getDecorView().findViewById(close).getParent();
	}

	private static BannerView slides(View promo) {
		View image = promo.findViewById(ResourceUtil.getIdentifier("image", "id", promo.getContext()));
		// The listener must be a BannerClickListener; its bannerView field gives the slideshow
		// whose items and flags the tests read.
		return ((BannerClickListener) shadowOf(image).getOnClickListener()).bannerView;
	}

	private void waitForPrinted(String line) {
		assertTrue(idleUntil(() -> printed.toString().contains(line)));
	}

	private void capturePrinted() {
		// Autoflush is on, so each println reaches the buffer at once for waitForPrinted.
		System.setOut(new PrintStream(printed, true));
	}

	/** Cuts the sleep of the watchdogs of that kind short, as the comments allow. */
	private static void wakeWatchdogs(Class<?> kind) {
		// Every live thread of this JVM with a frame of that class on its stack is interrupted,
		// once per matching frame; a watchdog that has already ended is simply absent.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(kind.getName())) {
					thread.interrupt();
				}
			}
		}
	}

	@Test
	public void cameraShowsTheBannerOverItsContentAtTheBottom() throws Exception {
		serve(SAMPLES);
		// CameraActivity sends its own show request, so only the server is set up beforehand.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		View banner = promo(camera);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Gravity.BOTTOM, lp.gravity);
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, lp.width);
		// The banner's parent is a FrameLayout laid over the window, whose first child holds the
		// camera's own layout.
		FrameLayout overlay = (FrameLayout) banner.getParent();
		assertTrue(overlay.getChildAt(0).findViewById(R.id.AbsoluteLayout01) != null);
		// All four sample items become slides, including the type 0 one.
		assertEquals(4, slides(banner).items.size());
	}

	@Test
	public void noneReplyShowsNothing() throws Exception {
		// An empty list makes the server answer none; with debug "y" that reply prints as bnone,
		// and no banner may be added after it.
		serve(list(new int[0]));
		capturePrinted();
		Activity activity = activity();
		manager("y", 88, 0).sendShowRequest(activity);
		waitForPrinted("bnone");
		assertNull(activity.getWindow().getDecorView().findViewById(ResourceUtil.getIdentifier("bclose", "id", activity)));
	}

	@Test
	public void failedConnectEndsTheRequestWithoutAReply() throws Exception {
		int port;
		// A port that was just freed is very likely still unbound, so the connect is refused; the
		// socket is closed before the request starts.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		boolean[] replied = { false };
		NetworkRequestThread request = new NetworkRequestThread(new InetSocketAddress("localhost", port), "{}",
				new IoHandlerAdapter() {
					public void messageReceived(IoSession session, Object message) {
						replied[0] = true;
					}
				});
		request.start();
		// join bounds the wait at 10 s; isAlive being false shows that run returned by the
		// failed-connect path.
		request.join(10000);
		assertFalse(request.isAlive());
		// The handler never saw a message, because no session existed to deliver one.
		assertFalse(replied[0]);
	}

	@Test
	public void bannerScalesEachSlideToItsWidthAndAdvancesEvery4500Ms() throws Exception {
		// Two type 2 items whose banners are red and blue, in that order.
		serve(list(new int[] { 2, 2 }, Color.RED, Color.BLUE));
		Activity activity = activity();
		manager("n", 88, 0).sendShowRequest(activity);
		View banner = promo(activity);
		ImageView image = banner.findViewById(ResourceUtil.getIdentifier("image", "id", banner.getContext()));
		// The first loaded slide is recognised by its red top-left pixel, which the placeholder
		// lacks.
		assertTrue(idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED));
		long shown = System.currentTimeMillis();
		Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The 160x40 banner is scaled to the banner view's width and keeps its 4:1 shape, so a 480
		// px wide banner shows a 480x120 slide.
		assertEquals(banner.getWidth(), first.getWidth());
		assertEquals(banner.getWidth() / 4, first.getHeight());
		assertTrue(idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE));
		// The advance is only bounded from below, at 3 s, which leaves room around the 4500 ms of
		// the name for loading and polling.
		assertTrue(System.currentTimeMillis() - shown > 3000);
	}

	@Test
	public void bannerClickActsOnTheItemsTypeAndCloseEndsItsThreads() throws Exception {
		serve(SAMPLES);
		Activity activity = activity();
		manager("n", 88, 0).sendShowRequest(activity);
		View banner = promo(activity);
		BannerView slides = slides(banner);
		View image = banner.findViewById(ResourceUtil.getIdentifier("image", "id", activity));
		// currentIndex chooses the sample item a click acts on: 1 is the gallery of type 1, 2 the
		// web page and 3 the download.
		slides.currentIndex = 1;
		image.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The gallery dialog shows sample item 1's title.
		assertEquals("Panorama gallery", ((TextView) dialog.findViewById(ResourceUtil.getIdentifier("title", "id", activity))).getText());
		slides.currentIndex = 2;
		image.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web intent carries sample item 2's url unchanged.
		assertEquals("http://localhost:47311/page.html", web.getDataString());
		slides.currentIndex = 3;
		image.performClick();
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The DownloadManager shadow counts queued requests; one means the click queued sample
		// item 3's file.
		assertEquals(1, shadowOf(downloads).getRequestCount());

		// Closing hides the banner and stops the slides at once, while the banner's watchdog ends
		// alive only when it next wakes, so it is interrupted and then awaited.
		banner.findViewById(ResourceUtil.getIdentifier("bclose", "id", activity)).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(slides.running);
		wakeWatchdogs(ViewWatchdogBanner.class);
		assertTrue(idleUntil(() -> !slides.alive));
	}

	@Test
	public void imageDialogPagesWithDotsDownloadsAndHasACompactMode() throws Exception {
		Activity activity = activity();
		// Sample item 1 has two gallery images, hence the two dots.
		AdItem item = samples().get(1);
		ImageDialog gallery = new ImageDialog(activity, item);
		gallery.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View layout = dialog.findViewById(ResourceUtil.getIdentifier("layout", "id", activity));
		// In normal mode the layout is inset by 5 dp at the left; compact mode sets the inset to
		// 0.
		assertEquals(ResourceUtil.dpToPx(activity, 5), ((FrameLayout.LayoutParams) layout.getLayoutParams()).leftMargin);
		// On the first image the left arrow is gone, since there is no earlier image.
		assertEquals(View.GONE, dialog.findViewById(ResourceUtil.getIdentifier("left", "id", activity)).getVisibility());
		LinearLayout dots = dialog.findViewById(ResourceUtil.getIdentifier("dotlayout", "id", activity));
		assertEquals(2, dots.getChildCount());
		View image = dialog.findViewById(ResourceUtil.getIdentifier("image", "id", activity));
		assertCurrentDot(dots, 0);
		// Moving from x 200 to x 100 is a leftward swipe of 100 px.
		swipe(image, 200, 100); // leftwards: the next image
		assertCurrentDot(dots, 1);
		dialog.findViewById(ResourceUtil.getIdentifier("left", "id", activity)).performClick();
		assertCurrentDot(dots, 0);

		// The download button queues the item's file and also dismisses the dialog.
		dialog.findViewById(ResourceUtil.getIdentifier("dowb", "id", activity)).performClick();
		assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertFalse(dialog.isShowing());

		ImageDialog compact = new ImageDialog(activity, item);
		// setCompact is called before show, so the layout is built with no inset.
		compact.setCompact();
		compact.show();
		layout = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdentifier("layout", "id", activity));
		assertEquals(0, ((FrameLayout.LayoutParams) layout.getLayoutParams()).leftMargin);
	}

	private static void assertCurrentDot(LinearLayout dots, int current) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			Bitmap dot = ((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap();
			// The current dot is the one whose pixel (8,8) is 0xFF153E8A; every other dot must
			// differ there.
			assertEquals(i == current, dot.getPixel(8, 8) == 0xFF153E8A);
		}
	}

	private static void swipe(View view, float fromX, float toX) {
		// All three events share time 0 and a y near 50, and differ in action and x; the 100 px
		// drop in x between down and up makes the swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 60, 0));
	}

	@Test
	public void typeZeroItemIsOnlyReported() throws Exception {
		// Showing a type 0 item opens no dialog and only logs once under ItemStatsReporter.
		new ImageDialog(activity(), samples().get(0)).show();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, ShadowLog.getLogsForTag("ItemStatsReporter").size());
	}

	@Test
	public void panelSitsInItsCornerAndItsWatchdogStopsItsSlides() throws Exception {
		serve(SAMPLES);
		Activity activity = activity();
		// A second child is added to the decor view before the request, so the test can check that
		// the panel keeps every child the window held.
		View second = new View(activity);
		((ViewGroup) activity.getWindow().getDecorView()).addView(second);
		manager("n", 91, 10).sendShowRequest(activity);
		View panel = promo(activity);
		// the panel lies over all that the window held
		ViewGroup content = (ViewGroup) ((ViewGroup) panel.getParent()).getChildAt(0);
		// Both the original content and the added view end up inside the first child, under the
		// panel.
		assertEquals(2, content.getChildCount());
		assertEquals(content, second.getParent());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
		// Position 91 puts the panel at the top right, sized to its content, with the 10 dp margin
		// as its top margin.
		assertEquals(Gravity.TOP | Gravity.RIGHT, lp.gravity);
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, lp.width);
		assertEquals(ResourceUtil.dpToPx(activity, 10), lp.topMargin);
		BannerView slides = slides(panel);
		// Hiding the panel is what its ViewWatchdogDialog checks for; once woken, it stops the
		// slides.
		panel.setVisibility(View.GONE);
		wakeWatchdogs(ViewWatchdogDialog.class);
		assertTrue(idleUntil(() -> !slides.running));
	}

	@Test
	public void hideRequestIsAnsweredAndLaterShowsGetNone() throws Exception {
		serve(SAMPLES);
		capturePrinted();
		Activity activity = activity();
		PromoManager manager = manager("y", 88, 0);
		// With debug "y" the hide reply prints as pok, so waiting for that line shows the server
		// answered.
		manager.sendHideRequest(activity);
		waitForPrinted("pok");
		// A show request sent after the hide gets none, printed as bnone.
		manager.sendShowRequest(activity);
		waitForPrinted("bnone");
	}
}
