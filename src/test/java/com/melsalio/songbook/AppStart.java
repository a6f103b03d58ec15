package com.melsalio.songbook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: MainActivity as a user starts it, with the storage permission granted and the billing
 * stand-in where the Play Store's service would be. Run with `mvn -q test -Dtest=AppStart`; it
 * writes target/screens/main.png. The tests start the app through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Binds a fresh billing stand-in to the intent BillingManager binds. */
    static BillingServiceStandIn bindStore() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn store = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** Grants storage as the user would; the app's static flags start as in a new process. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void freshProcess() {
        FileManager.hasStoragePermission = false;
        MainActivity.updateList = false;
        MainActivity.hasPremiumFeatures = false;
        MainActivity.isLightTheme = false;
    }

    static MainActivity startMain() {
        freshProcess();
        grantStorage();
        bindStore();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        idle();
        View decor = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File folder = new File("target/screens");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "main.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Songs in the list: " + main.itemList.getAdapter().getItemCount());
    }
}
