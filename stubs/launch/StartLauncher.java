package com.news.app.launch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.news.app.ui.Start;
import com.news.app.ui.main.Main;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The program's start, not a test (surefire's default includes leave it out): launches Start under
 * Robolectric against the stub server, lets the splash finish, opens the Main it starts and prints
 * the texts Main shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartLauncher {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(Start.class).setup();
		Intent main = null;
		for (int i = 0; i < 150 && main == null; i++) {
			run(1);
			main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("Start did not open Main", main);
		View root = Robolectric.buildActivity(Main.class, main).setup().get().getWindow().getDecorView();
		run(30);
		print(root);
	}

	/** Lets worker threads run and the main looper's clock move on, rounds times. */
	private static void run(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
