/*
 * Robolectric tests of LoadingDialog, which keeps one dialog at a time through static calls:
 * showing again while one is up reuses it, dismissing lets the next show make a new one, and a
 * title name with no matching string is only logged while the dialog still shows. tearDown
 * dismisses the dialog so none outlives a test.
 */
package com.landenex.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        LoadingDialog.dismissDialog();
    }

    @Test
    public void showsTitleAndSpinnerOnceUntilDismissed() {
        // The title argument names a string resource, whose text becomes the dialog title.
        LoadingDialog.show(activity, "landenex_loading", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading…", ((TextView) dialog.findViewById(R.id.landenex_title)).getText().toString());
        // The spinner view runs a rotation animation.
        assertTrue(dialog.findViewById(R.id.landenex_loading_view).getAnimation() instanceof RotateAnimation);

        LoadingDialog.show(activity);
        // Already showing, so no new dialog is made.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        LoadingDialog.dismissDialog();
        assertFalse(dialog.isShowing());
        LoadingDialog.show(activity);
        // After dismissal the next show builds a new dialog.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownTitleIsOnlyLogged() {
        LoadingDialog.show(activity, "no_such_title", true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("get title string failed, no_such_title")));
    }
}
