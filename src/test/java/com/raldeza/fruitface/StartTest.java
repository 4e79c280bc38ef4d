package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start, from the launcher with MyApplication. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static long count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("Fruitfacedb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.longForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    @Test
    public void launcherRegistersDeviceOnceAndOpensStartPage() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartPage.class.getName(), next.getComponent().getClassName());
        assertEquals(1, count("SELECT COUNT(*) FROM UserInfo WHERE AppId IS NOT NULL"));

        // A second start of the application finds the stored device and adds no row.
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(1, count("SELECT COUNT(*) FROM UserInfo"));
    }
}
