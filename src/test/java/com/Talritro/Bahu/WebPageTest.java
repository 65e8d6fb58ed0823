/*
 * Tests the web page screens, WebActivity and Terms, through ShadowWebView. It covers how each
 * kind of tapped link is handled, the feedback prompt from the main screen, and a PDF download
 * with its notification. It also covers photo upload through the image dialog, the options menu
 * and the back key. The page is not fetched: the shadow only records what was loaded. tap calls
 * the screen's WebViewClient as the WebView would, and its return tells whether the screen handled
 * the link itself.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.ScreenHelpers.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends AppTest {
	private static final String PAGE = "http://localhost:8733/pages/photos.aspx";

	private static ShadowWebView web(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView1));
	}

	/** Follows a link of the page, as the WebView does when the user taps it. */
	private static boolean tap(Activity screen, String link) {
		WebView wv = (WebView) screen.findViewById(R.id.webView1);
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
	}

	private static WebActivity openPage(String frm) {
		return open(WebActivity.class, new Intent().putExtra("frm", frm).putExtra("Url", PAGE));
	}

	@Test
	public void feedbackPromptOpensThePage() {
		signIn("A1001", "alpha123");
		MainActivity main = open(MainActivity.class);
		// On the main screen, back shows the feedback prompt; its button starts the page screen
		// with frm set to feedback.
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.fdlayout_btnFeedback).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("feedback", page.getStringExtra("frm"));
		WebActivity screen = open(WebActivity.class, page);
		// The page screen loads the Url extra it was started with.
		assertEquals(page.getStringExtra("Url"), web(screen).getLastLoadedUrl());
	}

	@Test
	public void linkKinds() {
		WebActivity screen = openPage("feedback");
		// A tel link is handled by the screen, which starts the dialer with the same number.
		assertTrue(tap(screen, "tel:02240001234"));
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02240001234", dial.getDataString());

		assertTrue(tap(screen, "mailto:support@broker.example"));
		// The mail link is wrapped in a chooser, so the ACTION_SENDTO intent sits in its
		// EXTRA_INTENT.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("User Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("the mail link leaves the page as it was", PAGE, web(screen).getLastLoadedUrl());

		// A PDF link is not loaded directly. The page gets HTML through loadData that embeds a
		// viewer for the document's address without its query string.
		assertTrue(tap(screen, "http://localhost:8733/docs/bill.pdf?view=1"));
		assertTrue(web(screen).getLastLoadData().data.contains(
				"viewer?url=http://localhost:8733/docs/bill.pdf&embedded=true"));
		// Any other link is loaded in the same WebView.
		tap(screen, "http://localhost:8733/pages/next.aspx");
		assertEquals("http://localhost:8733/pages/next.aspx", web(screen).getLastLoadedUrl());
	}

	@Test
	public void pdfDownloadsWithNotifications() throws Exception {
		final byte[] pdf = "%PDF-1.4 bill".getBytes("UTF-8");
		// Port 0 takes a free port, read back below to build the link, so the test does not depend
		// on a fixed port.
		HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		site.createContext("/docs/", ex -> {
			ex.sendResponseHeaders(200, pdf.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(pdf);
			}
		});
		site.start();
		try {
			WebActivity screen = openPage("feedback");
			tap(screen, "http://localhost:" + site.getAddress().getPort() + "/docs/bill.pdf?download=1");
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 1000 is waited for; 1001 must never be posted, and 1000 ends with the
			// completed text.
			waitFor(() -> shadowOf(nm).getNotification(1000) != null);
			assertEquals(null, shadowOf(nm).getNotification(1001));
			assertEquals("Downloading completed",
					shadowOf(shadowOf(nm).getNotification(1000)).getContentText().toString());
			// The file is saved under external storage in a fixed folder and named after the last
			// path segment, without the query.
			File saved = new File(Environment.getExternalStorageDirectory(), "Lions/Pdf/bill.pdf");
			assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			site.stop(0);
		}
	}

	@Test
	public void photoLinkUploadsThePickedPhoto() throws Exception {
		WebActivity screen = openPage("photo");
		// An img link carries its settings as JSON; the screen handles it by opening the upload
		// dialog, with Upload disabled until a photo is in.
		assertTrue(tap(screen, "img:{\"typ\":\"1\",\"check\":\"P77\",\"styp\":\"G\",\"ptyp\":\"1\"}"));
		// The root view gives access to the dialog's other views, such as its buttons.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_imgUpload_llMain).getRootView();
		View upload = dialog.findViewById(R.id.dialog_imgUpload_btnUpload);
		assertFalse(upload.isEnabled());

		File photo = new File(context.getCacheDir(), "my photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LinearLayout slots = (LinearLayout) dialog.findViewById(R.id.dialog_imgUpload_llMain);
		dialog.findViewById(R.id.dialog_ib0).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		// RESULT_OK with no data is taken as a photo from the camera. It enables Upload and adds
		// another slot, for three children in all.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null); // a camera app returns no data
		assertTrue(upload.isEnabled());
		assertEquals("another slot is offered", 3, slots.getChildCount());

		dialog.findViewById(R.id.dialog_ib0).performClick();
		chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A picked file takes the slot's place, so the count stays at three.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("the picked photo takes the slot's place", 3, slots.getChildCount());

		upload.performClick();
		// The space in the file name is gone in the toast, so the upload goes out as myphoto.png.
		waitFor(() -> "Photo uploaded: myphoto.png".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void optionsMenuAndBack() {
		WebActivity screen = openPage("photo");
		shadowOf(screen).clickMenuItem(R.id.detail_menu_Reload);
		assertEquals(1, web(screen).getReloadInvocations());
		shadowOf(screen).clickMenuItem(R.id.detail_menu_share);
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));

		// onSlide opens the slide menu, and back then closes that menu instead of the screen.
		screen.onSlide(null);
		screen.onBackPressed();
		assertFalse("back closes the slide menu", screen.isFinishing());
		// With history to go back to, back calls goBack exactly once and keeps the screen.
		web(screen).setCanGoBack(true);
		web(screen).pushEntryToHistory("http://localhost:8733/pages/next.aspx");
		screen.onBackPressed();
		assertEquals("back goes back in the page", 1, web(screen).getGoBackInvocations());
		web(screen).setCanGoBack(false);
		// Without history, back finishes the screen.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		screen = openPage("feedback");
		// Exit finishes the screen and starts the home screen.
		shadowOf(screen).clickMenuItem(R.id.detail_menu_exit);
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void termsPageDialsAndReloads() {
		// Terms reads its address from the lower case "url" extra, unlike WebActivity's "Url".
		Terms screen = open(Terms.class, new Intent().putExtra("url", PAGE).putExtra("frm", "terms"));
		assertEquals(PAGE, web(screen).getLastLoadedUrl());
		assertTrue(tap(screen, "tel:02240001234"));
		assertEquals("tel:02240001234", shadowOf(screen).getNextStartedActivity().getDataString());
		tap(screen, "http://localhost:8733/pages/next.aspx");
		assertEquals("http://localhost:8733/pages/next.aspx", web(screen).getLastLoadedUrl());
		shadowOf(screen).clickMenuItem(R.id.detail_menu_Reload);
		assertEquals(1, web(screen).getReloadInvocations());

		// With an empty frm, back finishes Terms.
		screen = open(Terms.class, new Intent().putExtra("url", PAGE).putExtra("frm", ""));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
