/*
 * Checks the Back key in the web page activity. The game activity is built first, so
 * AEEView.screenView exists. An AEEWebViewActivity is then opened with a url extra, and focus is
 * moved to another view beside the game view. A first Back with history calls goBack and leaves
 * the focus alone. A second Back with no history consumes the key without calling goBack and
 * focuses the game view.
 */
package com.zm.aee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zm.ppldj.NewpplActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page's Back key: history first, then the focus returns to the game's AEEView. */
@RunWith(RobolectricTestRunner.class)
public class AEEWebViewTest {

	@Test
	public void backWalksHistoryThenFocusesTheGameView() {
		Robolectric.buildActivity(NewpplActivity.class).setup();
		AEEView game = AEEView.screenView;
		Intent open = new Intent().putExtra("url", "http://127.0.0.1/");
		AEEWebViewActivity page = Robolectric.buildActivity(AEEWebViewActivity.class, open).setup().get();
		// The AEEWebView is the first child of the activity's content frame.
		AEEWebView web = (AEEWebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		View other = new View(game.getContext());
		other.setFocusable(true);
		((ViewGroup) game.getParent()).addView(other);
		// Focus is moved away first, so the final assertion shows that Back moved it back to the
		// game view.
		other.requestFocus();
		assertFalse(game.isFocused());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

		// The shadow reports history, so Back must go back in the page and return true.
		shadowOf(web).setCanGoBack(true);
		assertTrue(web.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(game.isFocused());

		shadowOf(web).setCanGoBack(false);
		assertTrue(web.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		// The count stays at 1 because with no history goBack is not called again.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(game.isFocused());
	}
}
