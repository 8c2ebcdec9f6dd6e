/*
 * Drives the real GraffitiBoardActivity under Robolectric and checks what a user would see. The
 * helpers click through the chain of dialogs behind the Option button, dispatch three-event
 * strokes to the board and save it to a temporary folder, so that assertions can read pixels back
 * from the PNG. Other checks look at the intents the activity started, the latest toast and the
 * log lines written under each SDK's tag. Robolectric builds a fresh activity and resets the logs
 * for each test, so tests share no state except the default time zone and the files under /sdcard,
 * which their tests restore or delete.
 */
package net.cybelia.graffiti.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.cybelia.graffiti.board.view.TabletView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GraffitiBoardActivityTest {

	private static final int ORANGE = Color.rgb(249, 132, 28);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<GraffitiBoardActivity> controller;
	private GraffitiBoardActivity activity;
	private TabletView board;

	@Before
	public void start() {
		// setup() runs the activity through resume and lays out the window, so the board has a
		// size and its stroke layer exists before any touch.
		controller = Robolectric.buildActivity(GraffitiBoardActivity.class).setup();
		activity = controller.get();
		board = activity.findViewById(R.id.tabletView);
	}

	/** Clicks Option, then the given item in each dialog that opens in turn. */
	private void option(int... items) {
		activity.findViewById(R.id.btn_operation).performClick();
		for (int item : items) {
			// Each click can open the next dialog, so the latest dialog is looked up again on
			// every step.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
	}

	private void stroke(float x1, float y1, float x2, float y2) {
		// A stroke is down at the start, a move at the midpoint and up at the end, so the board
		// draws a dot and two segments. For (20,100) to (200,100) those are 20 to 110 and 110 to
		// 200.
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private Bitmap saved() throws Exception {
		File file = new File(folder.getRoot(), "board.png");
		// Saving and decoding reads back what the board shows, background included, rather than
		// the stroke layer alone.
		assertTrue(board.saveImage(file.getPath()));
		return BitmapFactory.decodeFile(file.getPath());
	}

	private List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startShowsBoardAndButtonsAndReportsToTheSdks() {
		assertTrue(board.isShown() && board.getHeight() > 0);
		assertEquals("Redraw", ((Button) activity.findViewById(R.id.btn_repaint)).getText().toString());
		assertEquals("Option", ((Button) activity.findViewById(R.id.btn_operation)).getText().toString());
		controller.pause();
		// setup() produces the first three entries and pause() the last, so this checks both which
		// calls reach the SDK and their order.
		assertEquals(List.of("onError", "update", "onResume", "onPause"), logs("MobclickAgent"));
		assertEquals(List.of("init YOUR_APP_ID"), logs("AppOffersManager"));
	}

	@Test
	public void strokesDrawAndRedrawClearsThem() throws Exception {
		stroke(20, 100, 200, 100);
		Bitmap image = saved();
		// The default width is 8, so a line at y=100 covers about 96 to 104 and the pixel at y=150
		// is still background.
		assertEquals(Color.BLACK, image.getPixel(100, 100));
		assertEquals(Color.WHITE, image.getPixel(100, 150));
		activity.findViewById(R.id.btn_repaint).performClick();
		// Redraw clears the strokes and leaves the white background.
		assertEquals(Color.WHITE, saved().getPixel(100, 100));
	}

	@Test
	public void paintColourAndSizeApplyToLaterStrokesOnly() throws Exception {
		stroke(20, 50, 200, 50);
		// The first index picks an entry in the options dialog, and the second picks an entry in
		// the dialog that opens next.
		option(0, 7);
		option(1, 3);
		stroke(20, 150, 200, 150);
		Bitmap image = saved();
		assertEquals(Color.BLACK, image.getPixel(100, 50));
		// The first line was drawn 8 wide before the change, so y=60 is 10 pixels off it and stays
		// white.
		assertEquals(Color.WHITE, image.getPixel(100, 60));
		assertEquals(ORANGE, image.getPixel(100, 150));
		// Orange 12 pixels below the line at y=150 shows that the width set afterwards is greater
		// than 24.
		assertEquals(ORANGE, image.getPixel(100, 162));
	}

	@Test
	public void backgroundColourLiesUnderTheStrokes() throws Exception {
		stroke(20, 100, 200, 100);
		// Strokes drawn before the background changes stay on top, because the background is
		// painted under the stroke layer.
		option(2, 0, 6);
		Bitmap image = saved();
		assertEquals(Color.BLUE, image.getPixel(100, 200));
		assertEquals(Color.BLACK, image.getPixel(100, 100));
	}

	@Test
	public void eraserClearsBackToTheBackgroundAndItsLabelFollows() throws Exception {
		option(2, 0, 3);
		stroke(20, 100, 200, 100);
		option(3);
		stroke(20, 100, 120, 100);
		Bitmap image = saved();
		// The eraser ran from x=20 to x=120, so x=60 shows the red background and x=180 keeps the
		// black stroke.
		assertEquals(Color.RED, image.getPixel(60, 100));
		assertEquals(Color.BLACK, image.getPixel(180, 100));
		activity.findViewById(R.id.btn_operation).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// The options list reflects the eraser state, and choosing the same item again turns the
		// eraser off.
		assertEquals("Close eraser", options.getListView().getAdapter().getItem(3));
		shadowOf(options).clickOnItem(3);
		stroke(20, 200, 200, 200);
		assertEquals(Color.BLACK, saved().getPixel(60, 200));
	}

	@Test
	public void galleryAndCameraAskForTheScreenSizeAndReturnTheBackground() throws Exception {
		TabletView.Screen screen = board.getScreen();
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, screen.widthPixels);
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		Intent result = new Intent().putExtra("data", photo);

		option(2, 1);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(screen.heightPixels, pick.intent.getIntExtra("outputY", 0));
		assertTrue(pick.intent.getBooleanExtra("return-data", false));
		// A cancelled result is ignored even though it carries a photo, so the background stays
		// white.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, result);
		assertEquals(Color.WHITE, saved().getPixel(10, 10));

		option(2, 2);
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(screen.widthPixels, capture.intent.getIntExtra("aspectX", 0));
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, result);
		// The 4x4 green photo is stretched to the board's bounds, so even the bottom-right pixel
		// is green.
		assertEquals(Color.GREEN, saved().getPixel(board.getWidth() - 1, board.getHeight() - 1));
	}

	@Test
	public void noGalleryOrCameraShowsAToast() {
		// With this flag Robolectric throws ActivityNotFoundException for intents that no activity
		// resolves, which stands in for a device with no gallery and no camera.
		shadowOf(activity.getApplication()).checkActivities(true);
		option(2, 1);
		assertEquals(activity.getString(R.string.find_photo_unsuccessfully), ShadowToast.getTextOfLatestToast());
		option(2, 2);
		assertEquals(activity.getString(R.string.capture_photo_unsuccessfully), ShadowToast.getTextOfLatestToast());
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// An AlertDialog delivers its button clicks as messages on the main looper, so the
		// listener runs only when the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog saveDialog() {
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void saveWritesThePngAtTheTypedPath() throws Exception {
		AlertDialog dialog = saveDialog();
		EditText path = (EditText) shadowOf(dialog).getView();
		// The default path is /sdcard/images/ followed by a date and time stamp and .png.
		assertTrue(path.getText().toString().matches("/sdcard/images/\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png"));
		File file = new File(folder.getRoot(), "new/board.png");
		// The new folder does not exist yet, so the save must create missing parent folders.
		path.setText(file.getPath());
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(activity.getString(R.string.save_photo_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(board.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void defaultSaveNamesTwelveHoursApartDiffer() {
		TimeZone zone = TimeZone.getDefault();
		List<String> hours = new ArrayList<>();
		try {
			for (String id : new String[] {"GMT+02:00", "GMT-10:00"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				// The prefix is 15 characters and the date with its separators takes 11 more, so
				// characters 26 to 27 hold the hour. For zones 12 hours apart they match unless
				// the hour is on a 24-hour clock taken in the current default zone.
				hours.add(((EditText) shadowOf(saveDialog()).getView()).getText().toString().substring(26, 28));
			}
		} finally {
			// Restoring the zone keeps other tests from seeing the changed default.
			TimeZone.setDefault(zone);
		}
		assertNotEquals(hours.get(0), hours.get(1));
	}

	@Test
	public void saveToAPathThatCannotBeWrittenToastsAndCancelWritesNothing() throws Exception {
		AlertDialog dialog = saveDialog();
		((EditText) shadowOf(dialog).getView()).setText(folder.newFile() + "/board.png");
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(activity.getString(R.string.save_photo_unsuccessfully), ShadowToast.getTextOfLatestToast());

		dialog = saveDialog();
		File file = new File(folder.getRoot(), "cancelled.png");
		((EditText) shadowOf(dialog).getView()).setText(file.getPath());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(file.exists());
	}

	@Test
	public void shareSendsTheSavedImageThroughAChooser() {
		File file = new File("/sdcard/share.png");
		// Deleting first means a length above zero proves that this share wrote the file.
		file.delete();
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(file.length() > 0);
	}

	@Test
	public void shareThatCannotSaveToasts() {
		File file = new File("/sdcard/share.png");
		file.delete();
		// A directory at the share path makes writing the PNG fail.
		assertTrue(file.mkdirs());
		try {
			shadowOf(activity).clickMenuItem(R.id.menu_share);
			assertEquals(activity.getString(R.string.no_way_to_share_file), ShadowToast.getTextOfLatestToast());
		} finally {
			// The directory is empty, so delete removes it and later tests can write there again.
			file.delete();
		}
	}

	@Test
	public void feedbackAndRecommendOpenTheSdks() {
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		// The SDK classes log each call under their tag, which is how the test sees that a menu
		// item reached them.
		assertTrue(logs("MobclickAgent").contains("openFeedbackActivity"));
		shadowOf(activity).clickMenuItem(R.id.menu_recommend);
		assertTrue(logs("AppOffersManager").contains("showAppOffers"));
	}

	@Test
	public void backAsksBeforeExiting() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.whether_exit), shadowOf(dialog).getMessage());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A negative answer keeps the activity open, and only the neutral button finishes it.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}
}
