package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.activity.my.PersonalCenterActivity;
import com.solverex.activity.my.money.MyMoneyActivity;
import com.solverex.activity.my.setting.FeedbackActivity;
import com.solverex.local.DirEntry;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.util.CustomMultipartEntity;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.widget.PreviewImageDialog;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.solverex.Backend.toast;
import static com.solverex.Backend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library parts (in-app web page, photo viewer, photo picking and upload, action sheet,
 * progress dialog, level bar, number animation), each through a screen that uses it, and the upload
 * entity's progress, which no screen uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Marks external storage as mounted, so any code that checks the storage state before
		// writing or reading photo files sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The phone's picture store as PreviewImageDialog queries it: the paths of the pictures. */
	public static class MediaStand extends Backend.QueryProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the album test clears
		 * and refills it before registering the provider.
		 */
		static final ArrayList<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String p : paths) {
				c.addRow(new Object[] {p});
			}
			return c;
		}
	}

	/** A PNG picture of the given size (written by the JDK; the app decodes it through Robolectric). */
	static File picture(File file, int width, int height) throws Exception {
		// Creates the parent folders first, so nested album paths such as DCIM/Camera can be
		// written.
		file.getParentFile().mkdirs();
		// A freshly made TYPE_INT_RGB image is all black; only its width and height matter to the
		// tests.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	public void webPageBridgeOpensGoodsAndFeedbackAndBackRestoresTheTitle() throws Exception {
		Intent open = new Intent().putExtra("WEBVIEW_URL", "http://127.0.0.1/agreement.html");
		// setup() runs the activity through create, start and resume, so the page load has already
		// been requested.
		HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, open).setup().get();
		WebView web = (WebView) html.findViewById(R.id.wv_content);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://127.0.0.1/agreement.html", shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// the page's script sees only methods marked for JavaScript (API 17 on)
		Object bridge = shadow.getJavascriptInterface("redirecter");
		// getMethod finds only public methods, so both bridge methods must be public as well as
		// annotated.
		Method goCategory = bridge.getClass().getMethod("goCategory", int.class);
		Method goFeedback = bridge.getClass().getMethod("goFeedback");
		// setAccessible lets invoke succeed even when the bridge's own class is not public.
		goCategory.setAccessible(true);
		goFeedback.setAccessible(true);
		assertTrue(goCategory.isAnnotationPresent(JavascriptInterface.class));
		assertTrue(goFeedback.isAnnotationPresent(JavascriptInterface.class));
		// Calling the bridge directly stands in for the page's script; product 12 must reach the
		// goods screen as PRODUCT_ID.
		goCategory.invoke(bridge, 12);
		Intent goods = shadowOf(html).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(12, goods.getIntExtra("PRODUCT_ID", 0));
		goFeedback.invoke(bridge);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(html).getNextStartedActivity().getComponent().getClassName());

		// two pages: the title follows the page, Back returns to the first page and its title
		shadow.getWebChromeClient().onReceivedTitle(web, "用户协议");
		// Two history entries give the WebView somewhere to go back to, so Back navigates instead
		// of closing the screen.
		shadow.pushEntryToHistory("http://127.0.0.1/agreement.html");
		shadow.pushEntryToHistory("http://127.0.0.1/privacy.html");
		shadow.getWebChromeClient().onReceivedTitle(web, "隐私条款");
		assertNotNull(withText(html, "隐私条款"));
		// With history present, Back goes back exactly once, restores the first title and leaves
		// the activity running.
		html.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertNotNull(withText(html, "用户协议"));
		assertFalse(html.isFinishing());
	}

	@Test
	public void photoViewerDeletesOnlyOnConfirmAndReturnsTheRest() throws Exception {
		// as the evaluation screen opens it for the photos of its third row
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg"));
		Intent open = new Intent().putStringArrayListExtra("PHOTO_URLS", photos).putExtra("PHOTO_INDEX", 1)
				.putExtra("DELETABLE", true).putExtra("ITEM_INDEX", 2);
		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
		// PHOTO_INDEX 1 of three photos shows as "2/3", the position counted from one.
		assertNotNull(withText(viewer, "2/3"));

		View delete = viewer.findViewById(R.id.common_title_operat_text);
		delete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(withText(confirm, viewer.getString(R.string.confirm_delete2)));
		// Cancel closes the dialog without removing anything, so the counter still reads "2/3".
		withText(confirm, viewer.getString(R.string.cancel)).performClick();
		assertFalse(confirm.isShowing());
		assertNotNull(withText(viewer, "2/3"));

		delete.performClick();
		// The second delete tap shows the same dialog instance again rather than creating a new
		// one.
		assertTrue(confirm.isShowing());
		withText(confirm, viewer.getString(R.string.ok)).performClick();
		assertFalse(confirm.isShowing());
		// Confirming removes b.jpg from the three photos; the counter then reads "2/2", the viewer
		// now showing c.jpg.
		assertNotNull(withText(viewer, "2/2"));

		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
		// Result code 1 carries the remaining list back, and ITEM_INDEX is returned unchanged so
		// the caller knows which row the photos belong to.
		assertEquals(1, shadowOf(viewer).getResultCode());
		Intent result = shadowOf(viewer).getResultIntent();
		assertEquals(Arrays.asList("file:///a.jpg", "file:///c.jpg"), result.getStringArrayListExtra("mPhotoUrls"));
		assertEquals(2, result.getIntExtra("ITEM_INDEX", 0));
	}

	@Test
	public void actionSheetCameraPhotoIsShrunkAndUploaded() throws Exception {
		Backend.loginNewUser("13980000001");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View add = feedback.findViewById(R.id.iv_add);
		add.performClick();
		// The action sheet is a PopupWindow, so it is fetched from the application shadow, not
		// from the dialog list.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		assertNotNull(withText(sheet.getContentView(), feedback.getString(R.string.select_album)));
		assertNotNull(withText(sheet.getContentView(), feedback.getString(R.string.cancel)));
		// a tap beside the buttons closes the sheet
		sheet.getContentView().findViewById(R.id.relativelayout).performClick();
		assertFalse(sheet.isShowing());

		add.performClick();
		withText(sheet.getContentView(), feedback.getString(R.string.photograph)).performClick();
		assertFalse(sheet.isShowing());
		Intent camera = shadowOf(feedback).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent must target the same file that getPhotoFile(false) returns, since the
		// result handler reads the photo from there.
		File photo = PhotoUploadUtils.getPhotoFile(false);
		assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// the camera leaves a 1440x2560 photo; the screen (320x470) lets it shrink by 4
		picture(photo, 1440, 2560);
		// The upload count is recorded first, so the photo this test sends is found at that index
		// even if earlier tests uploaded.
		int uploads = server.store.uploads.size();
		shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// the progress dialog stands while the upload runs
		Dialog progress = ShadowDialog.getLatestDialog();
		// The latest dialog after the result is the app's ProgressDialog, shown before the upload
		// finishes.
		assertTrue(progress instanceof com.solverex.widget.dialog.ProgressDialog);
		assertTrue(progress.isShowing());
		assertNotNull(withText(progress, feedback.getString(R.string.waiting)));
		LinearLayout photos = (LinearLayout) feedback.findViewById(R.id.ll_container);
		// The upload completes asynchronously; one added child in ll_container marks it done,
		// after which the progress dialog must be gone.
		Backend.waitFor(() -> photos.getChildCount() == 1);
		assertEquals(1, photos.getChildCount());
		assertFalse(progress.isShowing());
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_add).getVisibility());
		byte[] sent = server.store.uploads.get(uploads);
		Bitmap uploaded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(360, uploaded.getWidth());
		// Shrinking by 4 turns 1440x2560 into 1440/4 = 360 by 2560/4 = 640, the size the server
		// decoded.
		assertEquals(640, uploaded.getHeight());
		// the compressed copy is removed once sent
		assertFalse(new File(PhotoUploadUtils.getUploadTempPath()).exists());
	}

	@Test
	public void albumPicksAreCappedAndUploadedInPickOrder() throws Exception {
		Backend.loginNewUser("13980000002");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		MediaStand.paths.clear();
		for (int w = 10; w <= 40; w += 10) {
			// Widths 10 to 40 make each picked picture identifiable later by its decoded width
			// alone.
			MediaStand.paths.add(picture(new File(dir, "DCIM/Camera/p" + w + ".png"), w, 20).getPath());
		}
		// A picture in a second folder makes the picker list two folders, Camera with 4 pictures
		// and Screenshots with 1.
		MediaStand.paths.add(picture(new File(dir, "Pictures/Screenshots/s.png"), 50, 20).getPath());
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.iv_add).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(sheet.getContentView(), feedback.getString(R.string.select_album)).performClick();
		PreviewImageDialog picker = (PreviewImageDialog) ShadowDialog.getLatestDialog();
		GridView folders = (GridView) picker.findViewById(R.id.gridimg1);
		Backend.waitFor(() -> folders.getAdapter().getCount() == 2);
		// The folder order is not fixed by the test, so the Camera entry is located by its
		// dirName.
		int camera = "Camera".equals(((DirEntry) folders.getAdapter().getItem(0)).dirName) ? 0 : 1;
		assertEquals(4, ((DirEntry) folders.getAdapter().getItem(camera)).count);
		folders.performItemClick(null, camera, camera);

		// newest first; three may be picked (the form holds three)
		GridView pictures = (GridView) picker.findViewById(R.id.gridimg2);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertTrue(((String) pictures.getAdapter().getItem(0)).endsWith("p40.png"));
		// In the grid p40, p30, p20, p10, clicks at 2, 0 and 3 select p20, p40 and p10; the fourth
		// click at 1 (p30) exceeds the cap of three and produces the toast instead.
		for (int i : new int[] {2, 0, 3, 1}) {
			pictures.getAdapter().getView(i, null, pictures).findViewById(R.id.isselected).performClick();
		}
		// The toast text is the string resource with its XXXX placeholder replaced by the cap, 3.
		assertEquals(feedback.getString(R.string.max_photo_selected_count).replace("XXXX", "3"), toast());
		assertEquals("3", ((TextView) picker.findViewById(R.id.bcount)).getText().toString());

		int uploads = server.store.uploads.size();
		picker.findViewById(R.id.btnsend).performClick();
		assertFalse(picker.isShowing());
		LinearLayout photos = (LinearLayout) feedback.findViewById(R.id.ll_container);
		Backend.waitFor(() -> photos.getChildCount() == 3);
		assertEquals(3, photos.getChildCount());
		// With three photos in the form, the add button is hidden.
		assertEquals(View.GONE, feedback.findViewById(R.id.iv_add).getVisibility());
		// picked p20, p40, p10 (positions 2, 0, 3 of the newest-first grid)
		int[] widths = new int[3];
		for (int i = 0; i < 3; i++) {
			// Uploads are read from the recorded index in order, so the widths show the order in
			// which the server received them.
			byte[] sent = server.store.uploads.get(uploads + i);
			widths[i] = BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth();
		}
		assertEquals("[20, 40, 10]", Arrays.toString(widths));
	}

	@Test
	public void uploadEntityReportsItsWholeLengthLast() throws Exception {
		final long[] last = new long[2];
		// The listener keeps only its latest call, so after writeTo the array holds the final
		// progress report.
		CustomMultipartEntity entity = new CustomMultipartEntity((fileName, num, totalLength) -> {
			last[0] = num;
			last[1] = totalLength;
		});
		entity.addPart("file", new ByteArrayBody(new byte[5000], "a.jpg"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		// The final report must equal the bytes actually written, both as the running count and as
		// the total length.
		assertEquals(out.size(), last[0]);
		assertEquals(out.size(), last[1]);
	}

	@Test
	public void levelBarRunsUpToTheLevelShareAndSmallSumsAnimate() throws Exception {
		Backend.loginNewUser("13980000003");
		Store.User u = server.store.usersByMobile.get("13980000003");
		// growth 150 in V1 (100..299): 20 for V0, then 50 of 200 of the next 20
		server.profile.addScore(u, "购物返积分", "T1", 150);
		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		ProgressBar bar = (ProgressBar) center.findViewById(R.id.level_bar);
		Backend.waitFor(() -> "150".equals(((TextView) center.findViewById(R.id.tv_growth_value)).getText().toString()));
		// Advancing the main looper one second lets the bar's animation reach its end value before
		// it is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(25, bar.getProgress());

		// a balance of 0.10 counts up to itself (and does not spin for ever)
		server.money.credit(u, "新人奖励", "0.10");
		MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		TextView sum = (TextView) money.findViewById(R.id.tv_money);
		// Each poll advances the main looper by 100 ms so the count-up animation moves forward;
		// the wait ends once the text settles on exactly "0.10".
		Backend.waitFor(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return "0.10".equals(sum.getText().toString());
		});
		assertEquals("0.10", sum.getText().toString());
	}
}
