package com.ei.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.utils.Log;

import java.util.Collections;

/**
 * Camera preview of the AR on the camera2 API: shows the back camera stream in the surface of this view
 * from its creation to its destruction (or {@link #releaseCamera()}).
 */
@SuppressLint("ViewConstructor")
public class Camera2Preview extends AbstractCameraPreview {

    private final Object cameraLock = new Object();

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private boolean surfaceAvailable = false;
    private boolean cameraOpening = false;

    public Camera2Preview(EIARFragment fragment) {
        super(fragment);
    }

    // SURFACE CALLBACKS_______________________________________________

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (cameraLock) {
            surfaceAvailable = true;
        }
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview size is chosen when the camera is opened
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    // CAMERA____________________________________________________________

    @SuppressLint("MissingPermission")
    private void openCamera() {
        CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            onCameraError("No camera service");
            return;
        }
        try {
            String cameraId = getBackCameraId(cameraManager);
            if (cameraId == null) {
                onCameraError("No camera available");
                return;
            }
            Size previewSize = getPreviewSize(cameraManager.getCameraCharacteristics(cameraId));
            if (previewSize != null) {
                mHolder.setFixedSize(previewSize.getWidth(), previewSize.getHeight());
            }
            synchronized (cameraLock) {
                startBackgroundThread();
                cameraOpening = true;
            }
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            synchronized (cameraLock) {
                cameraOpening = false;
            }
            onCameraError(e.getMessage());
        }
    }

    /**
     * @return the id of the first back facing camera, else of the first camera, null when there is none
     */
    private static String getBackCameraId(CameraManager cameraManager) throws CameraAccessException {
        String[] cameraIds = cameraManager.getCameraIdList();
        for (String cameraId : cameraIds) {
            Integer facing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return cameraId;
            }
        }
        return cameraIds.length > 0 ? cameraIds[0] : null;
    }

    /**
     * @return the largest preview size of the camera fitting in this view (in landscape), else the smallest one
     */
    private Size getPreviewSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return null;
        }
        Size[] sizes = map.getOutputSizes(SurfaceHolder.class);
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        int maxWidth = Math.max(getWidth(), getHeight());
        int maxHeight = Math.min(getWidth(), getHeight());
        Size best = null;
        Size smallest = sizes[0];
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (area < (long) smallest.getWidth() * smallest.getHeight()) {
                smallest = size;
            }
            if ((maxWidth == 0 || size.getWidth() <= maxWidth) && (maxHeight == 0 || size.getHeight() <= maxHeight)
                    && (best == null || area > (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (cameraLock) {
                cameraOpening = false;
                if (!surfaceAvailable) {
                    camera.close();
                    stopBackgroundThread();
                    return;
                }
                cameraDevice = camera;
            }
            startPreview(camera);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            synchronized (cameraLock) {
                if (cameraDevice == camera) {
                    cameraDevice = null;
                }
                cameraOpening = false;
                if (!surfaceAvailable) {
                    stopBackgroundThread();
                }
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            synchronized (cameraLock) {
                if (cameraDevice == camera) {
                    cameraDevice = null;
                }
                cameraOpening = false;
                if (!surfaceAvailable) {
                    stopBackgroundThread();
                }
            }
            onCameraError("Camera error " + error);
        }
    };

    private void startPreview(final CameraDevice camera) {
        final Surface surface = mHolder.getSurface();
        try {
            camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (cameraLock) {
                        if (cameraDevice != camera) {
                            session.close();
                            return;
                        }
                        captureSession = session;
                    }
                    try {
                        CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        builder.addTarget(surface);
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        onCameraError(e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    onCameraError("Camera preview configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            onCameraError(e.getMessage());
        }
    }

    private void onCameraError(String message) {
        Log.e("AR camera preview: " + message);
        if (arFragment != null && arFragment.getEIActivity() != null) {
            arFragment.getEIActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (arFragment.getEIActivity() != null) {
                        Toast.makeText(arFragment.getEIActivity(), arFragment.getCameraErrorString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("Camera2Preview");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /**
     * Stops the preview and closes the camera.
     */
    @Override
    public void releaseCamera() {
        synchronized (cameraLock) {
            surfaceAvailable = false;
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (!cameraOpening) {
                stopBackgroundThread();
            }
        }
    }
}
