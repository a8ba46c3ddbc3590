/*
 * Draws a round radar overlay: a background bitmap placed at the right end of the longer display
 * side, an expanding sonar ring, and a dot for each POI inside the radius, turned by
 * anglefromNorth. The constructor sets up the paints and the x offset. Between frames, callers
 * change anglefromNorth, focusedPOI, the POI list and the radius, and each doDraw call rebuilds
 * the rotation from the current angle. enableSonar restarts the sweep, and during a sweep a dot
 * appears only once the ring reaches it.
 */
package com.ei.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.tools.DrawableTools;

import java.util.ArrayList;

public class Radar
{
    POI                      focusedPOI    = null;
    Paint                    dotPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint                    dotFocusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint                    sonarPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint      radarPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean           sonarEnable   = true;
    /**
     * Scales world offsets to pixels in doDraw: an offset equal to radius maps to r pixels from
     * the centre.
     */
    int                      radius        = 3000;
    float                    anglefromNorth = 0;
    /**
     * Frame counter of the sonar sweep; it draws rings for values 1 to 17 and keeps counting after
     * that.
     */
    int                      sonar         = 0;
    /**
     * cx/cy receive the output of computeRotation in radar bitmap pixels; cx2/cy2 hold the offset
     * before it is rotated.
     */
    private float            cx            = 0;
    private float            cy            = 0;
    private float            cx2           = 0;
    private float            cy2           = 0;
    private float            angle         = 0;
    private double           cosAngle      = 0;
    private double           sinAngle      = 0;
    POIUser                  user;
    ArrayList<? extends POI> pois;
    private final Bitmap     radarImage;
    final int                radarWidth;
    final int                radarHeight;
    final int                translate;
    /** Half of the radar width */
    float                    r;

    public Radar(EIARFragment ARActivity, POIUser user, ArrayList<? extends POI> pois, int radius)
    {
        this.user = user;
        // Copies the list, so later changes to the caller's list do not reach the radar.
        this.pois = new ArrayList<POI>(pois);
        this.radius = radius;
        radarImage = DrawableTools.convertDrawableToBitmap(ARActivity.getRadarDrawable());
        radarWidth = radarImage.getWidth();
        radarHeight = radarImage.getHeight();
        final float densityMultiplier = ARActivity.getEIResources().getDisplayMetrics().density;

        sonarPaint.setColor(ARActivity.getSonarColor());
        sonarPaint.setStyle(Paint.Style.STROKE);
        sonarPaint.setStrokeWidth(4 * densityMultiplier);

        dotPaint.setColor(ARActivity.getRadorDotColor());
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(3 * densityMultiplier);

        dotFocusedPaint.setColor(ARActivity.getRadarDotFocusedColor());
        dotFocusedPaint.setStyle(Paint.Style.STROKE);
        dotFocusedPaint.setStrokeWidth(3 * densityMultiplier);

        final Display display = ARActivity.getEIActivity().getWindowManager().getDefaultDisplay();
        // The radar's left edge sits radarWidth pixels before the longer display side, whatever
        // the orientation; e.g. 1920x1080 with radarWidth 300 gives translate 1620.
        if (display.getWidth() > display.getHeight())
        {
            translate = display.getWidth() - radarWidth;
        }
        else
        {
            translate = display.getHeight() - radarWidth;
        }
        // Integer division happens before the float conversion, so an odd width such as 301 gives
        // r = 150.
        r = radarWidth / 2;
    }

    /**
     * Rotates the offset with the cached cos/sin, then shifts both axes by radarWidth / 2 so that
     * (0,0) lands on the radar centre; e.g. at angle 90, (10,0) becomes (0,-10) before the shift.
     */
    private void computeRotation(float cx, float cy)
    {
        this.cx = (float) (cx * cosAngle + cy * sinAngle);
        this.cy = (float) (cy * cosAngle - cx * sinAngle);

        this.cx += radarWidth / 2;
        this.cy += radarWidth / 2;
    }

    /**
     * Converts anglefromNorth from degrees once per frame, so every dot uses the same cos/sin.
     */
    private void computeSinCos()
    {
        angle = anglefromNorth;
        cosAngle = Math.cos(Math.toRadians(angle));
        sinAngle = Math.sin(Math.toRadians(angle));
    }

    public void doDraw(Canvas canvas)
    {
        computeSinCos();
        canvas.save();
        canvas.translate(translate, 0);
        canvas.drawBitmap(radarImage, 0, 0, radarPaint);
        // Pre-increment: frames 1 to 17 draw a ring of radius sonar*r/18+2, so r = 100 at frame 9
        // gives 52 px. At frame 18 the sweep ends and every in-range dot shows.
        if (++sonar < 18)
        {
            canvas.drawCircle(r, r, sonar * r / 18 + 2, sonarPaint);
        }
        else
        {
            sonarEnable = false;
        }
        for (final POI myPoi : pois)
        {
            if (myPoi.distance < radius)
            {
                // While sweeping, a dot is drawn only after the ring passes its scaled distance.
                // With radius 3000 and r 100, a POI 1500 away maps to 50 px and first shows at
                // frame 9 (ring 52), not at frame 8 (ring about 46.4).
                if (!sonarEnable || (float) myPoi.distance / radius * r < sonar * r / 18 + 2)
                {
                    cx2 = (myPoi.projectedX - user.currentLocationX) / (float) radius * r;
                    // The Y difference is taken as user minus POI, the reverse of X, so the
                    // vertical axis is flipped relative to the projection.
                    cy2 = (user.currentLocationY - myPoi.projectedY) / (float) radius * r;
                    // Identity comparison: only the exact instance passed to updateFocusedPOI gets
                    // the focused paint.
                    if (focusedPOI != null && focusedPOI == myPoi)
                    {
                        computeRotation(cx2, cy2);
                        canvas.drawPoint(cx, cy, dotFocusedPaint);
                    }
                    else
                    {
                        computeRotation(cx2, cy2);
                        canvas.drawPoint(cx, cy, dotPaint);
                    }
                }
            }
        }
        // Undoes the translate so it does not shift whatever the caller draws next.
        canvas.restore();
    }

    public void enableSonar()
    {
        // Next doDraw pre-increments this to 1, so the sweep restarts with the smallest ring.
        sonar = 0;
        sonarEnable = true;
    }

    public void updateFocusedPOI(POI poi)
    {
        focusedPOI = poi;
    }

    public void updatePOIs(ArrayList<? extends POI> pois)
    {
        this.pois = new ArrayList<POI>(pois);
    }

    public void updateRadius(int radius)
    {
        this.radius = radius;
    }
}
