package com.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.e_i.presse.AppTestSupport;
import com.ei.controls.camera.EiImageCaptureWithOverlayActivity;
import com.ei.controls.preview.EiImagePreviewActivity;
import com.ei.controls.scan.EiBarCodeScannerActivity;
import com.ei.controls.scan.EiBarCodeScannerFragment;
import com.ei.detail.form.CameraOverlay;
import com.ei.detail.form.EiFilePickerRequestActivity;
import com.ei.detail.form.MimeType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import kotlin.Unit;

/** The com.ei library screens, opened from the Intents their own code builds. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    @BeforeClass
    public static void startBackend() {
        AppTestSupport.backend();
    }

    @Before
    public void grantCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void forgetPicasso() throws Exception {
        AppTestSupport.forgetPicasso();
    }

    /** A form's fragment: records the result its screens send back. */
    public static class FormFragment extends Fragment {
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    /** A fragment shown by an activity, as the form elements that open these screens have. */
    private static FormFragment hostFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FormFragment fragment = new FormFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "form").commitNow();
        return fragment;
    }

    private static File pngFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void filePickerAsksForADocumentThenForAPhotoAndHandsBackThePickedUri() throws Exception {
        AtomicReference<Uri> picked = new AtomicReference<>();
        Intent intent = EiFilePickerRequestActivity.Companion.newIntent(hostFragment(), false, null,
                new ArrayList<>(Arrays.asList(MimeType.PDF, MimeType.IMAGE)), uri -> { picked.set(uri); return Unit.INSTANCE; });
        Activity picker = Robolectric.buildActivity(EiFilePickerRequestActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
        assertEquals(Arrays.asList("application/pdf", "image/*"),
                Arrays.asList(chooser.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));

        // an image picked: a compressed copy of it, under the app's scans, is handed back
        Uri image = Uri.fromFile(pngFile("picked.png"));
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(picker.isFinishing());
        assertNotNull(picked.get());
        assertEquals("content", picked.get().getScheme());
        assertTrue(picked.get().getPath().contains("/scans/"));

        // the camera: the device's camera app is asked to write in a new file, whose uri is handed back
        picked.set(null);
        intent = EiFilePickerRequestActivity.Companion.newIntent(hostFragment(), true, null, null,
                uri -> { picked.set(uri); return Unit.INSTANCE; });
        picker = Robolectric.buildActivity(EiFilePickerRequestActivity.class, intent).setup().get();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output, picked.get());

        // nothing picked: the form is told null
        picked.set(Uri.EMPTY);
        intent = EiFilePickerRequestActivity.Companion.newIntent(hostFragment(), false, null, null,
                uri -> { picked.set(uri); return Unit.INSTANCE; });
        picker = Robolectric.buildActivity(EiFilePickerRequestActivity.class, intent).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, picked.get());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void barCodeScannerReturnsTheScannedCode() {
        FormFragment form = hostFragment();
        EiBarCodeScannerActivity.Companion.startForResult(form);
        ShadowActivity.IntentForResult started = shadowOf(form.getActivity()).getNextStartedActivityForResult();

        Activity scanner = Robolectric.buildActivity(EiBarCodeScannerActivity.class, started.intent).setup().get();
        AppTestSupport.idleUntil(() -> false, 300);
        EiBarCodeScannerFragment fragment = (EiBarCodeScannerFragment)
                ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        assertNotNull(fragment);

        fragment.handleResult(new Result("3760123456789", null, null, BarcodeFormat.EAN_13));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // the form gets the code back
        shadowOf(form.getActivity()).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(EiBarCodeScannerActivity.Companion.wasStartedForResult(form.requestCode));
        assertEquals("3760123456789", EiBarCodeScannerActivity.Companion.getBarCode(form.data));
    }

    @Test
    public void imageCaptureShowsTheOverlayAndSwitchesToTheTakenPicture() {
        CameraOverlay overlay = new CameraOverlay(R.layout.ei_camera_overlay, "Carte d'abonné", null, "Cadrez la carte");
        Activity capture = Robolectric.buildActivity(EiImageCaptureWithOverlayActivity.class,
                EiImageCaptureWithOverlayActivity.Companion.newIntent(overlay)).setup().get();

        assertEquals("Carte d'abonné", ((Toolbar) capture.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Cadrez la carte", ((TextView) capture.findViewById(R.id.text)).getText().toString());
        View take = capture.findViewById(R.id.take_photo_btn);
        assertEquals(View.VISIBLE, take.getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.validate_photo_btn).getVisibility());

        take.performClick();
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_camera_image).getVisibility());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.validate_photo_btn).getVisibility());
        assertFalse(take.getVisibility() == View.VISIBLE);

        capture.findViewById(R.id.delete_photo_btn).performClick();
        assertEquals(View.VISIBLE, take.getVisibility());
        assertTrue(EiImageCaptureWithOverlayActivity.Companion.wasStartedForResult(capture.getIntent()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagePreviewShowsTheGivenImageUnderItsFileName() throws Exception {
        Uri uri = Uri.fromFile(pngFile("scan-42.png"));
        Activity preview = Robolectric.buildActivity(EiImagePreviewActivity.class,
                EiImagePreviewActivity.Companion.newIntent(uri)).setup().get();

        assertEquals("scan-42.png", ((Toolbar) preview.findViewById(R.id.toolbar)).getTitle().toString());
        ImageView image = preview.findViewById(R.id.full_screen_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }
}
