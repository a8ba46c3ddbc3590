/*
 * Draws an arrow bitmap at a point on the canvas, rotated toward a POI. The rotation comes from
 * the POI's left/right and before/behind flags and its screenX offset. The bitmap is made from the
 * fragment's arrow drawable on the first draw and reused after that.
 */
package com.ei.ar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.tools.DrawableTools;

@SuppressLint("ViewConstructor")
class Arrow extends View{


	//CONST___________________________________________________

	final int width;
	final int height;
	final float halfWidth;
	final float halfHeight;


	//DATA__________________________________________
	
	private final Paint paint = new Paint();
	private Bitmap arrow;
	int rotation = 0;
    final private EIARFragment fragment;

	//CONSTRUCTORS

    public Arrow(EIARFragment fragment){
        super(fragment.getEIActivity());
        this.fragment = fragment;

        width = fragment.getArrowDrawable().getIntrinsicWidth();
        height = fragment.getArrowDrawable().getIntrinsicHeight();
        halfWidth = width/2;
		halfHeight = height/2;
    }

	public void doDraw(Canvas canvas, POI poi, float px, float py) {
		if(poi != null){
			canvas.save();
			canvas.translate(px, py);
			rotation = 0;
			if(poi.leftOrRight == 0) {
				if(poi.beforeOrBehind==1)
					rotation = (int)(180+ (90*(poi.screenX/(1+poi.screenX))));
				else{
					// Example: a POI in front on the left with screenX 1 gives 270 + 90/2 = 315
					// degrees, and screenX 0 gives 360.
					rotation = (int) (270+ (90/(poi.screenX + 1)));
				}
			}
			else{
				if(poi.beforeOrBehind==1)
					rotation = (int) (90+ (90/(poi.screenX + 1)));
				else {
					rotation = (int) (90*(poi.screenX/(1+poi.screenX)));
				}
			}
			// The canvas is already translated to px, py and the bitmap is drawn at the origin, so
			// pivoting on the half sizes spins the arrow about its own centre.
			canvas.rotate(rotation, halfWidth, halfHeight);
			if(arrow == null){
				arrow = DrawableTools.convertDrawableToBitmap(fragment.getArrowDrawable());
			}
			canvas.drawBitmap(arrow, 0, 0, paint);

			canvas.restore();
		}
	}
}
