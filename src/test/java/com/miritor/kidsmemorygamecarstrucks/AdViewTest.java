/*
 * Runs MainActivity under Robolectric against a local HTTPS server that answers the /am path with
 * a body and status each test chooses, and checks how the menu shows or hides its web ad and the
 * buttons around it. certify builds one keystore per run that serves both as the server's key and
 * as the JVM trust store; serveAds starts a fresh server before each test. The requests counter
 * shows whether a resume fetched again, and the gate preferences show which close or later timer
 * is set.
 */
package com.miritor.kidsmemorygamecarstrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/* The ad server's name points at this machine (src/test/resources/hosts); this serves its ads over TLS */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdViewTest {

	/**
	 * Regenerated by certify on each run.
	 */
	private static final File STORE = new File("target/adserver.p12");
	private static SSLContext tls;
	private HttpsServer server;
	/**
	 * Counts every request the /am handler receives; tests compare it before and after a resume.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Volatile because the server's dispatcher thread reads what the test thread sets; it must be
	 * set before any screen is built, since the handler reads it on every request.
	 */
	private volatile String answer;
	/**
	 * HTTP status sent with the answer; 200 unless a test sets another.
	 */
	private volatile int status = 200;
	/**
	 * The activity's gate preferences, read and edited directly to check the Flag30Min and
	 * Flag12Hour flags and their Date timestamps.
	 */
	private final SharedPreferences gates = RuntimeEnvironment.getApplication().getSharedPreferences("12HourSharePref", 0);

	/* A certificate for the ad server's name, which the app's default trust store holds and the server presents */
	@BeforeClass
	public static void certify() throws Exception {
		// Deleted first because keytool -genkeypair fails when its alias already exists in the
		// keystore.
		STORE.delete();
		// Creates an RSA key pair with a self-signed certificate whose subject and SAN both name
		// adserver.example, so hostname checks pass for that name; waitFor blocks until the
		// keystore file is written.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-keystore", STORE.getPath(),
				"-storepass", "changeit", "-dname", "CN=adserver.example", "-ext", "SAN=dns:adserver.example").inheritIO().start().waitFor();
		// Pointing the JVM's default trust store at the same file makes the app's TLS client
		// accept this self-signed certificate.
		System.setProperty("javax.net.ssl.trustStore", STORE.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(STORE)) {
			keys.load(in, "changeit".toCharArray());
		}
		// SunX509 key managers present the generated key and certificate; the null trust managers
		// and random source passed to init take the defaults.
		KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
		managers.init(keys, "changeit".toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
	}

	@Before
	public void serveAds() throws Exception {
		// 443 is the default HTTPS port, so an https URL with no port for the ad server's name
		// reaches this server; backlog 0 takes the system default.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/am", exchange -> {
			requests.incrementAndGet();
			byte[] body = answer.getBytes("UTF-8");
			// The content length is the UTF-8 byte count of the body.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Makes AsyncTask background work run on the calling thread instead of an executor, so it
		// completes within the same step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Stops at once so the next test can bind port 443 again.
		server.stop(0);
	}

	private ActivityController<MainActivity> menu() {
		// setup drives create, start and resume; idling the main looper then runs what was posted
		// meanwhile, before the test reads any view.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static View view(MainActivity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void longAnswerShowsAdBehindNotificationButton() {
		// 10 + 600 + 2 = 612 characters, a long answer that the test expects to be shown.
		answer = "var ad = '" + "x".repeat(600) + "';";
		MainActivity activity = menu().get();
		WebView web = (WebView) view(activity, R.id.adWebView);

		assertEquals(View.VISIBLE, web.getVisibility());
		// The expected page wraps the answer plus the platform line separator in a head script
		// element, with an empty body.
		assertEquals("<html><head><script language=\"javascript\">" + answer + System.lineSeparator()
				+ "</script></head><body></body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, view(activity, R.id.baclose).getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.button_later).getVisibility());
		assertEquals(View.GONE, view(activity, R.id.myAdView).getVisibility());

		// myAdView stays GONE until the notification button is clicked; the click hides that
		// button and shows myAdView.
		View notification = view(activity, R.id.btn_notification);
		assertEquals(View.VISIBLE, notification.getVisibility());
		notification.performClick();
		assertEquals(View.GONE, notification.getVisibility());
		assertEquals(View.VISIBLE, view(activity, R.id.myAdView).getVisibility());
	}

	@Test
	public void shortOrFailedAnswerKeepsAdHidden() {
		// Both a 200 with the five-character body and a 500 must leave the web ad GONE and the
		// close and later buttons INVISIBLE, not GONE.
		for (int code : new int[] { 200, 500 }) {
			answer = "short";
			status = code;
			MainActivity activity = menu().get();
			assertEquals(View.GONE, view(activity, R.id.adWebView).getVisibility());
			assertEquals(View.INVISIBLE, view(activity, R.id.baclose).getVisibility());
			assertEquals(View.INVISIBLE, view(activity, R.id.button_later).getVisibility());
			assertEquals(View.GONE, view(activity, R.id.btn_notification).getVisibility());
		}
	}

	/**
	 * Pausing then resuming replays onResume, and idling runs what it posted.
	 */
	private void resume(ActivityController<MainActivity> controller) {
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void closeAndLaterSetGatesThatExpire() {
		answer = "x".repeat(600);
		// Row 0 ties baclose to the 30-minute flag and date keys, row 1 ties button_later to the
		// 12-hour ones.
		String[][] gateOf = { { "baclose", "Flag30Min", "Date30Min" }, { "button_later", "Flag12Hour", "Date12Hour" } };
		// How far each stored time is moved back: 10 × 60 × 1000 + 1000 = 601000 ms for the first
		// gate and 2 × 3600 × 1000 + 1000 = 7201000 ms for the second; the test expects both
		// shifts to count as expired.
		long[] expired = { 10 * 60 * 1000 + 1000, 2 * 3600 * 1000 + 1000 };
		for (int i = 0; i < 2; i++) {
			ActivityController<MainActivity> controller = menu();
			MainActivity activity = controller.get();
			view(activity, R.id.btn_notification).performClick();
			// The first round presses close, the second presses later, each after the notification
			// button has revealed the ad.
			view(activity, i == 0 ? R.id.baclose : R.id.button_later).performClick();
			assertEquals(View.GONE, view(activity, R.id.myAdView).getVisibility());
			assertTrue(gates.getBoolean(gateOf[i][1], false));
			// Default true means the key must exist and be false; in the second round the first
			// gate's flag was cleared at the end of the first round.
			assertEquals(false, gates.getBoolean(gateOf[1 - i][1], true));
			long stored = gates.getLong(gateOf[i][2], 0);
			assertTrue(stored > 0);

			// While its gate is set and unexpired, a resume must not request another ad.
			int before = requests.get();
			resume(controller);
			assertEquals(before, requests.get());
			assertTrue(gates.getBoolean(gateOf[i][1], false));

			// Moves the stored timestamp into the past; the next resume must fetch exactly once
			// more, clear the flag and reset the date to 0, read with default -1 so a missing key
			// fails.
			gates.edit().putLong(gateOf[i][2], stored - expired[i]).commit();
			resume(controller);
			assertEquals(before + 1, requests.get());
			assertEquals(false, gates.getBoolean(gateOf[i][1], true));
			assertEquals(0, gates.getLong(gateOf[i][2], -1));
		}
	}
}
