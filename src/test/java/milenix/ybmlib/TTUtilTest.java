/*
 * Checks small helpers from the library. A stored boolean must be gone once its preference file is
 * cleared, and GetDay must map year, month and day strings to a Calendar weekday. The static
 * loading dialog must close without a handle, and TTDialog's progress dialog must replace an
 * earlier one while keeping its button labels and callbacks.
 */
package milenix.ybmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TTUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void prefBoolIsClearedWithItsPreferences() {
        TTPref.SaveBool(app, "flag", "ttpref", true);
        TTPref.RemoveAll(app, "ttpref");
        assertFalse(TTPref.GetBool(app, "flag", "ttpref", false));
    }

    @Test
    public void utilDayOfDateAndLoadingClosed() throws Exception {
        // Months are 1-based: 2024-03-01 is a Friday and 2024-04-01 a Monday. Reading "3" as a
        // 0-based month would give April 1, a Monday, so the first assert fails if the offset is
        // lost.
        assertEquals(Calendar.FRIDAY, TTUtil.GetDay("2024", "3", "1"));
        assertEquals(Calendar.MONDAY, TTUtil.GetDay("2024", "4", "1"));

        TTUtil.ShowLoading(Robolectric.buildActivity(Activity.class).setup().get(), "", "Loading");
        Dialog loading = ShadowDialog.getLatestDialog();
        // CloseLoading takes no argument, so it reaches the dialog that ShowLoading opened by
        // itself. The test fetches that dialog from ShadowDialog only to check it.
        TTUtil.CloseLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void dialogButtonsKeepTheirLabels() throws Exception {
        StringBuilder clicks = new StringBuilder();
        TTDialog dialog = new TTDialog(Robolectric.buildActivity(Activity.class).setup().get(), new TTDialog.DialogResult() {
            public void clickNegative() { clicks.append("negative"); }
            public void clickPositive() { clicks.append("positive"); }
            public void keyEvent(int keyCode) { }
        });
        dialog.ShowProgress("Download", 100, "Cancel", "OK");
        Dialog first = ShadowDialog.getLatestDialog();
        // The second ShowProgress must dismiss the first dialog rather than stack a new one over
        // it.
        dialog.ShowProgress("Download", 100, "Cancel", "OK");
        assertFalse(first.isShowing());

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OK", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Button negative = shown.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cancel", negative.getText().toString());
        negative.performClick();
        // The dialog delivers the button click through the main looper, so clicks only shows it
        // after idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("negative", clicks.toString());
        dialog.CloseProgress();
    }
}
