package onix.ep.inspection.gst10;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import onix.ep.inspection.controls.MainMenuButton;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program under Robolectric, its host here: Robolectric creates GlobalApplication
 * from the manifest; this launches the launcher activity as a device would, opens the splash that
 * the main menu starts, lets its background task finish, resumes the main menu, then prints what
 * it shows and writes a picture of it to target/start-main-menu.png.
 * Run with: mvn -B -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// On a device the splash is up within milliseconds; here the first layout is slow, so the
		// app's background tasks are held until the screens they report to are up.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("onix.ep.inspection.gst10");
		ActivityController<? extends Activity> main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		if (next != null) {
			main.pause();
			ActivityController<? extends Activity> splash = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			for (Runnable task : held)
				new Thread(task).start();
			for (int i = 0; i < 600 && !splash.get().isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Splash finished: " + splash.get().isFinishing());
			splash.pause().stop().destroy();
			main.resume();
		}
		Activity app = main.get();
		print(app.findViewById(android.R.id.content), "");

		View root = app.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-main-menu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start-main-menu.png");
	}

	private static void print(View view, String indent) {
		if (view instanceof MainMenuButton) {
			TextView text = (TextView) view.findViewById(R.id.tvButtonText);
			System.out.println(indent + "[" + (text == null ? "" : text.getText()) + "] "
					+ (view.isEnabled() ? "enabled" : "disabled"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
