/*
 * Adds a seller sign-in before each test to AppTestSupport's server lifecycle, and records every
 * screen built through show so that closeScreens can take each one through pause, stop and destroy
 * after the test. close ends one screen early; the static list is emptied after every test.
 */
package com.valnorix.higirl.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the goods, orders, income and life tests share: the seeded seller signed in on a fresh
 * stand-in before each test, and the screens opened through show() destroyed after it, as the
 * system does once they are closed (the order page keeps its order in a static field; the lists,
 * the main screen and the settings listen on the event bus until then).
 */
public abstract class AreaTestBase extends AppTestSupport {

	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void signInTheSeller() {
		signInSeller();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		opened.clear();
	}

	/** Builds and shows the screen, to be destroyed after the test. */
	public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	/** Destroys one of the screens opened. */
	public static void close(Activity screen) {
		// Iterates over a copy so entries can be removed from opened inside the loop; screens are
		// matched by identity, and a screen not opened through show is left alone.
		for (ActivityController<?> c : new ArrayList<>(opened))
			if (c.get() == screen) {
				c.pause().stop().destroy();
				opened.remove(c);
			}
	}

	/** The text a text view under this view shows. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
