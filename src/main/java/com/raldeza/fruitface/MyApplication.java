/*
 * Runs once per process start, before any activity: it keeps the application context in a static
 * field, registers the device on the first run, and seeds the fruit surface table from the
 * fruits.csv asset whenever that table is empty. In debuggable builds the table is wiped first, so
 * every start reimports the asset.
 */
package com.raldeza.fruitface;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.raldeza.fruitface.database.SurfaceDao;
import com.raldeza.fruitface.database.UserInfoDao;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyApplication extends Application {

    private static Context appContext;
    private static final String TAG = MyApplication.class.getSimpleName();

    private void registerDevice() {
        UserInfoDao userInfoDao = new UserInfoDao(getApplicationContext());

        // ANDROID_ID plus a local timestamp to the second form the user-info row; registerDevice
        // only runs when hasUserInfo reports none.
        String uniqueDeviceId = Settings.Secure
                .getString(getBaseContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID
                );

        String registerDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        userInfoDao.insertUserInfo(uniqueDeviceId, registerDate);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        UserInfoDao userInfoDao = new UserInfoDao(getApplicationContext());
        boolean hasUserInfo = userInfoDao.hasUserInfo();

        if(!hasUserInfo) {
            registerDevice();
        }

        SurfaceDao surfaceDao = new SurfaceDao(getApplicationContext());

        boolean development = ImageUtils.isDebuggable(getApplicationContext());

        // Debug build
        if(development) {
            surfaceDao.deleteAll();
        }

        if(surfaceDao.count() == 0) {
            // Import the fruit data
            try {
                // An import failure is only printed; if nothing was stored, count stays 0 and the
                // next start tries again.
                surfaceDao.importSurfaces(
                        Uri.parse("asset://fruits.csv"),
                        getApplicationContext()
                );
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
