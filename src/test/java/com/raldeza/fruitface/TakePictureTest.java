/*
 * Robolectric tests of TakePicture on two cameras registered with ShadowCamera, with the
 * CameraDevice shadow answering takePicture at once with a JPEG the test made. open starts the
 * activity for a target uri and then calls the preview's surfaceCreated callbacks itself, since
 * Robolectric's fake surface holder does not report a surface on its own. The tests click the snap
 * and switch icons, check which camera id was opened last, and decode the saved file to see its
 * size and which colour lies on which side. Pauses and restarts are driven through the
 * ActivityController that open returns.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** TakePicture on a device with a back (id 0) and a front (id 1) camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePictureTest.CameraDevice.class)
public class TakePictureTest {
    /** The camera device's stand-in: it hands the JPEG callback the bytes of a real picture. */
    @Implements(Camera.class)
    public static class CameraDevice extends ShadowCamera {
        /**
         * Static, so it carries over between tests unless a test sets it again before snapping.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
            // Shutter first, then the JPEG bytes with a null camera, the order a device uses; the
            // raw and postview callbacks are never called.
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /**
     * Back at id 0 and front at id 1, so getLastOpenedCameraId tells the tests which of the two
     * TakePicture opened.
     */
    static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** A 200x100 landscape JPEG: red on its left half, blue on its right. */
    static byte[] halvesJpeg() {
        // Filled blue, then red over x 0 to 100, so the left half is red; quality 100 keeps the
        // colours far enough above the 200 threshold used in the checks.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Lets TakePicture's preview surface appear, as the device does. */
    static void showSurface(TakePicture activity) {
        SurfaceView preview = activity.findViewById(R.id.svPreview);
        // The fake holder keeps the callbacks TakePicture registered; calling surfaceCreated on
        // each does what the device does when the surface appears.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Starts TakePicture for the given uri and shows its surface. */
    static ActivityController<TakePicture> open(Uri target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePicture.class);
        intent.putExtra("uri", target);
        ActivityController<TakePicture> controller = Robolectric.buildActivity(TakePicture.class, intent).setup().visible();
        showSurface(controller.get());
        return controller;
    }

    @Test
    public void snapSavesTheFrontPictureMirroredAndTurnedAndReturnsOk() throws Exception {
        addCameras();
        CameraDevice.jpeg = halvesJpeg();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snap.png");
        TakePicture activity = open(Uri.fromFile(target)).get();
        // With two cameras the front one (id 1) opens first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The shadow calls the JPEG callback inside this click, so the file is written and the
        // activity finishing by the time performClick returns.
        activity.findViewById(R.id.ivSnapPhoto).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(target.getPath());
        // Half size, turned a quarter clockwise: 50 wide, 100 high; mirrored, the blue half is on top.
        assertEquals(50, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // Pixel (25,10) lies in the top tenth and (25,90) in the bottom tenth, far from the middle
        // where the JPEG blurs the two halves together.
        assertTrue(Color.blue(saved.getPixel(25, 10)) > 200 && Color.red(saved.getPixel(25, 90)) > 200);
    }

    @Test
    public void switchMovesBetweenTheTwoCamerasAndTheBackPictureIsNotMirrored() throws Exception {
        addCameras();
        CameraDevice.jpeg = halvesJpeg();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.png");
        ActivityController<TakePicture> controller = open(Uri.fromFile(target));
        TakePicture activity = controller.get();
        View switchIcon = activity.findViewById(R.id.ivCameraIcon);
        // With two cameras registered the switch icon is visible.
        assertEquals(View.VISIBLE, switchIcon.getVisibility());

        // Starting on camera 1, each click opens the other one: 0, then 1, then 0, the last read
        // from the cameraId field.
        switchIcon.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        switchIcon.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        switchIcon.performClick();
        assertEquals(0, activity.cameraId);

        // Leaving the screen takes its surface away; coming back keeps the camera chosen.
        controller.pause().stop();
        // Called by hand, because Robolectric's holder does not report the surface going away on
        // stop.
        activity.surfaceDestroyed(null);
        // Once back on screen with its surface shown again, TakePicture reopens camera 0 rather
        // than the front camera it picks at first.
        controller.restart().start().resume();
        showSurface(activity);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.ivSnapPhoto).performClick();
        Bitmap saved = BitmapFactory.decodeFile(target.getPath());
        // The back picture is only turned a quarter clockwise: the red left half goes to the top
        // and blue to the bottom, the opposite of the front picture.
        assertTrue(Color.red(saved.getPixel(25, 10)) > 200 && Color.blue(saved.getPixel(25, 90)) > 200);
    }
}
