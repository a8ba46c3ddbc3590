/*
 * A fixed-size square button with a translucent black background and a downward arrow icon.
 * Tapping it toggles the section bar on the reader's ReaderView, if one exists. expand and
 * collapse turn the arrow to 180 or 0 degrees with a 200 ms animation. The expanded flag makes
 * repeated calls in the same direction do nothing.
 */
package com.evdarix.lib.pdfreader.ui.scrolldown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.runtime.DisplayUtils;

public class ScrollDownButton extends FrameLayout implements View.OnClickListener
{
  /* *********************************************************************************************
   * Constants
   */
  private static final @NonNull  String         TAG            = "a";

  /* *********************************************************************************************
   * Variables
   */
  private final @NonNull  PdfReader   reader;
  private final @NonNull  ImageView   arrowView;

  private final int size;

  private boolean expanded;
  private @Nullable android.animation.ValueAnimator rotationAnimator;

  public ScrollDownButton(@NonNull Context context, @NonNull PdfReader reader)
  {
    super(context);
    // 45 dp square, e.g. 135 px at density 3. The icon is padded by a fifth of that (27 px) on
    // each side.
    this.size = Math.round(45 * DisplayUtils.getDisplayMetrics().density);
    this.expanded = false;

    this.setBackgroundColor(0x77000000);

    this.reader = reader;

    this.arrowView = new ImageView(this.getContext());
    this.arrowView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), reader.getConfiguration().getArrowDownIcon(), null));
    this.arrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    this.arrowView.setLayoutParams(new ViewGroup.LayoutParams(this.size, this.size));
    final float padding = this.size / 5f;
    this.arrowView.setPadding(Math.round(padding), Math.round(padding), Math.round(padding), Math.round(padding));
    this.addView(this.arrowView);

    this.setOnClickListener(this);
  }

  /* *********************************************************************************************
   * Public methods
   */
  public void expand()
  {
    if (this.expanded)
      return;
    this.expanded = true;
    this.animateRotation(180);
  }

  @Override
  public void onClick(View v)
  {
    final @Nullable ReaderView readerView = this.reader.getReaderView();
    if (readerView != null)
    {
      readerView.toggleSectionBar();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The size is forced to the fixed square whatever the parent's measure specs allow.
    this.setMeasuredDimension(this.size, this.size);
  }

  private boolean isAnimating()
  {
    return (this.rotationAnimator != null) && (this.rotationAnimator.isRunning());
  }

  public void collapse()
  {
    if (!this.expanded)
      return;
    this.expanded = false;
    this.animateRotation(0f);
  }

  private void clearAnimator()
  {
    if (this.rotationAnimator != null)
    {
      final android.animation.ValueAnimator animator = this.rotationAnimator;
      this.rotationAnimator = null;
      // Listeners are removed before cancel so the end listener cannot run again in the middle of
      // clearing.
      animator.removeAllListeners();
      animator.removeAllUpdateListeners();
      animator.cancel();
    }
  }

  public void animateRotation(final float targetRotation)
  {
    if (this.isAnimating())
      this.clearAnimator();

    // Animating from the current angle lets a reversal mid-turn continue smoothly. Collapsing
    // while at 90 degrees goes 90 to 0 in the full 200 ms.
    final float startRotation = this.arrowView.getRotation();

    this.rotationAnimator = android.animation.ValueAnimator.ofFloat(0F, 1F).clone();
    this.rotationAnimator.setDuration(200);
    this.rotationAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(@NonNull android.animation.ValueAnimator valueAnimator)
      {
        final float factor = (float) valueAnimator.getAnimatedValue();
        ScrollDownButton.this.arrowView.setRotation(startRotation + (targetRotation - startRotation) * factor);
      }
    });

    this.rotationAnimator.addListener(new android.animation.Animator.AnimatorListener()
    {
      @Override
      public void onAnimationStart(android.animation.Animator animator)
      {}
      @Override
      public void onAnimationEnd(android.animation.Animator animator)
      {
        // Only the current animator clears itself, so a replaced animator finishing late does not
        // cancel the new one.
        if (animator == ScrollDownButton.this.rotationAnimator)
        {
          ScrollDownButton.this.clearAnimator();
        }
      }
      @Override
      public void onAnimationCancel(android.animation.Animator animator) {}
      @Override
      public void onAnimationRepeat(android.animation.Animator animator) {}
    });
    this.rotationAnimator.start();
  }
}
