/*
 * Drives the logged-in home screen for the module tests. The constructor logs in, builds
 * MainActivity and blocks until the module list holds the expected number of rows. Every other
 * helper re-reads the list through the fragment tagged "app", so it keeps working after recreate
 * swaps the activity. Rows are addressed by display name through names(), and dialogs are
 * whichever one Robolectric recorded last.
 */
package com.branoro.fragment;

import static com.branoro.AppTestSupport.waitFor;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.activity.MainActivity;
import com.branoro.connect.R;
import com.branoro.map.sdk.model.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home of a logged-in user with its module list, as the module tests use it. */
class HomeModules {
    /**
     * Kept so recreate can rebuild the same activity through its full lifecycle.
     */
    final ActivityController<MainActivity> controller;
    /**
     * Not final: recreate replaces it with the new activity instance.
     */
    MainActivity main;

    HomeModules(String account, String password, int modules) {
        AppTestSupport.login(account, password);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The adapter fills asynchronously, so waiting for the exact count (eight in these tests)
        // proves the list has loaded.
        waitFor(() -> list().getAdapter().getCount() == modules);
    }

    void recreate() {
        // The count is taken before recreating, so the new activity is waited on until it shows
        // the same number of rows.
        int modules = list().getAdapter().getCount();
        main = controller.recreate().get();
        waitFor(() -> list().getAdapter().getCount() == modules);
    }

    ListView list() {
        // Looked up on every call because a recreated activity brings a new fragment and view.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("app").getView();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(module(i).getName());
        }
        return names;
    }

    ModuleInfo module(int position) {
        return (ModuleInfo) list().getAdapter().getItem(position);
    }

    /** What the row's ProgressButton shows. */
    String button(String name) {
        int position = names().indexOf(name);
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works for rows that are not laid out.
        return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(R.id.pb_module))
                .getText().toString();
    }

    void click(String name) {
        int position = names().indexOf(name);
        // There is no row view here, and the position doubles as the item id.
        list().performItemClick(null, position, position);
        waitFor(() -> true);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog (its click reaches the listener through the main looper). */
    static void press(int which) {
        dialog().getButton(which).performClick();
        waitFor(() -> true);
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
