/*
 * Drives the text-input screen under Robolectric. openInput builds the game activity, hands
 * showInputDialog a Bundle, and starts InputActivity from the intent that call produced. Each test
 * then reads the title and the edit box from the layout, presses a button, and checks the engine
 * log tag for the message the submit produced. The edit box is found by its position in the
 * layout: child 1 of input_layout in portrait, child 0 of edit_layout in landscape. Those tests
 * depend on that child order.
 */
package com.zm.ppldj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Text input: the engine's showInputDialog opens InputActivity, whose submit sends message 20. */
@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

	/**
	 * The Bundle keys must match the ones showInputDialog reads. getNextStartedActivity returns
	 * the intent that call started, and setup runs InputActivity through create, start and resume
	 * before it is returned.
	 */
	static InputActivity openInput(String title, String init, int type, int maxlen, int orientation) {
		NewpplActivity game = Robolectric.buildActivity(NewpplActivity.class).setup().get();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("inittext", init);
		b.putInt("type", type);
		b.putInt("maxlen", maxlen);
		b.putInt("orientation", orientation);
		game.showInputDialog(b);
		return Robolectric.buildActivity(InputActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/**
	 * Matches whole log messages exactly, so the lparam must equal the submitted text with nothing
	 * after it.
	 */
	static boolean engineGot(String msg) {
		return ShadowLog.getLogsForTag("engine").stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test
	public void portraitShowsTitleAndTextAndOkSendsTheText() {
		InputActivity input = openInput("昵称", "abc", 0, 32, Configuration.ORIENTATION_PORTRAIT);
		assertEquals("昵称", ((TextView) input.findViewById(R.id.myTextView)).getText().toString());
		EditText edit = (EditText) ((LinearLayout) input.findViewById(R.id.input_layout)).getChildAt(1);
		assertEquals("abc", edit.getText().toString());
		edit.setText("hello");
		input.findViewById(R.id.myButtonOK).performClick();
		assertTrue(engineGot("message type=20 wparam=1 lparam=hello"));
		assertTrue(input.isFinishing());
	}

	@Test
	public void passwordHidesTextKeepsMaxlenLessOneAndCancelSendsNothing() {
		// Type 2 with maxlen 4 and inittext abcdef leaves abc in the box, three characters, so the
		// kept length is maxlen minus one. The empty title is replaced by a default prompt.
		InputActivity input = openInput("", "abcdef", 2, 4, Configuration.ORIENTATION_PORTRAIT);
		assertEquals("请输入", ((TextView) input.findViewById(R.id.myTextView)).getText().toString());
		EditText edit = (EditText) ((LinearLayout) input.findViewById(R.id.input_layout)).getChildAt(1);
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("abc", edit.getText().toString());
		input.findViewById(R.id.myButtonCancel).performClick();
		assertTrue(input.isFinishing());
		// Checks by prefix, so any type-20 message, whatever its wparam or lparam, fails the test.
		assertFalse(ShadowLog.getLogsForTag("engine").stream().anyMatch(l -> l.msg.startsWith("message type=20")));
	}

	@Test
	public void landscapeFinishButtonSendsTheText() {
		InputActivity input = openInput("t", "x", 0, 32, Configuration.ORIENTATION_LANDSCAPE);
		// In landscape the edit box is child 0 of edit_layout and the submit button is
		// mybuttonFinish, not the portrait OK button.
		EditText edit = (EditText) ((LinearLayout) input.findViewById(R.id.edit_layout)).getChildAt(0);
		assertEquals("x", edit.getText().toString());
		edit.setText("world");
		input.findViewById(R.id.mybuttonFinish).performClick();
		assertTrue(engineGot("message type=20 wparam=1 lparam=world"));
		assertTrue(input.isFinishing());
	}
}
