/*
 * Builds and immediately shows alert dialogs that have a single positive button. Every helper ends
 * in the six-argument customAlert. Most error helpers pair a title and a message resource with
 * closeAppListener, so pressing the button ends the process. killAppByErrorAlert and
 * alertNoNetwork take a different action.
 */
package com.software.SOM.autoupgrade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.software.SOM.autoupgrade.R;

public class DialogUtils {

    /**
     * Shared by the error helpers; System.exit(0) ends the whole process with a normal exit
     * status.
     */
    private static DialogInterface.OnClickListener closeAppListener = (dialog, which) -> System.exit(0);

    /**
     * Uses the app_sortir button label and keeps the dialog cancelable, so the back key dismisses
     * it without running clickAction.
     */
    public static void customAlert(Context context, String title, String message, DialogInterface.OnClickListener clickAction) {
        customAlert(context, title, message, context.getString(R.string.app_sortir), clickAction, true);
    }

    /**
     * Nothing is kept: the dialog is created and shown in one chain, so the context must be able
     * to host a window, such as a live Activity.
     */
    public static void customAlert(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener clickAction, Boolean cancelable) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title).setCancelable(cancelable)
                .setMessage(message)
                .setPositiveButton(buttonText, clickAction)
                .create()
                .show();

    }

    public static void killAppByErrorAlert(Activity activity, String message) {
        // Not cancelable, so the button is the only way to dismiss it, and pressing it calls
        // ViewUtils.finishApk with the same activity.
        customAlert(activity, activity.getString(R.string.error_configuracion_terminal), message, activity.getString(R.string.app_sortir), (dialog, which) -> ViewUtils.finishApk(activity), false);
    }


    public static void customMessageAlert(Context context, String message) {
        customAlert(context, context.getString(R.string.error_configuracion_terminal), message, closeAppListener);
    }

    public static void alertInstallTerminal(Context context) {
        customAlert(context, context.getString(R.string.error_instalacion_ficheros), context.getString(R.string.error_instalacion_terminal), closeAppListener);
    }

    public static void alertGetConfiguration(Context context) {
        customAlert(context, context.getString(R.string.error_instalacion_ficheros), context.getString(R.string.error_obteniendo_configuracion), closeAppListener);
    }

    public static void alertApkInstallation(Context context) {
        customAlert(context, context.getString(R.string.error_instalacion_ficheros), context.getString(R.string.error_install_apk), closeAppListener);
    }

    public static void alertDownloadFiles(Context context) {
        customAlert(context, context.getString(R.string.error_instalacion_ficheros), context.getString(R.string.error_descargando_ficheros), closeAppListener);
    }

    public static void alertGetInformationError(Context context) {
        customAlert(context, context.getString(R.string.error_instalacion_ficheros), context.getString(R.string.error_lista_updatear), closeAppListener);
    }

    public static void alertUpdateAgentes(Context context) {
        customAlert(context, context.getString(R.string.error_instalacion_ficheros), context.getString(R.string.error_update_agentes), closeAppListener);
    }


    public static void alertErrorStartSomPda(Context context) {
        customAlert(context, context.getString(R.string.error_instalacion_ficheros), context.getString(R.string.error_iniciando_som_pda), closeAppListener);
    }

    /**
     * The caller decides what pressing the button does.
     */
    public static void alertNoNetwork(Context context, DialogInterface.OnClickListener clickAction) {
        customAlert(context, context.getString(R.string.error_network_connexion), context.getString(R.string.error_network_connexion_large), clickAction);
    }

    /**
     * Shows the configuration-error title with the long network-connection message rather than a
     * message of its own.
     */
    public static void alertUnknowError(Context context) {
        customAlert(context, context.getString(R.string.error_configuracion_terminal), context.getString(R.string.error_network_connexion_large), closeAppListener);
    }
}
