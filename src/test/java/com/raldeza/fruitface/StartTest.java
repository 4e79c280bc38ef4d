/*
 * Robolectric tests of the app's start: Robolectric creates MyApplication and runs its onCreate
 * before each test, and the tests call onCreate again to act as a later start of the application.
 * Setting up SplashScreen shows the first screen it opens, and the UserInfo and Surface tables are
 * read back with SQL through Fixtures.count. SurfaceDao is used to mark a purchase, or to import a
 * hand-written CSV, so the checks show what a later start keeps and which lines an import accepts.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.raldeza.fruitface.database.SurfaceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** The start, from the launcher with MyApplication. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherRegistersDeviceOnceImportsFruitsAndOpensStartPage() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartPage.class.getName(), next.getComponent().getClassName());
        // Exactly one UserInfo row with an AppId after the first start.
        assertEquals(1, Fixtures.count("SELECT COUNT(*) FROM UserInfo WHERE AppId IS NOT NULL"));
        // fruits.csv: three fruits; its '//' header line is not imported.
        assertEquals(3, Fixtures.count("SELECT COUNT(*) FROM Surface"));
        assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM Surface WHERE Name LIKE '//%'"));

        // A second start of the application adds no device and no fruit, and keeps a purchase.
        new SurfaceDao(RuntimeEnvironment.getApplication()).markPurchased("banana");
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Without the debuggable flag, running onCreate again leaves one UserInfo row, three
        // fruits and banana's Purchased flag as they were.
        assertEquals(1, Fixtures.count("SELECT COUNT(*) FROM UserInfo"));
        assertEquals(3, Fixtures.count("SELECT COUNT(*) FROM Surface"));
        assertEquals(1, Fixtures.count("SELECT COUNT(*) FROM Surface WHERE Name = 'banana' AND Purchased = 1"));
    }

    @Test
    public void aDebugBuildImportsTheFruitsAfreshAtEachStart() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        new SurfaceDao(application).markPurchased("banana");
        // With FLAG_DEBUGGABLE set on the application's info before onCreate, the Surface table is
        // refilled from fruits.csv: still three rows, but banana's purchase is gone.
        application.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        application.onCreate();
        assertEquals(3, Fixtures.count("SELECT COUNT(*) FROM Surface"));
        assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM Surface WHERE Purchased = 1"));
    }

    @Test
    public void importSkipsLinesWithAnotherFieldCountAndReadsFacesInOrder() throws Exception {
        // Fields are separated by semicolons; inside a field, commas separate list entries.
        File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "surfaces.csv");
        try (FileWriter out = new FileWriter(csv)) {
            // Eleven fields: kiwi's TRUE and no come out as free true and purchased false, and the
            // last four are lists of two coordinates each.
            out.write("kiwi;Kiwi;fruits, vegetables;asset://k.png;asset://kt.png;TRUE;no;10,20;30,40;15,25;50,60\n");
            // Only ten fields, so this line is skipped, as is the empty line after it.
            out.write("short;Short;fruits;asset://s.png;asset://st.png;true;false;1;2;3\n");
            out.write("\n");
        }
        SurfaceDao dao = new SurfaceDao(RuntimeEnvironment.getApplication());
        // deleteAll first, so the three fruits imported at start don't count and the list holds
        // only what this file gives.
        dao.deleteAll();
        dao.importSurfaces(Uri.fromFile(csv), RuntimeEnvironment.getApplication());

        List<FaceRecord> surfaces = dao.getSurfaces();
        assertEquals(1, surfaces.size());
        FaceRecord kiwi = surfaces.get(0);
        assertEquals("kiwi", kiwi.name);
        assertEquals("Kiwi", kiwi.prettyName);
        assertTrue(kiwi.free);
        assertEquals(false, kiwi.purchased);
        assertEquals(List.of("fruits", "vegetables"), kiwi.categories);
        // Face m pairs entry m of each list: eye (20,40) and mouth (25,60) for the second.
        assertEquals(2, kiwi.faces.size());
        assertEquals(20.0, kiwi.faces.get(1).start[0], 0);
        assertEquals(40.0, kiwi.faces.get(1).start[1], 0);
        assertEquals(25.0, kiwi.faces.get(1).end[0], 0);
        assertEquals(60.0, kiwi.faces.get(1).end[1], 0);
    }
}
