/*
 * Shared helpers that walk the app as a user would, and make the pictures and results the tests
 * need. follow is the core step: it takes the intent an activity last started, builds that
 * activity with Robolectric, lays it out and drains the main looper; startBlend chains it from
 * SplashScreen to Blend. facePicture draws a face at known places, and faceResult gives those
 * places as ChooseCoor would. addFace uses both to answer Blend's picker without running the
 * pickers. Files go to the app's cache directory, and count reads the app's database.
 */
package com.raldeza.fruitface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests share: the app's own way to its screens, and pictures the tests make. */
final class Fixtures {
    private Fixtures() {
    }

    /** Runs one query on the app's database and gives its single number. */
    static long count(String sql, String... args) {
        // Opens the app's Fruitfacedb file read-only on each call and closes it in finally, even
        // when the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("Fruitfacedb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // longForQuery reads the first column of the first row, so the SQL must yield a single
            // number such as a COUNT.
            return DatabaseUtils.longForQuery(db, sql, args);
        } finally {
            db.close();
        }
    }

    /** Starts the activity that the given one asked for last, as Android would, and lays it out. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity also takes the intent off the queue, so each intent is followed
        // at most once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one for another class, fails the test and reports what did start.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // Built from that very intent, so the new activity sees the extras its caller set.
        T activity = Robolectric.buildActivity(expected, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The app's start: SplashScreen, then StartPage, then its Start button to Blend. The picker that
     * Blend opens for slot 0 at once is left unanswered; the tests open pickers by the slot buttons.
     */
    static Blend startBlend() {
        StartPage startPage = follow(Robolectric.setupActivity(SplashScreen.class), StartPage.class);
        startPage.findViewById(R.id.ivStartButton).performClick();
        Blend blend = follow(startPage, Blend.class);
        // Takes Blend's first picker intent off the queue, so the next getNextStartedActivity sees
        // only what the test starts.
        shadowOf(blend).getNextStartedActivity();
        return blend;
    }

    /** Clicks the view of the fruit with that Name in Blend's slider, after choosing its category. */
    static void chooseFruit(Blend blend, int category, String name) {
        blend.categoryButtons.get(category).performClick();
        // fruits and fruitImageViews are matched by index; the first fruit with that name wins,
        // and no match ends in an AssertionError.
        for (int i = 0; i < blend.fruits.size(); i++) {
            if (blend.fruits.get(i).name.equals(name)) {
                blend.fruitImageViews.get(i).performClick();
                // Lets the fruit's load finish before the caller checks Blend.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no fruit " + name);
    }

    /**
     * A face picture: a light oval with two dark eyes and a dark mouth on a blue ground, the eyes at
     * (w*0.35, h*0.4) and (w*0.65, h*0.4), the mouth at (w/2, h*0.7).
     */
    static Bitmap facePicture(int w, int h) {
        Bitmap face = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        // e.g. for 400x500: an oval from (60,50) to (340,450), eyes of radius 20 at (140,200) and
        // (260,200), and a mouth bar from (160,340) to (240,360).
        canvas.drawColor(Color.rgb(40, 80, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 170));
        canvas.drawOval(w * 0.15f, h * 0.1f, w * 0.85f, h * 0.9f, paint);
        paint.setColor(Color.rgb(30, 20, 20));
        canvas.drawCircle(w * 0.35f, h * 0.4f, w * 0.05f, paint);
        canvas.drawCircle(w * 0.65f, h * 0.4f, w * 0.05f, paint);
        canvas.drawRect(w * 0.4f, h * 0.68f, w * 0.6f, h * 0.72f, paint);
        return face;
    }

    /**
     * Writes the bitmap under name in the cache directory, replacing any file of that name, and
     * returns its file URI; quality 95 matters only for JPEG.
     */
    static Uri save(Bitmap bitmap, Bitmap.CompressFormat format, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** The result ChooseCoor hands back through TakeOrChoosePic, for the face picture above. */
    static Intent faceResult(Uri picture, int faceId, int w, int h) {
        Intent data = new Intent();
        // The casts truncate: for 400x500, the eyes come out at (140,200) and (260,200) and the
        // mouth at (200,350).
        data.putExtra("leftX", (int) (w * 0.35));
        data.putExtra("leftY", (int) (h * 0.4));
        data.putExtra("rightX", (int) (w * 0.65));
        data.putExtra("rightY", (int) (h * 0.4));
        data.putExtra("mouthX", w / 2);
        data.putExtra("mouthY", (int) (h * 0.7));
        // The picture URI and slot sit alongside the points, as TakeOrChoosePic adds them, which
        // AddFaceTest checks.
        data.putExtra("USER_PICTURE_URI", picture);
        data.putExtra("faceId", faceId);
        return data;
    }

    /** Clicks face slot faceId on Blend and answers the picker it starts with a face picture. */
    static void addFace(Blend blend, int faceId) throws IOException {
        View button = ((ViewGroup) blend.findViewById(R.id.rlButtonContainer)).getChildAt(faceId);
        button.performClick();
        // The picker intent is never started; its result is handed straight back to Blend.
        Intent picker = shadowOf(blend).getNextStartedActivity();
        // Each slot gets its own file, face0.jpg, face1.jpg and so on, so faces on different slots
        // do not overwrite each other.
        Uri picture = save(facePicture(400, 500), Bitmap.CompressFormat.JPEG, "face" + faceId + ".jpg");
        shadowOf(blend).receiveResult(picker, Activity.RESULT_OK, faceResult(picture, faceId, 400, 500));
        ShadowLooper.idleMainLooper();
    }
}
