/*
 * Calls the dialog and toast helpers on a fresh NewpplActivity, as the engine would, and inspects
 * what ShadowDialog records. In the wait dialog test, a second call replaces the first dialog, a
 * "percent=N" first argument sets the progress bar, and hideCustomWaitDialog closes it. The pay
 * dialog test finds views by resource name, clicks confirm and cancel, and dismisses the dialog
 * through the static helper. The toast test shows AEEToast reusing one toast for the same context
 * and cancelling it when another context asks.
 */
package com.zm.ppldj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.aee.AEEPayDialogHelper;
import com.zm.aee.AEEToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wait dialog, the pay dialog and toasts, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * setup() runs create, start and resume, so the activity can show dialogs.
	 */
	static NewpplActivity game() {
		return Robolectric.buildActivity(NewpplActivity.class).setup().get();
	}

	@Test
	public void waitDialogShowsTextFollowsPercentAndHides() {
		NewpplActivity game = game();
		game.showCustomWaitDialog("", "first");
		Dialog first = ShadowDialog.getLatestDialog();
		// A second call opens a new dialog, and the first is no longer showing.
		game.showCustomWaitDialog("", "加载中");
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof CustomProgressDialog);
		assertFalse(first.isShowing());
		TextView text = dlg.findViewById(R.id.dlgMsgTextView);
		assertEquals("加载中", text.getText().toString());

		// "percent=40" sets the same dialog's progress bar to 40 and its text to "40%"; the dialog
		// stays open.
		game.showCustomWaitDialog("percent=40", "40%");
		assertEquals(40, ((ProgressBar) dlg.findViewById(R.id.progressBar)).getProgress());
		assertEquals("40%", text.getText().toString());
		assertTrue(dlg.isShowing());

		game.hideCustomWaitDialog();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void payDialogShowsTipRunsListenersAndDismisses() {
		NewpplActivity game = game();
		// Index 0 counts confirm clicks and index 1 counts cancel clicks; an array lets the
		// lambdas update them.
		int[] clicks = new int[2];
		AEEPayDialogHelper.showDialog(game, v -> clicks[0]++, v -> clicks[1]++, "支付2元");
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		String pkg = game.getPackageName();
		// The pay dialog's views are looked up by resource name at runtime, through getIdentifier.
		assertEquals("支付2元", ((TextView) dlg.findViewById(game.getResources().getIdentifier("aee_paydialog_tip", "id", pkg))).getText().toString());
		dlg.findViewById(game.getResources().getIdentifier("aee_paydialog_btn_on", "id", pkg)).performClick();
		dlg.findViewById(game.getResources().getIdentifier("aee_paydialog_btn_cancel", "id", pkg)).performClick();
		assertEquals(1, clicks[0]);
		assertEquals(1, clicks[1]);
		AEEPayDialogHelper.dismissDialog();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void toastIsReusedForOneContext() {
		NewpplActivity game = game();
		Toast t = AEEToast.getToast(game, "a", Toast.LENGTH_SHORT);
		// The same context gets the same toast back, now with the LONG duration.
		assertSame(t, AEEToast.getToast(game, "b", Toast.LENGTH_LONG));
		assertEquals(Toast.LENGTH_LONG, t.getDuration());
		// Another context gets a new toast, and the old one is cancelled.
		assertNotSame(t, AEEToast.getToast(RuntimeEnvironment.getApplication(), "c", Toast.LENGTH_SHORT));
		assertTrue(shadowOf(t).isCancelled());
	}
}
