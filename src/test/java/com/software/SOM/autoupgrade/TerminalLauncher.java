/*
 * Plays both the user and the system for the app in one polling loop. Each pass calls Phone.idle,
 * logs the screen line when it changes and any new toast, and answers the newest unanswered
 * dialog. It also hands a finished configuration activity's result back to the main activity and
 * deals with one started intent. Input comes from a reader and the log goes to a print stream, so
 * StartTest can script both while start uses the console.
 */
package com.software.SOM.autoupgrade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.software.SOM.autoupgrade.ui.ConfiguracionTerminalActivity;
import com.software.SOM.autoupgrade.ui.InstalacionActivity;
import com.software.SOM.autoupgrade.utils.PackageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as a phone would, under Robolectric, with external storage in the folder
 * given on the command line. It prints what the screen shows, answers each text dialog with a line
 * of standard input, presses each dialog's button, and ends once SOM_PDA starts. Run by the
 * README's start (exec:exec), not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalLauncher {

    public static void main(String[] args) {
        // JUnitCore creates the test itself and passes it no arguments, so the storage folder
        // reaches start through this system property.
        System.setProperty("terminal.storage", args[0]);
        // Exits with status 1 after printing the first failure's trace, or with 0 when the test
        // passed.
        for (Failure failure : JUnitCore.runClasses(TerminalLauncher.class).getFailures()) {
            System.out.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void start() throws Exception {
        Phone.setUp(new File(System.getProperty("terminal.storage")), "terminal-1", true);
        run(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    /**
     * Starts the launcher activity and does the user's and the system's part until SOM_PDA
     * starts, whose intent it gives; null when the app or the input ends first.
     */
    public static Intent run(BufferedReader input, PrintStream out) throws Exception {
        InstalacionActivity main = Robolectric.buildActivity(InstalacionActivity.class).setup().get();
        Activity configuration = null;
        Intent configurationIntent = null;
        AlertDialog answered = null;
        String screen = "";
        int toasts = 0;
        // quiet counts passes in a row with no new dialog and no started activity; either one
        // resets it to 0, and 600 such passes end in the exception below.
        for (int quiet = 0; quiet < 600; quiet++) {
            Phone.idle();
            // Hidden views read as empty, so the line still changes when one disappears. A
            // download shows up as, for instance, "... | butlleti.zip | 100%", the form StartTest
            // looks for.
            String shown = text(main, R.id.tvTitleBig) + " | " + text(main, R.id.tvSubtitle) + " | "
                    + text(main, R.id.tvCurrentFile) + " | " + text(main, R.id.instalacion_activity_progreso_texto_text_view);
            if (!shown.equals(screen)) {
                out.println("[screen] " + (screen = shown));
            }
            // Only the count is compared, so when several toasts appear between two passes just
            // the latest one is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog stays the same object while it is open, so comparing it with
            // answered keeps it from being answered twice.
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                answered = dialog;
                quiet = 0;
                out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                View field = shadowOf(dialog).getView();
                // Only a dialog whose view is an EditText uses up an input line; when input runs
                // out, run gives null instead of pressing the button.
                if (field instanceof EditText) {
                    String line = input.readLine();
                    if (line == null) {
                        return null;
                    }
                    ((EditText) field).setText(line.trim());
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // ConfiguracionTerminalActivity is built on its own, outside main's stack. Once it
            // finishes, its result code and data are handed to main by hand, with the intent that
            // started it.
            if (configuration != null && configuration.isFinishing()) {
                shadowOf(main).receiveResult(configurationIntent, shadowOf(configuration).getResultCode(),
                        shadowOf(configuration).getResultIntent());
                configuration = null;
            }
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started == null) {
                if (main.isFinishing()) {
                    return null;
                }
                continue;
            }
            quiet = 0;
            ComponentName component = started.getComponent();
            // An intent without a component is meant for the system, and Phone.answer plays the
            // system's reply. It is logged by action and data, for instance UNINSTALL_PACKAGE with
            // package:com.android.SOM_PDA. When it carries no data, it is logged by the last
            // requested permissions instead.
            if (component == null) {
                out.println("[system] " + started.getAction() + " " + (started.getData() != null ? started.getData()
                        : String.join(" ", shadowOf(main).getLastRequestedPermission().requestedPermissions)));
                Phone.answer(main, started);
            } else if (component.getClassName().equals(ConfiguracionTerminalActivity.class.getName())) {
                configurationIntent = started;
                configuration = Robolectric.buildActivity(ConfiguracionTerminalActivity.class, started).setup().get();
            } else {
                out.println("[start] " + component.flattenToShortString());
                // Reaching SOM_PDA ends the run. Any other app, such as the tracking app's
                // MainActivity, is reported back to main as RESULT_OK with no data.
                if (component.getPackageName().equals(PackageUtils.getPackageNameByKey(PackageUtils.PackageKey.SOMPDA))) {
                    return started;
                }
                shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
            }
        }
        throw new IllegalStateException("The app did nothing for a minute");
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
