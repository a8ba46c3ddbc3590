/*
 * Base SurfaceView for the AR camera feed. The fragment constructor registers the view as its own
 * surface-holder callback, so subclasses receive the surface lifecycle events. Subclasses must
 * implement releaseCamera, which AR calls on pause.
 */
package com.ei.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ei.controls.fragments.templates.EIARFragment;

/**
 * CameraPreview used to retrieve visual from the camera
 */
public abstract class AbstractCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    //CONST___________________________________________________

    protected final EIARFragment arFragment;

    //DATA____________________________________________________

    protected final SurfaceHolder mHolder;


    // CONSTRUCTORS_______________________________________________

    public AbstractCameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arFragment = null;
        mHolder = null;
        // Inflating from XML always fails because this view needs an EIARFragment. The final
        // fields are set to null only so that they are assigned before the throw.
        throw new RuntimeException("CameraPreview can not be used in xml layouts");
    }

    public AbstractCameraPreview(EIARFragment fragment) {
        super(fragment.getEIActivity());
        arFragment = fragment;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    // ABSTRACT METHODS____________________________________________

    public abstract void releaseCamera();


}
