/*
 * Drives the terminal configuration dialogs one after another: a password that is refused, then
 * one that is accepted, then the institution code and the PDA code. After that the activity is
 * expected to finish with RESULT_OK, and the codes must be readable from the terminal file through
 * TerminalUtils.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.software.SOM.autoupgrade.ui.ConfiguracionTerminalActivity;
import com.software.SOM.autoupgrade.utils.TerminalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTerminalActivityTest {

    /** The title of the dialog on the screen; with a text, types it and presses the button. */
    private static String answer(String text) throws InterruptedException {
        // The title is read before the click, since pressing the positive button moves the
        // activity on to its next dialog. The dialog's custom view is taken to be the EditText.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String title = String.valueOf(shadowOf(dialog).getTitle());
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        return title;
    }

    @Test
    public void aWrongPasswordIsRefusedThenTheCodesAreWrittenToTheTerminalFile() throws Exception {
        Phone.freshStorage(true);
        ConfiguracionTerminalActivity activity = Robolectric.buildActivity(ConfiguracionTerminalActivity.class).setup().get();

        assertEquals(activity.getString(R.string.introducir_contrasena), answer("1234"));
        // The refusal dialog takes no text and is only dismissed, after which the password prompt
        // comes back.
        assertEquals(activity.getString(R.string.error_configuracion_terminal), answer(null));
        // Waits up to ten seconds for the repeated prompt to be showing before answering it.
        assertTrue(Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(activity.getString(R.string.introducir_contrasena), answer("9999"));
        assertEquals(activity.getString(R.string.introducir_codigo_institucion), answer("0801"));
        assertEquals(activity.getString(R.string.introducir_codigo_pda), answer("7"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TerminalUtils terminal = new TerminalUtils();
        assertEquals("0801", terminal.getParametre("CODINSTIT"));
        assertEquals("7", terminal.getParametre("IDTERMINAL"));
    }
}
