/*
 * Robolectric's setup() takes the activity through create, start and resume and lays out its
 * window, so the decor view has a real size before it is drawn into a bitmap of that size.
 */
package net.cybelia.graffiti.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, hosted by Robolectric: creates GraffitiBoardActivity through its lifecycle as
 * the launcher does, prints the stand-ins' log lines and writes a picture of its window to
 * target/board.png.
 * Run it with: mvn test -Dtest=StartBoard
 */
@RunWith(RobolectricTestRunner.class)
public class StartBoard {

	@Test
	public void start() throws Exception {
		// Set before the activity is built, so the log lines from its lifecycle calls also reach
		// standard out.
		ShadowLog.stream = System.out;
		GraffitiBoardActivity activity = Robolectric.buildActivity(GraffitiBoardActivity.class).setup().get();
		View window = activity.getWindow().getDecorView();
		// The picture covers the whole decor view, buttons included, not just the board.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/board.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Board window written to target/board.png");
	}
}
