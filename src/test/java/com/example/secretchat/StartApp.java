/*
 * Runs as one Robolectric test whose steps must stay in order: the stub server and its property
 * come first so the app's first requests reach it, the launcher activity is found through the
 * package manager rather than named, and the window is drawn only after setup() has laid it out.
 */
package com.example.secretchat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.SecretChatServer;

/**
 * Starts the app as the launcher does: the server replacement on this machine, then the
 * manifest's MAIN/LAUNCHER activity, created and resumed; what it shows is written to
 * target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SecretChatServer server = new SecretChatServer().start(0);
		// Set before any activity starts, so requests made during launch go to the stub server.
		System.setProperty("secretchat.server", server.getBaseUrl());
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Resolving the MAIN/LAUNCHER intent reads the manifest, so the test follows whichever
			// activity it declares.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
			main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
			// setup() drives create, start and resume and makes the window visible, so the decor
			// view has a size to draw.
			Activity activity = Robolectric.buildActivity(type, main).setup().get();

			View root = activity.getWindow().getDecorView();
			// GraphicsMode NATIVE makes this drawing produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			// Creates the target directory if missing so the stream can open.
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println(launcher.activityInfo.name + " shown in " + png.getAbsolutePath());
		} finally {
			// Stopped in finally, so a failed launch or draw still frees the server.
			server.stop();
		}
	}
}
