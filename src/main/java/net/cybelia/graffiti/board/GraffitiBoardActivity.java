/*
 * Hosts a drawing canvas with two buttons: one clears the canvas, the other opens a chain of
 * dialogs that set pen color, pen size, background, or toggle eraser mode. A background can be a
 * plain color, an image picked from the device, or a camera shot. The last two return
 * asynchronously through onActivityResult, which hands the bitmap to the view. The options menu
 * saves or shares the drawing, or opens feedback and offers screens. The eraser field is the only
 * state shared between dialogs; it picks which option list appears and what is passed to the view.
 */
package net.cybelia.graffiti.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.cybelia.graffiti.board.view.TabletView;
import net.youmi.android.appoffers.AppOffersManager;

/**
 * Graffiti board of android
 */
public class GraffitiBoardActivity extends Activity implements View.OnClickListener {

	private TabletView tabletView;
	private Button btn_operation, btn_repaint;
	/**
	 * Starts true, so the first toggle passes true to the view and the options dialog first shows
	 * operation_options1; each toggle flips it.
	 */
	private boolean eraser = true;
	/**
	 * Request codes let onActivityResult tell a gallery pick from a camera capture; any other code
	 * is ignored.
	 */
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	private final static int REQUEST_CODE_TAKE_PICTURE = 3022;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics and offers setup run before the layout is inflated; the views found below must
		// exist in R.layout.main.
		MobclickAgent.onError(this);
		MobclickAgent.update(this);

		AppOffersManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET",
				false);

		setContentView(R.layout.main);

		tabletView = findViewById(R.id.tabletView);
		btn_repaint = findViewById(R.id.btn_repaint);
		btn_operation = findViewById(R.id.btn_operation);
		btn_repaint.setOnClickListener(this);
		btn_operation.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume report is paired with the onPause report below, so the analytics session
		// follows the activity's visibility.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are dropped and the canvas keeps its current background.
		if (resultCode == RESULT_OK) {

			Bundle extras = data.getExtras();
			Bitmap photo = null;
			switch (requestCode) {

			// Both sources are handled the same way: the returned bitmap sits under the "data"
			// extra. If there are no extras, nothing changes.
			case PHOTO_PICKED_WITH_DATA: {
				if (extras != null) {
					photo = extras.getParcelable("data");
					tabletView.setBackgroudBitmap(photo);
				}

			}
				break;

			case REQUEST_CODE_TAKE_PICTURE: {
				if (extras != null) {
					photo = extras.getParcelable("data");
					tabletView.setBackgroudBitmap(photo);
				}
			}
				break;

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.board_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each handled item does its work, and then the superclass call is still made to produce
		// the return value.
		switch (item.getItemId()) {

		case R.id.menu_save:
			saveImage();
			break;
		case R.id.menu_share:
			share();
			break;
		case R.id.menu_feedback:
			MobclickAgent.openFeedbackActivity(this);
			break;
		case R.id.menu_recommend:
			AppOffersManager.showAppOffers(this);
			break;

		}
		return super.onMenuItemSelected(featureId, item);

	}

	public void showPaintColor() {

		new AlertDialog.Builder(this)
				.setTitle(R.string.select_paint_color)
				.setItems(R.array.color_options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Indices 0 to 7 map to fixed colors, with 7 being RGB 249,132,28.
								// Any other index leaves the pen color unchanged, so color_options
								// should have at most eight entries in this order.
								switch (which) {
								case 0:
									tabletView.setTextColor(Color.BLACK);
									break;
								case 1:
									tabletView.setTextColor(Color.WHITE);
									break;
								case 2:
									tabletView.setTextColor(Color.GRAY);
									break;
								case 3:
									tabletView.setTextColor(Color.RED);
									break;
								case 4:
									tabletView.setTextColor(Color.YELLOW);
									break;
								case 5:
									tabletView.setTextColor(Color.GREEN);
									break;
								case 6:
									tabletView.setTextColor(Color.BLUE);
									break;
								case 7:
									tabletView.setTextColor(Color.rgb(249, 132,
											28));
									break;
								default:
									break;
								}
							}
						}).show();

	}

	public void showPaintSize() {
		new AlertDialog.Builder(this).setTitle(R.string.select_paint_size)
				.setItems(R.array.size_options, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen row index is used directly into R.array.sizes. That array
						// needs at least as many entries as size_options, or the lookup throws.
						int[] sizeArray = getResources().getIntArray(
								R.array.sizes);
						tabletView.setTextSize(sizeArray[which]);

					}
				}).show();

	}

	public void showBackground() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_canvas_background_type)
				.setItems(R.array.background_options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Rows 0, 1 and 2 choose a solid color, a gallery image, or a
								// camera photo; other indices do nothing.
								switch (which) {

								case 0: {
									showColorBackground();
								}
									break;

								case 1: {
									showBitmapBackground();
								}
									break;

								case 2: {
									takeImageBackground();
								}
									break;

								}

							}

						}).show();

	}

	private void takeImageBackground() {
		// The crop extras ask for an aspect ratio and output size equal to the canvas screen's
		// pixel dimensions, so that a returned image fits the canvas. The result arrives in
		// onActivityResult under REQUEST_CODE_TAKE_PICTURE.
		TabletView.Screen screen = tabletView.getScreen();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX",screen.widthPixels);
		intent.putExtra("aspectY",screen.heightPixels);
		intent.putExtra("outputX",screen.widthPixels);
		intent.putExtra("outputY", screen.heightPixels);
		
		// With no camera app to handle the intent, the user gets a toast instead of a crash.
		try {
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.capture_photo_unsuccessfully,
					Toast.LENGTH_LONG).show();
		}

	}

	private void showBitmapBackground() {
		TabletView.Screen screen = tabletView.getScreen();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX",screen.widthPixels);
		intent.putExtra("aspectY",screen.heightPixels);
		intent.putExtra("outputX",screen.widthPixels);
		intent.putExtra("outputY", screen.heightPixels);
		try {
			// return-data asks the picker to put the cropped bitmap in the result extras, which is
			// where onActivityResult reads it.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.find_photo_unsuccessfully,
					Toast.LENGTH_LONG).show();
		}

	}

	private void showColorBackground() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_canvas_background_color)
				.setItems(R.array.color_options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Uses the same index-to-color table as showPaintColor, but
								// applies the choice to the canvas background instead of the pen.
								switch (which) {
								case 0:
									tabletView.setBackgroudColor(Color.BLACK);
									break;
								case 1:
									tabletView.setBackgroudColor(Color.WHITE);
									break;
								case 2:
									tabletView.setBackgroudColor(Color.GRAY);
									break;
								case 3:
									tabletView.setBackgroudColor(Color.RED);
									break;
								case 4:
									tabletView.setBackgroudColor(Color.YELLOW);
									break;
								case 5:
									tabletView.setBackgroudColor(Color.GREEN);
									break;
								case 6:
									tabletView.setBackgroudColor(Color.BLUE);
									break;
								case 7:
									tabletView.setBackgroudColor(Color.rgb(249,
											132, 28));
									break;
								default:
									break;
								}

							}

						}).show();

	}

	public void showOptions() {

		int arrayId;
		// The list depends on the current eraser state, so row 3 can carry a label that matches
		// what the toggle will do next.
		if (eraser) {
			arrayId = R.array.operation_options1;
		} else {
			arrayId = R.array.operation_options2;
		}

		new AlertDialog.Builder(this).setTitle(R.string.option)
				.setItems(arrayId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							showPaintColor();
							break;
						case 1:
							showPaintSize();
							break;
						case 2:
							showBackground();
							break;
						case 3:
							// The current value is passed to the view first and only then flipped.
							// The next time the dialog opens, it shows the other list and the
							// opposite action.
							tabletView.eraser(eraser);
							eraser = !eraser;
							break;

						}

					}

				}).show();

	}

	private void share() {

		// Every share writes to this one fixed path, overwriting the previous share file. Nothing
		// is sent if the save fails.
		String path = "/sdcard/share.png";
		boolean successful = tabletView.saveImage(path);
		if (successful) {
			File file = new File(path);

			shareFile(file);
		} else {
			Toast.makeText(this, R.string.no_way_to_share_file,
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void shareFile(File file) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_SEND);
		// The file URI goes in EXTRA_STREAM. A chooser lets the user pick the receiving app, and a
		// toast covers the case where none exists.
		Uri u = Uri.fromFile(file);
		intent.setType("image/*");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, u);
		try {
			startActivity(Intent.createChooser(intent, getText(R.string.share)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_way_to_share_file,
					Toast.LENGTH_SHORT).show();
		}

	}

	private void saveImage() {

		// The default name comes from the current time down to seconds, so saves made in different
		// seconds get different names. The user may edit the whole path before saving.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String name = df.format(new Date());
		final EditText editText = new EditText(this);
		editText.setText("/sdcard/images/" + name + ".png");
		new AlertDialog.Builder(this).setTitle(R.string.save_photo_path)
				.setView(editText)
				.setNeutralButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Whatever text is in the box when Save is pressed is used as the path,
						// and the view's boolean result picks the toast.
						boolean successful = tabletView
								.saveImage(editText.getText().toString());

						if (successful) {
							Toast.makeText(GraffitiBoardActivity.this,
									R.string.save_photo_successfully,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(GraffitiBoardActivity.this,
									R.string.save_photo_unsuccessfully,
									Toast.LENGTH_LONG).show();
						}

					}

				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				}).show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For Back, the superclass is skipped and a confirmation dialog is shown. The activity
		// closes only when OK calls finish(); Cancel just dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.whether_exit)
					.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setNegativeButton(R.string.cancel, null).show();

			return false;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClick(View v) {
		// The click is routed by comparing the view against the two button fields set in onCreate;
		// other views are ignored.
		if (v == btn_repaint) {
			tabletView.eraserAll();
		} else if (v == btn_operation) {
			showOptions();
		}

	}

}
