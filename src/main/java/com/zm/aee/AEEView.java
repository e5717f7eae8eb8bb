/*
 * Provides one shared view that builds an AEEMotionEvent for each touch and passes every key press
 * and release to the engine. All input is consumed, so none falls through to default handling.
 */
package com.zm.aee;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game screen's full-window view: the engine draws behind it, and its touches and keys go to
 * the engine through AEEJNIBridge.
 */
public class AEEView extends View {
	public static AEEView screenView = null;

	public static AEEView getInstance(Context context)
	{
		// Only the first context is used; later calls return the view built with it, even when
		// given another context.
		if(screenView == null)
			screenView = new AEEView(context);
		return screenView;
	}

	public AEEView(Context context)
	{
		super(context);
		// The view must hold focus, or key events never reach onKeyDown and onKeyUp.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		AEEMotionEvent ev = new AEEMotionEvent();
		// The masked action carries no pointer index, so every pointer is sent. Index i in the id,
		// x, y and p arrays describes the same pointer.
		ev.action = event.getActionMasked();
		ev.count = event.getPointerCount();
		ev.id = new int[ev.count];
		ev.x = new float[ev.count];
		ev.y = new float[ev.count];
		ev.p = new float[ev.count];
		for(int i = 0; i < ev.count; i++)
		{
			ev.id[i] = event.getPointerId(i);
			ev.x[i] = event.getX(i);
			ev.y[i] = event.getY(i);
			ev.p[i] = event.getPressure(i);
		}
		AEEJNIBridge.sendTouch(ev);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AEEJNIBridge.sendKey(event.getAction(), keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		AEEJNIBridge.sendKey(event.getAction(), keyCode);
		return true;
	}
}
