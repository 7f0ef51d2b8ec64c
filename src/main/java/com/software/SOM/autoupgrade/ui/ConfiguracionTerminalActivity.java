/*
 * Configures the terminal through a chain of numeric-input dialogs: a password, then the
 * institution code, then the PDA code, each opened from the previous dialog's OK button. The two
 * codes are kept in static fields between steps. After the last step, generaTerminal writes them
 * with the current two-digit year into the terminal file. On success the result is RESULT_OK and
 * ViewUtils.finishApk is called; a write failure shows an alert whose button makes the same call.
 */
package com.software.SOM.autoupgrade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.software.SOM.autoupgrade.R;
import com.software.SOM.autoupgrade.constants.DialogType;
import com.software.SOM.autoupgrade.utils.DialogUtils;
import com.software.SOM.autoupgrade.utils.FileUtils;
import com.software.SOM.autoupgrade.utils.PathsUtils;
import com.software.SOM.autoupgrade.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ConfiguracionTerminalActivity extends Activity {

    // region Variables globales
    private static String codigoCortoInstitucion;
    /**
     * These are static, so the institution code set by one dialog is still there when the PDA
     * dialog's click writes the file; the values live as long as the process, not the activity.
     */
    private static String codigoPda;
    private static int resultCode;
    private Context context;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.configuracion_terminal_activity_layout);
        // Directories are prepared before the first dialog, ahead of the file write at the end of
        // the chain.
        FileUtils.crearDirectorios(this);
        creaAlertPassword();
    }

    // region Diálogos
    public void creaAlertPassword() {
        createDialog(context.getString(R.string.introducir_contrasena), DialogType.PASSWORD);
    }

    private void creaAlertCodigoInstitucion() {
        createDialog(context.getString(R.string.introducir_codigo_institucion), DialogType.INSTITUCION);
    }

    private void creaAlertCodigoPda() {
        createDialog(context.getString(R.string.introducir_codigo_pda), DialogType.PDA);
    }

    public void createDialog(String mensaje, DialogType dialogType){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(mensaje);

        EditText txtCodigo = new EditText(context);
        // The number input type only picks a numeric keyboard and does not check the text; the
        // institution and PDA steps accept an empty entry, which is written as an empty element.
        txtCodigo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtCodigo.setGravity(Gravity.CENTER_HORIZONTAL);
        txtCodigo.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        alertDialogBuilder.setView(txtCodigo);

        // The click listener is chosen by dialog type, so one builder serves all three steps.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.okey), getDialogClick(dialogType, txtCodigo));

        //Mostramos el Alert
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Only outside touches are blocked; the dialog's cancelable flag is left as it is.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
        ViewUtils.showKeyboardFrom(this, txtCodigo);
    }

    private DialogInterface.OnClickListener getDialogClick(DialogType dialogType, EditText txtCodigo){
        switch (dialogType) {
            case PASSWORD:
                return passwordEnteredEvent(txtCodigo);
            case INSTITUCION:
                return codigoInstitucionEnteredEvent(txtCodigo);
            default:
                ViewUtils.hideKeyboardFrom(this, txtCodigo);
                return codigoPdaEntered(txtCodigo);
        }
    }
    // endregion

    // region Events
    public DialogInterface.OnClickListener passwordEnteredEvent(EditText txtCodigo) {
        return (dialog, id) -> {
            // The entry is compared with a fixed code, and a match opens the institution dialog.
            if (txtCodigo.getText().toString().equals("9999")) {
                creaAlertCodigoInstitucion();
            } else {
                DialogUtils.customAlert(context,
                        context.getString(R.string.error_configuracion_terminal),
                        context.getString(R.string.error_contrasena_incorrecta),
                        (dialog1, which) -> {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // After the error alert's button, the password dialog is posted to
                            // reopen on the main looper 500 ms later; the number of attempts is
                            // not limited.
                            mainHandler.postDelayed(this::creaAlertPassword, 500);
                        }
                );
            }
        };
    }

    public DialogInterface.OnClickListener codigoInstitucionEnteredEvent(EditText txtCodigo) {
        return (dialog, which) -> {
            // The text is read when OK is pressed, not when the dialog is built, so it holds what
            // the user typed.
            codigoCortoInstitucion = txtCodigo.getText().toString();
            creaAlertCodigoPda();
        };
    }

    public DialogInterface.OnClickListener codigoPdaEntered(EditText txtCodigo) {
        return (dialog, which) -> {
            codigoPda = txtCodigo.getText().toString();
            // The result starts as OK and is downgraded if the file cannot be written.
            resultCode = Activity.RESULT_OK;
            // When writing fails, generaTerminal has already shown an exit alert, whose button ends
            // the screen, and the result is set to RESULT_CANCELED.
            if (!generaTerminal()) {
                resultCode = Activity.RESULT_CANCELED;
            }
            setResult(resultCode);
            if (resultCode == Activity.RESULT_OK) {
                ViewUtils.finishApk(this);
            }
        };
    }
    // endregion

    // region Escritura ficheros
    private boolean generaTerminal() {
        try {
            // The pattern "yy" keeps the last two digits of the current year, which go into
            // ANYBUT.
            SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yy", Locale.getDefault());
            String anyo = simpleDateFormatYear.format(Calendar.getInstance().getTime());

            // With institution 12 and PDA 345, the file starts
            // <FIG_TERMINAL><CODINSTIT>12</CODINSTIT><IDTERMINAL>345</IDTERMINAL>; the counters
            // and the remaining tags are fixed text.
            String contenido = "<FIG_TERMINAL><CODINSTIT>" + codigoCortoInstitucion +
                    "</CODINSTIT><IDTERMINAL>" + codigoPda +
                    "</IDTERMINAL><ANYBUT>" + anyo +
                    "</ANYBUT><CNTBUT>1</CNTBUT><CNTBUTSAN>1</CNTBUTSAN><DSCONNECT>3</DSCONNECT><VERDESCBUT>0</VERDESCBUT></FIG_TERMINAL>";
            // This overwrites any previous terminal file; any exception from formatting or writing
            // goes to the catch, which returns false.
            FileUtils.sobreEscribeFichero(PathsUtils.rutaArxiuTerminal(), contenido);
            return true;
        } catch (Exception e) {
            showErrorCreatingTerminal();
            return false;
        }
    }

    private void showErrorCreatingTerminal() {
        String messageError = getString(R.string.error_escribiendo_fichero_terminal);
        killAppByErrorAlert(messageError);
    }
    // endregion

    // region Private methods
    private void killAppByErrorAlert(String messageError) {
        DialogUtils.customAlert(context,
                getString(R.string.error_configuracion_terminal),
                messageError,
                getString(R.string.app_sortir),
                (dialog1, which) -> ViewUtils.finishApk(this),
                false
        );
    }
    // endregion
}
