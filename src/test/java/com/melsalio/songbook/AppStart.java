/*
 * Starts the app for the tests in a Robolectric environment and gives them shared helpers. A start
 * resets the static flags on FileManager and MainActivity, binds a new BillingServiceStandIn to
 * the billing bind intent, grants the storage permission, and then builds MainActivity and lets
 * the main looper run. The file helpers create both app folders under external storage. They also
 * write song files in the bracketed field format that the app reads. The view helpers click, find
 * rows, read text and pick popup, drawer and dialog items, and each one idles the looper after
 * acting so posted work finishes before any assertion. The single test draws the started screen to
 * a PNG.
 */
package com.melsalio.songbook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: MainActivity as a user starts it, with the storage permission granted and the billing
 * stand-in where the Play Store's service would be. Run with `mvn -q test -Dtest=AppStart`; it
 * writes target/screens/main.png. The tests start the app through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The billing object from the latest bindStore call. It is static so that startMain can record
     * purchases on it before the activity exists, and so that tests which import AppStart
     * statically reach the same object.
     */
    static BillingServiceStandIn store;

    /** Binds a fresh billing stand-in to the intent BillingManager binds. */
    static BillingServiceStandIn bindStore() {
        Application app = RuntimeEnvironment.getApplication();
        store = new BillingServiceStandIn(app);
        // Robolectric hands `store` back to any bindService call whose intent matches this action
        // and package. BillingManager therefore connects to this object, not to a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's static flags as in a new process, and the store bound. */
    static void freshProcess() {
        // Each flag is put back to false so that a start cannot see a value left behind by an
        // earlier start in the same run.
        FileManager.hasStoragePermission = false;
        MainActivity.updateList = false;
        MainActivity.hasPremiumFeatures = false;
        MainActivity.isLightTheme = false;
        // Binding last gives every fresh process a new store with no purchases recorded.
        bindStore();
    }

    /** Starts MainActivity with storage granted; the store owns the given items. */
    static ActivityController<MainActivity> startMain(String... owned) {
        // The order matters. freshProcess replaces `store`, so purchases must be recorded after
        // it. The permission is granted before setup so that MainActivity finds it already granted
        // when it is created.
        freshProcess();
        grantStorage();
        for (String sku : owned) {
            store.recordPurchase(sku);
        }
        // setup() drives the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    static void idle() {
        // The main looper is paused in this mode. idleFor moves its clock ahead one second and
        // runs only the tasks that fall due in that span, so work posted with a longer delay stays
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A file under external storage; both app folders exist, as after a first start. */
    static File storage(String path) {
        File root = Environment.getExternalStorageDirectory();
        // mkdirs returns false when a folder already exists, and that result is ignored. Any call
        // to storage, even one that only reads, therefore leaves both folders present.
        new File(root, "userSongs").mkdirs();
        new File(root, "userSetlists").mkdirs();
        return new File(root, path);
    }

    static void write(String path, String content) throws IOException {
        // read and write both use the platform default charset for getBytes and new String, so
        // text written here reads back unchanged.
        Files.write(storage(path).toPath(), content.getBytes());
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(storage(path).toPath()));
    }

    static void song(String name, String artist, String text, String key, int tempo, int duration) throws IOException {
        // For example, song("A", "Band", "", "C", 100, 200) writes
        // "[ARTIST]{Band}\n[TEXT]{}\n[KEY]{C}\n[TEMPO]{100}\n[DURATION]{200}", with no newline
        // after the last field.
        write("userSongs/" + name, "[ARTIST]{" + artist + "}\n[TEXT]{" + text + "}\n[KEY]{" + key + "}\n[TEMPO]{" + tempo + "}\n[DURATION]{" + duration + "}");
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // and this line then throws. The row must therefore be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the item with that title in the popup menu shown last. */
    static void clickPopup(String title) {
        // The latest popup's content view is treated as a ListView whose items are MenuItems. The
        // first item whose title matches exactly is the one clicked.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                // Passing getChildAt(i) assumes that the child index equals the adapter position,
                // which holds only while the list is not scrolled.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Reached when no title matches, so a missing menu entry fails the test here rather than
        // letting it go on silently.
        throw new AssertionError("no popup item " + title);
    }

    static void openDrawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_menu)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static AlertDialog dialog() {
        // The cast assumes that the last dialog shown is a support AlertDialog. confirm depends on
        // that to reach its positive button.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static View fragmentView(Activity activity, String tag) {
        // The fragment is found by tag in the framework fragment manager, so the dialog must have
        // been shown with that exact tag.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = startMain().get();
        View decor = main.getWindow().getDecorView();
        // NATIVE graphics mode lets draw() produce real pixels. The decor has a size here only
        // because setup has already laid it out.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, which under Maven is the module root.
        File folder = new File("target/screens");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "main.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The count comes from the list's current adapter, which is the default one unless a
        // search has replaced it.
        System.out.println("Songs in the list: " + main.itemList.getAdapter().getItemCount());
    }
}
