/*
 * Provides a translucent SurfaceView for an AR overlay. An inner thread repeatedly clears the
 * surface and paints the radar, then either the POI labels or an arrow toward the locked POI, then
 * a strip of four buttons on the left. Meanwhile the UI thread turns touches into button clicks,
 * POI clicks, POI locks and radar taps on the AR object. The two sides share the thread's layout
 * fields, isDisplayingArrow (set while drawing, read to pick the hit-test mode) and the
 * highlighted button type. The thread starts in surfaceCreated, is stopped and joined in
 * surfaceDestroyed or onPause, and must be replaced through onResume before it can run again.
 */
package com.ei.ar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ei.ar.ARListener.ARButtonType;
import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;
import com.ei.tools.DrawableTools;
import com.ei.utils.GeometryUtils;
import com.ei.utils.Log;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class SurfacePOI extends SurfaceView implements SurfaceHolder.Callback
{
    private int                       x                    = 0;
    private int                       y                    = 0;
    /**
     * Touch position at ACTION_DOWN; a gesture counts as a tap or long press only while it stays
     * within gap of this point on both axes.
     */
    private int                       startX               = 0;
    private int                       startY               = 0;
    private POIThread                 thread;
    /**
     * Tap tolerance of 50 density-independent pixels, e.g. 100 px at density 2.
     */
    private final int                 gap;
    private final AR                  ar;
    private ArrayList<? extends POI>  pois;
    private ArrayList<? extends POI>  reversePois;
    /**
     * Milliseconds a touch must last before it counts as a long press.
     */
    private final int                 longClickTime        = 750;
    /**
     * Written by the drawing thread each frame and read by onTouchEvent to choose arrow-mode or
     * label-mode hit tests.
     */
    private boolean                   isDisplayingArrow    = false;
    /**
     * Set once a long press has been acted on, so one gesture fires at most one long action
     * whether it comes from ACTION_MOVE or ACTION_UP; reset on each ACTION_DOWN.
     */
    private boolean                   longClickHandled     = false;

    public SurfacePOI(EIARFragment ARActivity, AR ar)
    {
        super(ARActivity.getEIActivity());
        this.ar = ar;
        this.gap = (int) (ar.density * 50);
        SurfaceHolder holder = getHolder();
        // Translucent format lets the transparent pixels left by the clear in doDraw show whatever
        // lies beneath the surface.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        // Only created here; surfaceCreated starts it.
        thread = new POIThread(holder, ARActivity);
        setFocusable(true);
    }

    /**
     * In arrow mode, only the buttons, the radar and the focused POI's box beside the arrow
     * respond; any other tap is consumed with no action.
     */
    private boolean handleArrowEvent(final int x, final int y)
    {
        if (handleIconsEvent(x, y)) { return true; }
        // The box has the focused displayer's size and sits at the same xFocusedPOI/yFocusedPOI
        // where doDrawArrow draws it.
        if (x > thread.xFocusedPOI && x < thread.xFocusedPOI + ar.focusedPOI.displayer.width)
        {
            if (y > thread.yFocusedPOI && y < thread.yFocusedPOI + ar.focusedPOI.displayer.height)
            {
                ar.listener.poiWasClicked(ar.focusedPOI);
            }
        }
        return true;
    }

    /**
     * Hit-tests the left strip (two icon widths wide) by quarters of the AR height, then the radar
     * at the top right. For example, with height 800, y = 450 lies between 400 and 600 and maps to
     * LOCK. Returns false only when neither area is hit.
     */
    private boolean handleIconsEvent(final int x, final int y)
    {
        if (x < thread.iconSize * 2)
        {
            if (y < thread.backIconBottom)
            {
                ar.listener.arButtonClicked(ARButtonType.BACK);
                return true;
            }
            else if (y < thread.unlockIconBottom)
            {
                ar.listener.arButtonClicked(ARButtonType.UNLOCK);
                return true;
            }
            else if (y < thread.lockIconBottom)
            {
                ar.listener.arButtonClicked(ARButtonType.LOCK);
                return true;
            }
            else
            {
                ar.listener.arButtonClicked(ARButtonType.SETTINGS);
            }
            return true;
        }
        else if (x > ar.width - ar.radar.radarWidth && y < ar.radar.radarHeight)
        {
            ar.doRadar();
            return true;
        }
        return false;
    }

    private boolean handleLongArrowEvent(final int x, final int y)
    {
        return handleArrowEvent(x, y);
    }

    private boolean handleLongMotionEvent(final int x, final int y)
    {
        if (handleIconsEvent(x, y)) { return true; }
        handlePOIs(x, y, true);
        return true;
    }

    /**
     * Goes through the list from POIUtils.getReversePOIsInstance() and acts only on the first
     * displayable POI whose displayer rectangle contains the point, edges included, so overlapping
     * labels give a single hit. Returns whether any POI was hit.
     */
    private boolean handlePOIs(final int x, final int y, boolean isLongTerm)
    {
        reversePois = POIUtils.getReversePOIsInstance();
        for (POI poi : reversePois)
        {
            if (poi.isDisplayable)
            {
                final POIGUI displayer = poi.displayer;
                if (x >= displayer.currentX && x <= (displayer.currentX + displayer.width) && y >= displayer.currentY
                        && y <= (displayer.currentY + displayer.height))
                {
                    if (isLongTerm)
                    {
                        // A long press locks a POI and vibrates only once per gesture.
                        if (!longClickHandled)
                        {
                            longClickHandled = true;
                            ar.lockPoi(poi);
                            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        }
                    }
                    else
                    {
                        ar.listener.poiWasClicked(poi);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleStandardMotionEvent(final int x, final int y)
    {
        if (handleIconsEvent(x, y)) { return true; }
        reversePois = POIUtils.getReversePOIsInstance();
        handlePOIs(x, y, false);
        return true;
    }

    public POIThread getThread()
    {
        return thread;
    }

    /**
     * Stops the drawing loop and waits for the thread to exit, joining again if this thread is
     * interrupted, so no frame is drawn after this returns.
     */
    public void onPause()
    {
        boolean retry = true;
        thread.setRunning(false);
        while (retry)
        {
            try
            {
                thread.join();
                retry = false;
            }
            catch (InterruptedException e)
            {
                Log.e("Unable to pause AR in thread");
            }
        }
    }

    /**
     * A Thread that has finished cannot be started again, so a new one is built here for
     * surfaceCreated to start; the old one should already be stopped by onPause or
     * surfaceDestroyed.
     */
    public void onResume(EIARFragment ARActivity)
    {
        thread = new POIThread(getHolder(), ARActivity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Records the origin, clears the long-press flag and highlights the button under the
        // finger, using the same quarter bands as handleIconsEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            startX = (int) event.getX();
            startY = (int) event.getY();
            longClickHandled = false;
            if (startX < thread.iconSize * 2)
            {
                if (startY < thread.backIconBottom)
                {
                    thread.setFocusButtonType(ARButtonType.BACK);
                }
                else if (startY < thread.unlockIconBottom)
                {
                    thread.setFocusButtonType(ARButtonType.UNLOCK);
                }
                else if (startY < thread.lockIconBottom)
                {
                    thread.setFocusButtonType(ARButtonType.LOCK);
                }
                else
                {
                    thread.setFocusButtonType(ARButtonType.SETTINGS);
                }
            }
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // Every release clears the button highlight, even when the finger has moved away.
            thread.setFocusButtonType(ARButtonType.NONE);
            x = (int) event.getX();
            y = (int) event.getY();
            // Releases that drifted gap pixels or more on either axis do nothing, and so do long
            // releases whose long press already fired during ACTION_MOVE.
            if (Math.abs(x - startX) < gap && Math.abs(y - startY) < gap)
            {
                // Duration is event time minus down time: 500 ms counts as a tap, 900 ms as a long
                // press.
                if ((event.getEventTime() - event.getDownTime()) < longClickTime)
                {
                    if (isDisplayingArrow)
                    {
                        return handleArrowEvent(x, y);
                    }
                    return handleStandardMotionEvent(x, y);
                }
                else if (!longClickHandled)
                {
                    if (isDisplayingArrow)
                    {
                        return handleLongArrowEvent(x, y);
                    }
                    return handleLongMotionEvent(x, y);
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            x = (int) event.getX();
            y = (int) event.getY();
            if (Math.abs(x - startX) < gap && Math.abs(y - startY) < gap)
            {
                // Fires the long press while the finger is still down, once 750 ms pass without
                // leaving the gap box; the flag then stops ACTION_UP from firing it again.
                if (!longClickHandled && (event.getEventTime() - event.getDownTime()) > longClickTime)
                {
                    if (isDisplayingArrow)
                    {
                        handleLongArrowEvent(x, y);
                    }
                    else
                    {
                        handleLongMotionEvent(x, y);
                    }
                    // Set here as well, because icon and radar hits in the long handlers do not
                    // set the flag themselves.
                    longClickHandled = true;
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    /**
     * Starting here gives the loop a surface to lock; Thread.start throws if called twice on one
     * thread, which is why onResume builds a new POIThread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        thread.setRunning(true);
        thread.start();
    }

    /**
     * The surface must not be drawn on after this returns, so the loop is stopped and joined
     * first.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        boolean retry = true;
        thread.setRunning(false);
        while (retry)
        {
            try
            {
                thread.join();
                retry = false;
            }
            catch (InterruptedException e)
            {
                Log.e("Unable to pause AR in surface");
            }
        }
    }

    /**
     * Swaps in a copy instead of changing the list in place, so a frame already iterating the old
     * list in doDrawPOIs keeps that list.
     */
    public void updatePOIs(ArrayList<? extends POI> pois)
    {
        this.pois = new ArrayList<POI>(pois);
    }

    /**
     * Thread that draws the POIs
     */
    public class POIThread extends Thread
    {
        private final Paint                   buttonPaint          = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint                   focusedButtonPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint                   iconPaint            = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        private final Rect focusedButtonRect = new Rect();

        /**
         * Frame counting: fps counts frames in the current window of just over a second,
         * currentFps keeps the last window's count, and averageFps adds up every window's count.
         */
        private long                          time                 = 0;
        private long                          fpsTime              = 0;
        private int                           fps                  = 0;
        private int                           currentFps           = 0;
        private int                           averageFps           = 0;
        /**
         * Five windows in a row below 18 frames lead to a single onLowFPS call.
         */
        private final int                     criticalFPSThreshold = 18;
        private final int                     numberOfCriticalFPSThreshold = 5;
        private int                           numberOfCriticalFPS  = 0;
        private boolean                       arWarned             = false;
        /**
         * Button to highlight; onTouchEvent writes it on the UI thread and each frame reads it,
         * hence the synchronized accessors.
         */
        private ARButtonType focusButtonType = ARButtonType.NONE;
        /** Flag to control the thread loop */
        private boolean                       mRun                 = false;
        /** Thread's surface holder */
        private final SurfaceHolder           mSurfaceHolder;

        /** Button icons */
        private final Bitmap                  lockIcon;
        private final Bitmap                  unlockIcon;
        private final Bitmap                  settingsIcon;
        private final Bitmap                  backIcon;
        /**
         * iconSize (the lock icon's width) sets the strip width to 2 × iconSize; the three bottoms
         * split ar.height into quarters, e.g. 800 gives 200, 400 and 600.
         */
        private final int                     iconSize;
        private final int                     backIconBottom;
        private final int                     unlockIconBottom;
        private final int                     lockIconBottom;
        private final Rect                    buttonRect;

        private final Arrow                   arrow;
        private final float                   xArrow;
        private final float                   yArrow;
        private final float                   xFocusedPOI;
        private final float                   yFocusedPOI;

        /**
         * The constructor
         * 
         * @param surfaceHolder
         *            Thread's surface holder
         * @param ARActivity
         *            Fragment providing the drawables and colors
         */
        public POIThread(SurfaceHolder surfaceHolder, EIARFragment ARActivity)
        {
            this.mSurfaceHolder = surfaceHolder;
            // lockIcon takes the unlock drawable and is drawn in the second quarter, which touch
            // handling maps to UNLOCK; unlockIcon takes the lock drawable and sits in the LOCK
            // quarter.
            lockIcon = DrawableTools.convertDrawableToBitmap(ARActivity.getUnlockIconDrawable());
            unlockIcon = DrawableTools.convertDrawableToBitmap(ARActivity.getLockIconDrawable());
            settingsIcon = DrawableTools.convertDrawableToBitmap(ARActivity.getSettingsIconDrawable());
            backIcon = DrawableTools.convertDrawableToBitmap(ARActivity.getBackIconDrawable());
            iconSize = lockIcon.getWidth();
            // Reads ar.height, ar.halfWidth, ar.density and ar.radar, so these must be set on the
            // AR object before a thread is built.
            backIconBottom = ar.height / 4;
            unlockIconBottom = ar.height / 2;
            lockIconBottom = ar.height * 3 / 4;
            buttonRect = new Rect(0, 0, iconSize * 2, ar.height);
            buttonPaint.setColor(ARActivity.getSettingsBGColor());
            focusedButtonPaint.setColor(ARActivity.getSettingsFocusedBGColor());
            arrow = new Arrow(ARActivity);
            // The arrow is centred on the screen; the focused POI is placed 5 dp right of the
            // arrow and 5 dp below the radar.
            xArrow = ar.halfWidth - arrow.halfWidth;
            yArrow = ar.halfHeight - arrow.halfHeight;
            xFocusedPOI = ar.halfWidth + arrow.halfWidth + (5 * ar.density);
            yFocusedPOI = ar.radar.radarHeight + (5 * ar.density);
            // Opens the first FPS window at construction.
            fpsTime = System.currentTimeMillis();
        }

        /**
         * Draws the selected POIs.
         * 
         * @param canvas
         *            canvas to draw the graphics on
         */
        private void doDraw(Canvas canvas)
        {
            
            // lockCanvas can return null, for instance when the surface is not ready; that frame
            // is then skipped.
            if (canvas == null)
            {
                return;
            }
            // CLEAR mode erases every pixel; drawing a transparent colour in the default mode
            // would leave the previous frame in place.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            doDrawRadar(canvas);
            // Arrow mode needs inclination below 45 (90 - inclination > 45), above false and a
            // locked POI; otherwise labels are drawn. Icons come last so they stay on top.
            if (90 - ar.inclination > 45 && !ar.above && ar.isAPoiLocked)
            {
                isDisplayingArrow = true;
                this.doDrawArrow(canvas);
            }
            else
            {
                isDisplayingArrow = false;
                if (pois != null)
                {
                    this.doDrawPOIs(canvas);
                }
            }
            doDrawIcons(canvas);

            fps++;
            time = System.currentTimeMillis();
            // A window closes after more than 1000 ms: 25 frames in it give currentFps 25 and add
            // 25 to averageFps.
            if (time - fpsTime > 1000)
            {
                averageFps += fps;
                fpsTime = time;
                currentFps = fps;
                fps = 0;
                this.watchFPS();
            }
        }

        private void doDrawArrow(Canvas canvas)
        {
            // Rotation is turned off while the label sits beside the arrow; doDrawPOIs sets
            // canRotate back to true when label mode returns.
            ar.focusedPOI.displayer.canRotate = false;
            ar.focusedPOI.displayer.doDraw(canvas, xFocusedPOI, yFocusedPOI);
            arrow.doDraw(canvas, ar.focusedPOI, xArrow, yArrow);
        }

        private void doDrawIcons(Canvas canvas)
        {
            // Strip background first, then the highlight for the pressed quarter, then the icons
            // over both.
            canvas.drawRect(buttonRect, buttonPaint);

            switch (getFocusButtonType())
            {
                case BACK:
                    GeometryUtils.setRect(focusedButtonRect, 0, 0, thread.iconSize * 2, thread.backIconBottom);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
                case UNLOCK:
                    GeometryUtils.setRect(focusedButtonRect, 0, thread.backIconBottom, thread.iconSize * 2, thread.unlockIconBottom);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
                case LOCK:
                    GeometryUtils.setRect(focusedButtonRect, 0, thread.unlockIconBottom, thread.iconSize * 2, thread.lockIconBottom);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
                case SETTINGS:
                    GeometryUtils.setRect(focusedButtonRect, 0, thread.lockIconBottom, thread.iconSize * 2, ar.height);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
                default:
                    break;
            }
            // Each icon is centred in the strip (x = iconSize / 2 in a 2 × iconSize strip) and on
            // the middle of its quarter. With height 800 and icon 64, the icons sit at y 68, 268,
            // 468 and 668.
            canvas.drawBitmap(backIcon, iconSize / 2, ar.height / 8 - iconSize / 2, iconPaint);
            canvas.drawBitmap(lockIcon, iconSize / 2, (ar.height * 3) / 8 - iconSize / 2, iconPaint);
            canvas.drawBitmap(unlockIcon, iconSize / 2, (ar.height * 5) / 8 - iconSize / 2, iconPaint);
            canvas.drawBitmap(settingsIcon, iconSize / 2, (ar.height * 7) / 8 - iconSize / 2, iconPaint);
        }

        private void doDrawPOIs(Canvas canvas)
        {
            for (POI poi : pois)
            {
                // POIs without a displayer are skipped; non-displayable ones are marked so they
                // restart from a side edge when shown again.
                if (poi.displayer == null)
                {
                    continue;
                }
                if (!poi.isDisplayable)
                {
                    poi.displayer.wasHidden = true;
                    continue;
                }
                poi.displayer.canRotate = true;
                // Half the current frame rate, but never below 5: 30 fps gives 15, 8 fps gives 5.
                poi.displayer.nextNumberOfRedraw = (currentFps / 2) > 5 ? (currentFps / 2) : 5;
                // The target is centred horizontally on the computed position and raised by a
                // quarter of the label height.
                poi.displayer.targetX = ar.computeHorizontalPosition(poi) - poi.displayer.width / 2;
                poi.displayer.targetY = ar.computeVerticalPosition(poi) - poi.displayer.height / 4;
                // A label whose current position is entirely off screen is treated as hidden.
                if (poi.displayer.currentX < -poi.displayer.width || poi.displayer.currentX > ar.width)
                {
                    poi.displayer.wasHidden = true;
                }
                else if (poi.displayer.currentY < -poi.displayer.height || poi.displayer.currentY > ar.height)
                {
                    poi.displayer.wasHidden = true;
                }
                if (poi.displayer.wasHidden)
                {
                    poi.displayer.wasHidden = false;
                    // leftOrRight 0 starts the label at x = -width + 1, with one pixel column
                    // showing at the left edge; any other value starts it at ar.width - 1, at the
                    // right edge. Y is set straight to the target.
                    if (poi.leftOrRight == 0)
                    {
                        poi.displayer.currentX = -poi.displayer.width + 1;
                        poi.displayer.currentY = poi.displayer.targetY;
                    }
                    else
                    {
                        poi.displayer.currentX = ar.width - 1;
                        poi.displayer.currentY = poi.displayer.targetY;
                    }
                }
                poi.displayer.updateDraw();
                poi.displayer.doDraw(canvas);
            }
        }

        private void watchFPS()
        {
            // Warns at most once per thread.
            if (arWarned)
                return;
            // Any window of 18 frames or more resets the streak; windows of 15, 16, 14, 17 and 12
            // fps call onLowFPS at the fifth, provided allow3DEffect is set.
            if (currentFps < criticalFPSThreshold || averageFps < criticalFPSThreshold)
            {
                numberOfCriticalFPS++;
            }
            else
            {
                numberOfCriticalFPS = 0;
            }
            if (numberOfCriticalFPS >= numberOfCriticalFPSThreshold && ar.allow3DEffect)
            {
                ar.onLowFPS();
                arWarned = true;
            }
        }
        
        public synchronized ARButtonType getFocusButtonType()
        {
            return focusButtonType;
        }

        @Override
        public void run()
        {
            Canvas c;
            // mRun is checked once per frame, so setRunning(false) ends the loop after the current
            // frame is posted.
            while (mRun)
            {
                c = null;
                try
                {
                    c = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder)
                    {
                        doDraw(c);
                    }
                }
                finally
                {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null)
                    {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
        
        public synchronized void setFocusButtonType(ARButtonType focusButtonType)
        {
            this.focusButtonType = focusButtonType;
        }
        private void doDrawRadar(Canvas canvas)
        {
            ar.radar.doDraw(canvas);
        }

        /**
         * Used to signal the thread whether it should be running or not.
         * Passing true allows the thread to run; passing false will shut it
         * down if it's already running.
         * 
         * @param run
         *            true to run, false to shut down
         */
        public void setRunning(boolean run)
        {
            mRun = run;
        }
    }
}
