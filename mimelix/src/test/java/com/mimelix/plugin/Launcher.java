/*
 * Drives the plug-in's launch by hand and prints what appears. MainActivity is built, the activity
 * it starts next is built as UIActivity from that same Intent, and any dialog still showing on top
 * is printed too. Each screen is printed as the visible text of its view tree, found by a
 * depth-first walk.
 */
package com.mimelix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelix.plugin.ui.MainActivity;
import com.mimelix.plugin.ui.UIActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (not a test): with the stub server running, the host opens the plug-in's
 * entry, MainActivity, and this prints the screen that shows and its texts.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes MainActivity started an activity; if none was recorded, this Intent is null.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("MainActivity finished: " + main.isFinishing() + ", opened " + next.getComponent().getClassName());
        // Passing the captured Intent lets UIActivity receive the same extras MainActivity sent.
        UIActivity ui = Robolectric.buildActivity(UIActivity.class, next).setup().get();
        print("UIActivity", ui.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("dialog over it", dialog.getWindow().getDecorView());
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
