package com.zaltaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The game's calls through GKSdkManager; the test plays the SDK server's page. */
@RunWith(RobolectricTestRunner.class)
public class GKInnerSdkTest {
	/**
	 * Each loaded URL is expected to begin with this page, followed by the query.
	 */
	private static final String PAGE = "http://localhost:8080/static/red/client.html";

	private Activity game;
	/**
	 * The two lists run in parallel: the n-th code arrived with the n-th Intent, which may be
	 * null.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<Intent> results = new ArrayList<Intent>();

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GKSdkManager.init(game, "app1", "key1", "red", new GKSDKListener() {
			@Override
			public void onEventDispatch(int code, Intent data) {
				codes.add(code);
				results.add(data);
			}
		});
	}

	/** Starts GKInnerSdk from the Intent the game's last call started. */
	private GKInnerSdk startSdk() {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each call uses up
		// one start.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(GKInnerSdk.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(GKInnerSdk.class, started).setup().get();
	}

	private static WebView webView(Activity sdk) {
		// GKInnerSdk's WebView is taken to be the first child of the content frame.
		return (WebView) ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String loaded(Activity sdk) {
		return shadowOf(webView(sdk)).getLastLoadedUrl();
	}

	/** The page opens url. */
	private static boolean open(Activity sdk, String url) {
		WebView view = webView(sdk);
		// Calls the client directly; true means the SDK handled the URL itself instead of loading
		// it.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	private int lastCode() {
		return codes.get(codes.size() - 1);
	}

	private Intent lastResult() {
		return results.get(results.size() - 1);
	}

	@Test
	public void initThenLoginLoadsTheLoginPage() {
		// init reports success before any other call is made.
		assertEquals(GKInnerSdk.INIT_SUCCESS_CODE, lastCode());
		GKSdkManager.login(game);
		String url = loaded(startSdk());
		assertTrue(url, url.startsWith(PAGE + "?action=login&app_id=app1&app_key=key1&uuid="));
		// ver and timestamp end the query, while idfv and device_info may be empty but hold no
		// '&'.
		assertTrue(url, url.matches(".*&idfv=[^&]*&device_info=[^&]*&ver=20200316&timestamp=\\d+"));
	}

	@Test
	public void loginResultIsReportedStoredAndCarriedByLaterPages() {
		GKSdkManager.login(game);
		GKInnerSdk sdk = startSdk();
		assertTrue(open(sdk, "sdk://exit?action=login&open_id=o%201&login_key=k1"));
		assertEquals(GKInnerSdk.LOGIN_ACTION_CODE, lastCode());
		// Result values reach the game still URL-encoded: o%201 is not decoded.
		assertEquals("o%201", lastResult().getStringExtra("open_id"));
		assertEquals("k1", lastResult().getStringExtra("login_key"));
		// Reporting the result also finishes the page activity.
		assertTrue(sdk.isFinishing());

		GKSdkManager.pay(game, "s1", "a&b", "z 1", 648, "cb");
		// pay encodes its own extras, so a&b becomes a%26b and a space becomes %20. The saved
		// open_id o%201 goes in unchanged as openId, not encoded a second time.
		assertTrue(loaded(startSdk()).startsWith(PAGE + "?action=pay&app_id=app1&app_key=key1&server_id=s1"
				+ "&role_name=a%26b&server_name=z%201&amount=648&callback=cb&openId=o%201&loginKey=k1&uuid="));
		GKSdkManager.openUserCenter(game);
		assertTrue(loaded(startSdk()).startsWith(PAGE + "?action=user&app_id=app1&app_key=key1&open_id=o%201&login_key=k1&uuid="));
		GKSdkManager.openCustomerService(game);
		// Customer service loads the user action with tab=kefu added after the login pair.
		assertTrue(loaded(startSdk()).startsWith(PAGE + "?action=user&app_id=app1&app_key=key1&open_id=o%201&login_key=k1&tab=kefu&uuid="));
	}

	@Test
	public void changeOfAccountInTheUserCentreIsReported() {
		GKSdkManager.openUserCenter(game);
		GKInnerSdk sdk = startSdk();
		open(sdk, "sdk://exit?action=user&type=other");
		// A user exit of any other type is not reported, so the last code is still the one from
		// init.
		assertEquals(GKInnerSdk.INIT_SUCCESS_CODE, lastCode());
		open(sdk, "sdk://exit?action=user&type=changeAccount");
		assertEquals(GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE, lastCode());
		// changeAccount reports its code with no result Intent.
		assertNull(lastResult());
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void exitWithoutResultOnlyFinishes() {
		GKSdkManager.login(game);
		GKInnerSdk sdk = startSdk();
		assertTrue(open(sdk, "sdk://exit"));
		assertTrue(sdk.isFinishing());
		GKSdkManager.login(game);
		sdk = startSdk();
		open(sdk, "sdk://exit?");
		assertTrue(sdk.isFinishing());
		assertEquals(1, codes.size());
	}

	@Test
	public void alipayOpensTheAppOrOffersItsInstall() {
		GKSdkManager.pay(game, "s1", "hero", "zone1", 6, "cb");
		GKInnerSdk sdk = startSdk();
		assertTrue(open(sdk, "alipays://platformapi/startapp?id=1"));
		Intent view = shadowOf(sdk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Without activity checks the hand-off goes through: an ACTION_VIEW carrying the same URL,
		// after which the page finishes.
		assertEquals("alipays://platformapi/startapp?id=1", view.getDataString());
		assertTrue(sdk.isFinishing());

		// From here on, startActivity fails when no activity handles the Intent. The SDK then
		// shows a dialog and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		GKSdkManager.pay(game, "s1", "hero", "zone1", 6, "cb");
		sdk = startSdk();
		open(sdk, "alipays://platformapi/startapp?id=2");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(sdk).getNextStartedActivity());
	}

	@Test
	public void weixinOpensTheAppOnlyWhereInstalled() {
		GKSdkManager.pay(game, "s1", "hero", "zone1", 6, "cb");
		GKInnerSdk sdk = startSdk();
		assertTrue(open(sdk, "weixin://wap/pay?id=1"));
		// Weixin is opened only when the com.tencent.mm package is installed. Without it a toast
		// is shown and the page stays open.
		assertEquals("请先安装微信再操作", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sdk).getNextStartedActivity());
		assertFalse(sdk.isFinishing());

		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(weixin);
		open(sdk, "weixin://wap/pay?id=1");
		Intent view = shadowOf(sdk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("weixin://wap/pay?id=1", view.getDataString());
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void keysGoToThePageOrExit() {
		GKSdkManager.openCustomerService(game);
		GKInnerSdk sdk = startSdk();
		WebView view = webView(sdk);
		sdk.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key runs the page's Core.menu() script instead of a native action.
		assertEquals("javascript:Core.menu()", loaded(sdk));

		shadowOf(view).pushEntryToHistory(PAGE);
		shadowOf(view).pushEntryToHistory("https://pay.example.org/order");
		sdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back with a page outside PAGE on top steps the WebView history back once, returning to
		// PAGE.
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertEquals(PAGE, view.getUrl());
		shadowOf(view).pushEntryToHistory(PAGE + "?tab=kefu");
		sdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on an SDK page itself is handed to Core.back(), and goBack is not called again.
		assertEquals("javascript:Core.back()", loaded(sdk));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(sdk.isFinishing());

		GKSdkManager.login(game);
		sdk = startSdk();
		sdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GKInnerSdk.EXIT_ACTION_CODE, lastCode());
		// Back in a freshly started login page reports EXIT_ACTION_CODE, carries the login code in
		// action_code and finishes.
		assertEquals(GKInnerSdk.LOGIN_ACTION_CODE, lastResult().getIntExtra("action_code", 0));
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void unknownActionIsReportedAsError() {
		// 4242 is not a known action code. The activity is built without an Intent, reports
		// ERROR_ACTION_CODE with an err_msg and finishes.
		GKInnerSdk.initCommon(game, 4242, null);
		GKInnerSdk sdk = Robolectric.buildActivity(GKInnerSdk.class).setup().get();
		assertEquals(GKInnerSdk.ERROR_ACTION_CODE, lastCode());
		assertEquals("error action_code", lastResult().getStringExtra("err_msg"));
		assertTrue(sdk.isFinishing());
	}
}
