package com.ei.ar;

import android.graphics.Canvas;

/**
 * Display of a {@link com.ei.location.bo.POI} on the AR surface: its size, its current position and the
 * position it moves to, reached progressively over the next redraws.
 */
public abstract class POIGUI {

	/** size of the display, in pixels */
	public int width = 0;
	public int height = 0;

	/** position where the display is drawn */
	public int currentX = 0;
	public int currentY = 0;

	/** position the display moves to */
	public int targetX = 0;
	public int targetY = 0;

	/** number of redraws left to reach the target position */
	public int nextNumberOfRedraw = 1;

	/** whether the display may be turned to give the 3D effect */
	public boolean canRotate = true;

	/** whether the display was out of the screen at the last redraw */
	public boolean wasHidden = true;

	/**
	 * Updates the content and the size of the display for the current distance of the POI
	 */
	public abstract void updateLayoutForDistance();

	/**
	 * Draws the display at the given position
	 */
	public abstract void doDraw(Canvas canvas, float x, float y);

	/**
	 * Draws the display at its current position
	 */
	public void doDraw(Canvas canvas) {
		doDraw(canvas, currentX, currentY);
	}

	/**
	 * Moves the current position a step towards the target position: the remaining distance divided
	 * by the number of redraws left.
	 */
	public void updateDraw() {
		int redraws = Math.max(nextNumberOfRedraw, 1);
		currentX += step(targetX - currentX, redraws);
		currentY += step(targetY - currentY, redraws);
	}

	private static int step(int distance, int redraws) {
		int step = distance / redraws;
		if (step == 0 && distance != 0) {
			step = distance > 0 ? 1 : -1;
		}
		return step;
	}
}
