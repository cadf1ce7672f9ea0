package com.ixtefen.vetvchannel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start command (see README): the stand-ins come up, the manifest's launcher activity starts
 * under Robolectric, the splash is followed to Home, and what Home shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric grants none of the manifest's permissions by itself.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The launch intent names the manifest's launcher activity, so no activity class is
        // written here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume before it is returned.
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName());
        run(splash::isFinishing);
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the splash's shadow and built by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
        ListView list = findList(home.findViewById(android.R.id.content));
        // A row in the adapter means Home's data has arrived and been bound.
        run(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);

        System.out.println("Opened " + home.getClass().getSimpleName() + ": \"" + home.getTitle() + "\"");
        System.out.println("Drawer items: " + texts(home.findViewById(R.id.left_drawer)));
        System.out.println("List rows:");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a new row for each position, so rows
            // that are off screen print too.
            System.out.println("  " + texts(adapter.getView(i, null, list)));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // forName returns Class<?>, hence the unchecked cast.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Runs the main looper until the condition holds or 20 s have passed.
     */
    private static void run(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            // The do-while idles the looper at least once even when the condition already holds; a
            // timeout ends the loop without failing.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        // The search is depth first, so the first ListView in child order wins; null comes back
        // when there is none.
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A closed drawer is invisible, so only gone views are left out.
        if (view instanceof TextView && view.getVisibility() != View.GONE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
