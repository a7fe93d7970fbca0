package com.netease.riseofdinos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command, not a test: launches the game under Robolectric (with the login server stand-in on
 * 127.0.0.1) and prints what the engine stand-in receives. Its name matches none of Surefire's default
 * includes, so only an explicit run starts it: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		DinoLauncher.launch();
		AdvanceDino.onApplicationDidFinishLaunching();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (String call : DinoLauncher.engineCalls()) {
			System.out.println("engine <- " + call);
		}
	}
}
