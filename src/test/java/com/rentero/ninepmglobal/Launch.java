/*
 * Runs the app under Robolectric with native graphics, so the screenshots hold real pixels. Each
 * tab is handled in turn: it is selected, its list is awaited and printed, and then the window is
 * laid out and drawn into a 480x800 PNG.
 */
package com.rentero.ninepmglobal;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): the API stand-in, a network fix in the city centre, then
 * MainActivity as a user sees it. It ticks the nearest club as a favourite, then prints the rows
 * of each tab and saves target/tab-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity activity = Device.startMain();
		ActionBar bar = activity.getSupportActionBar();
		// Tab 1's tag is the clubs fragment, as MainActivity sets it up.
		ListView clubs = ((ListFragment) bar.getTabAt(1).getTag()).getListView();
		// The clubs list fills only after the fix is handled; once it has a row, ticking its box
		// saves that club, which gives the favorites tab rows.
		Device.waitUntil(() -> clubs.getAdapter().getCount() > 0);
		((CheckBox) clubs.getAdapter().getView(0, null, clubs).findViewById(R.id.fav_check_box)).setChecked(true);

		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			ListFragment list = (ListFragment) bar.getTabAt(i).getTag();
			// A tab's list may still be loading, the favorites list especially, because the tick
			// has just restarted it.
			Device.waitUntil(() -> list.getListAdapter().getCount() > 0);
			System.out.println("== " + bar.getTabAt(i).getText());
			for (String row : Device.rows(list.getListAdapter())) {
				System.out.println("  " + row);
			}
			View root = activity.getWindow().getDecorView();
			// Measuring, laying out and idling for 1.5 s lets posted updates settle before the
			// window is drawn.
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				// Exact 480x800 specs make the laid-out window match the bitmap below.
				root.layout(0, 0, 480, 800);
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			// Files.write needs the target directory to exist already; the files are named tab-1
			// to tab-3.
			Files.write(Paths.get("target", "tab-" + (i + 1) + ".png"), png.toByteArray());
		}
	}
}
