package com.ei.ar;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;

/**
 * Display of a {@link POI} in the AR: a balloon (the POI background drawable of the fragment) showing the
 * description of the POI and its distance to the user, in the POI text color. With the 3D effect the balloon
 * is turned according to its horizontal position on the screen.
 */
public class EIPOIGUI extends POIGUI {

	private static final float TITLE_TEXT_SIZE_DP = 16;
	private static final float DISTANCE_TEXT_SIZE_DP = 13;
	private static final float MAX_TEXT_WIDTH_DP = 200;
	private static final float PADDING_DP = 6;
	private static final float MAX_ROTATION_ANGLE = 30;

	private final POI poi;
	private final Drawable background;
	private final Rect backgroundPadding = new Rect();
	private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint distancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();
	private final float density;
	private final int padding;

	private final String meterUnit;
	private final String kilometerUnit;
	private final String decimalSeparator;
	private final String closeDistance;
	private final String distanceStart;

	private String title = "";
	private String distanceText = "";

	public EIPOIGUI(EIARFragment fragment, POI poi) {
		this.poi = poi;
		density = fragment.getEIResources().getDisplayMetrics().density;
		padding = (int) (PADDING_DP * density);

		Drawable drawable = fragment.getPOIBackgroundDrawable();
		background = drawable != null ? drawable.mutate() : null;
		if (background != null) {
			background.getPadding(backgroundPadding);
		}

		int textColor = fragment.getPOITextColor();
		titlePaint.setColor(textColor);
		titlePaint.setTextSize(TITLE_TEXT_SIZE_DP * density);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		distancePaint.setColor(textColor);
		distancePaint.setTextSize(DISTANCE_TEXT_SIZE_DP * density);

		meterUnit = fragment.getDistanceUnitString();
		kilometerUnit = fragment.getKiloDistanceUnitString();
		decimalSeparator = fragment.getDecimalSeparatorString();
		closeDistance = fragment.getCloseDistanceString();
		distanceStart = fragment.getToString();

		updateLayoutForDistance();
	}

	@Override
	public void updateLayoutForDistance() {
		float maxTextWidth = MAX_TEXT_WIDTH_DP * density;
		title = poi.description != null
				? TextUtils.ellipsize(poi.description, titlePaint, maxTextWidth, TextUtils.TruncateAt.END).toString()
				: "";
		distanceText = POIUtils.smartDistanceText(poi.distance, meterUnit, kilometerUnit, decimalSeparator, closeDistance, distanceStart);

		float textWidth = Math.max(titlePaint.measureText(title), distancePaint.measureText(distanceText));
		width = (int) Math.ceil(textWidth) + 2 * padding + backgroundPadding.left + backgroundPadding.right;
		height = (int) Math.ceil(lineHeight(titlePaint) + lineHeight(distancePaint)) + 2 * padding
				+ backgroundPadding.top + backgroundPadding.bottom;
	}

	@Override
	public void doDraw(Canvas canvas, float x, float y) {
		canvas.save();
		canvas.translate(x, y);

		AR ar = poi.ar;
		if (canRotate && ar != null && ar.allow3DEffect && ar.halfWidth > 0) {
			float offset = (x + width / 2f - ar.halfWidth) / ar.halfWidth;
			float angle = Math.max(-1f, Math.min(1f, offset)) * MAX_ROTATION_ANGLE;
			camera.save();
			camera.rotateY(-angle);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
			canvas.concat(matrix);
		}

		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}

		float left = backgroundPadding.left + padding;
		float baseline = backgroundPadding.top + padding - titlePaint.ascent();
		canvas.drawText(title, left, baseline, titlePaint);
		baseline += titlePaint.descent() - distancePaint.ascent();
		canvas.drawText(distanceText, left, baseline, distancePaint);

		canvas.restore();
	}

	private static float lineHeight(Paint paint) {
		return paint.descent() - paint.ascent();
	}
}
