package com.zm.aee;

/**
 * Holds one touch event's action, point count and per-point arrays.
 */
class AEEMotionEvent {
	public int action;  //event
	public int count;   //point count
	public int id[];
	public float x[];
	public float y[];
	public float p[];

}
