/*
 * Draws a touch-press feedback: a translucent grey disc grows at the press point, then a white
 * ring is swept around it, then both fade out. beginPress fixes the timeline and centre. draw
 * reads the wall clock on each call to work out the current phase, so it must be called repeatedly
 * for the effect to progress. start, startReversed and dismiss set the mode and may run a 2-second
 * ValueAnimator that calls the caller's onComplete on every frame. Under battery saver, start
 * skips the effect and runs the callbacks immediately.
 */
package com.evdarix.lib.pdfreader.ui.articles.press;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.runtime.DisplayUtils;

public class PressIndicator
{
  /* *********************************************************************************************
   * Variables
   */
  private final @NonNull  Paint fillPaint;
  private final @NonNull  Paint strokePaint;
  private final @NonNull  RectF arcBounds;

  /**
   * Full disc radius in pixels: 80 dp, e.g. density 2 gives 160.
   */
  private final int radius;

  /**
   * Integer bounds that enclose arcBounds. updateBounds rounds them outward.
   */
  private final @NonNull  Rect    dirtyRect;

  private boolean active;
  /**
   * Reversed mode: the ring sweep and the hold phase are skipped, and the disc shrinks instead of
   * growing while it fades.
   */
  private boolean instant = false;
  /**
   * Timeline set by beginPress: startTime to growEnd (grow), growEnd to holdEnd (ring sweep),
   * holdEnd to fadeEnd (fade).
   */
  private long    startTime;
  private long    holdEnd;
  private long    growEnd;
  private long    fadeEnd;
  private float   centerX;
  private float   centerY;

  private @Nullable ValueAnimator animator         = null;
  private @Nullable Runnable       onCompleteAction = null;
  /**
   * Run at most once, posted when the fade phase is first reached, and then cleared.
   */
  private @Nullable Runnable       onFadeAction     = null;

  private @NonNull  Handler        handler          = new Handler(Looper.getMainLooper());

  /* *********************************************************************************************
   * Constructor
   */
  public PressIndicator()
  {
    this.radius = Math.round(DisplayUtils.getDisplayMetrics().density * 80);
    final int width = Math.round(8 * DisplayUtils.getDisplayMetrics().density);
    this.arcBounds = new RectF();
    this.dirtyRect = new Rect();
    this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.fillPaint.setDither(true);
    this.fillPaint.setStyle(Paint.Style.FILL);
    this.fillPaint.setColor(0xFF646363);
    this.fillPaint.setAlpha(130);
    this.fillPaint.setStrokeWidth(width);

    this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.strokePaint.setDither(true);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeCap(Paint.Cap.BUTT);
    this.strokePaint.setStrokeJoin(Paint.Join.BEVEL);
    this.strokePaint.setColor(0xFFFFFFFF);
    this.strokePaint.setStrokeWidth(width);

  }

  /* *********************************************************************************************
   * Getter / Setter
   */
  public boolean isActive()
  {
    return this.active;
  }

  /* *********************************************************************************************
   * Public methods
   */
  private void cancelAnimator()
  {
    // Runs any pending completion callback once more before dropping the animator. Listeners are
    // removed before cancel so onAnimationCancel does not fire here and run the callback a second
    // time.
    if (this.animator != null)
    {
      if (this.onCompleteAction != null)
      {
        this.onCompleteAction.run();
      }
      this.onCompleteAction = null;

      final ValueAnimator animator = this.animator;
      this.animator = null;
      animator.removeAllListeners();
      animator.removeAllUpdateListeners();
      animator.cancel();
    }
  }

  public void start(@NonNull Context context, @Nullable Runnable onComplete, @Nullable Runnable onFade)
  {
    if ((onComplete != null) || (onFade != null))
    {
      final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // In power-save mode the callbacks run right away and no animation starts; active keeps its
      // previous value.
      if ((powerManager != null) && (powerManager.isPowerSaveMode()))
      {
        if (onFade != null)
        {
          onFade.run();
        }
        if (onComplete != null)
        {
          onComplete.run();
        }
        return;
      }
    }
    this.startAnimation(true, false, onComplete, onFade);
  }

  public void startReversed(@NonNull Context context, @Nullable Runnable onComplete)
  {
    if (onComplete != null)
    {
      final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      if ((powerManager != null) && (powerManager.isPowerSaveMode()))
      {
        onComplete.run();
      }
    }
    this.startAnimation(true, true, onComplete, null);
  }

  public void dismiss()
  {
    this.startAnimation(false, false, null, null);
  }

  /**
   * The previous animator is cancelled before the new callbacks are stored, so its pending
   * onComplete runs first. With no onComplete, no animator is created and only the flags change.
   */
  private void startAnimation(boolean active, boolean instant, final @Nullable Runnable onComplete, final @Nullable Runnable onFade)
  {
    this.active = active;
    this.instant = instant;
    cancelAnimator();

    final ValueAnimator animator;
    this.onCompleteAction = onComplete;
    this.onFadeAction = onFade;
    if (onComplete != null)
    {
      animator = ValueAnimator.ofFloat(0, 1).clone();
      animator.setDuration(2000);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
      {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
          // Runs on every animation frame for 2000 ms. Once draw or dismiss has cleared active,
          // the animator is torn down early.
          onComplete.run();
          if (!isActive())
          {
            PressIndicator.this.cancelAnimator();
          }
        }
      });
      animator.addListener(new Animator.AnimatorListener()
      {
        @Override
        public void onAnimationEnd(Animator animation)
        {
          // Only the animator still current may clear itself. A stale one ending must not cancel
          // its replacement.
          if (animation == PressIndicator.this.animator)
          {
            PressIndicator.this.cancelAnimator();
          }
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
          onComplete.run();
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
      });
    }
    else
    {
      animator = null;
    }

    if (this.active)
    {
      this.fillPaint.setAlpha(130);
      this.strokePaint.setAlpha(255);
    }

    // Assigned before start() so the end listener's identity check matches this animator.
    this.animator = animator;
    if (animator != null)
    {
      animator.start();
    }
  }

  public void draw(@NonNull Canvas canvas)
  {
    if (isActive())
    {
      final double currentTime = System.currentTimeMillis();
      // easeOut makes the growth fast at first. Halfway through the 200 ms grow phase, 0.5 becomes
      // 0.75 of the radius.
      final float growDone = easeOut(
          (float) Math.min(1, Math.max(0, (currentTime - startTime) / (growEnd - startTime)))
      );
      final float arcDone = (float) Math.min(1, Math.max(0, (currentTime - growEnd) / (holdEnd - growEnd)));
      final float fadeOutDone = (float) Math.min(1, Math.max(0, (currentTime - holdEnd) / (fadeEnd - holdEnd)));

      // Once grown, fadeOutDone enlarges the disc, or shrinks it in instant mode. At the middle of
      // the fade, radius 160 gives 240, or 80 when instant.
      final int circleRadius = Math.round(radius * (growDone + (instant ? -fadeOutDone : fadeOutDone)));

      updateBounds(circleRadius);
      if (growDone < 1)
      {
        this.strokePaint.setAlpha(255);
        this.fillPaint.setAlpha(130);
      }
      else if ((arcDone < 1) && (!instant))
      {
        this.strokePaint.setAlpha(255);
        this.fillPaint.setAlpha(130);
      }
      else if (fadeOutDone < 1)
      {
        if (this.onFadeAction != null)
        {
          final Runnable fadeAction = this.onFadeAction;
          this.onFadeAction = null;
          // Posted on the main looper 50 ms later. The field is cleared first so later frames do
          // not post it again.
          this.handler.postDelayed(fadeAction, 50);
        }
        // Alpha falls linearly with the fade. At fadeOutDone 0.5 the stroke is 128 and the fill
        // 65.
        this.strokePaint.setAlpha(Math.round((255 - fadeOutDone * 255)));
        this.fillPaint.setAlpha(Math.round((130 - fadeOutDone * 130)));
      }
      else
      {
        // After fadeEnd the indicator switches itself off, which also stops the update listener on
        // its next frame.
        this.active = false;
      }

      canvas.drawCircle(this.centerX, this.centerY, circleRadius, this.fillPaint);
      if ((arcDone > 0) && (!instant))
      {
        // Starts at 270 degrees, the top of the circle, and sweeps clockwise in proportion to hold
        // progress.
        canvas.drawArc(this.arcBounds, 270, arcDone * 360, false, this.strokePaint);
      }
    }
  }

  private void updateBounds(final int circleRadius)
  {
    // The ring sits inside the disc at 82% of its radius, e.g. 160 gives 131.
    final int arcRadius = Math.round(circleRadius * 0.82f);
    final float left = this.centerX - arcRadius;
    final float top = this.centerY - arcRadius;
    this.arcBounds.set(
        left,
        top,
        left + arcRadius * 2,
        top + arcRadius * 2
    );
    this.arcBounds.roundOut(this.dirtyRect);
  }

  public void touchDown(@NonNull MotionEvent ev)
  {
    beginPress(ev.getX(), ev.getY());
  }

  public void beginPress(float x, float y)
  {
    this.startTime = System.currentTimeMillis();
    this.growEnd = this.startTime + 200;
    // In instant mode the hold phase has zero length, so the fade starts right after the 200 ms
    // grow.
    if (this.instant)
    {
      this.holdEnd = this.growEnd;
    }
    else
    {
      this.holdEnd = this.growEnd + 500;
    }
    this.fadeEnd = this.holdEnd + 300;
    this.centerX = x;
    this.centerY = y;

    updateBounds(this.radius);
  }

  private static float easeOut(float t)
  {
    return t * (2 - t);
  }
}
