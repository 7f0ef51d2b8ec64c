/*
 * Runs the update flow when the app starts. Once storage permissions are granted, it prepares
 * local folders and data, reads or creates the terminal configuration, and asks the web service
 * which files this device must update. It then downloads those files one at a time, and
 * filesToUpdate serves as a queue shared by the download and web-service callbacks. Each
 * downloaded file is installed, uninstalled first, or only reported, and the service's reply to
 * that report moves on to the next file. System screens opened here report back through
 * onActivityResult, keyed by the request codes below. When the queue is empty, the received agents
 * are stored and the app keyed SOMTRACKING is launched, followed by the one keyed SOMPDA.
 */
package com.software.SOM.autoupgrade.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.software.SOM.autoupgrade.R;
import com.software.SOM.autoupgrade.SharedPreferencesManager;
import com.software.SOM.autoupgrade.asynctask.DownloadTask;
import com.software.SOM.autoupgrade.constants.Events;
import com.software.SOM.autoupgrade.db.ButlletiService;
import com.software.SOM.autoupgrade.domain.Agente;
import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.listeners.ApksInstallationListener;
import com.software.SOM.autoupgrade.listeners.DownloadListener;
import com.software.SOM.autoupgrade.listeners.SomWebServiceEventListener;
import com.software.SOM.autoupgrade.utils.ApkUtils;
import com.software.SOM.autoupgrade.utils.DeviceUtils;
import com.software.SOM.autoupgrade.utils.DialogUtils;
import com.software.SOM.autoupgrade.utils.FileUtils;
import com.software.SOM.autoupgrade.utils.Logger;
import com.software.SOM.autoupgrade.utils.NetUtils;
import com.software.SOM.autoupgrade.utils.PackageUtils;
import com.software.SOM.autoupgrade.utils.PathsUtils;
import com.software.SOM.autoupgrade.utils.PermissionUtils;
import com.software.SOM.autoupgrade.utils.TerminalUtils;
import com.software.SOM.autoupgrade.ws.SomWebService;
import com.software.SOM.autoupgrade.ws.responses.RespuestaInfoActualizar;
import com.software.SOM.autoupgrade.ws.responses.RespuestaSetActualizacion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own listener for permission results, downloads, web-service replies and installation
 * completion, so each step of the flow re-enters through one of these callbacks on this instance.
 */
public class InstalacionActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        DownloadListener, SomWebServiceEventListener, ApksInstallationListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
     * launched screen has returned, so each must stay distinct.
     */
    private static final int REQUEST_INSTALL_PACKAGE = 3;
    private static final int REQUEST_CONFIG_TERMINAL = 4;
    private static final int REQUEST_START_TRACKING = 5;
    private static final int REQUEST_UNINSTALL_SOMPDA = 6;

    /**
     * Permissions still missing; entries are removed as the user grants them, and the flow
     * continues only once the list is empty.
     */
    private ArrayList<String> permissionsToRequest;

    private TextView tituloActivityTextView;
    private TextView progressText;
    private TextView ficheroActualTituloTextView;
    private TextView subtituloActivityTextView;
    /**
     * Sorted queue of files still to handle; the head is the one being downloaded, and
     * updateNextFile removes it by matching ficheroUpdateActual before the next download starts.
     */
    private ArrayList<FicheroUpdatear> filesToUpdate;
    /**
     * Identify this device to the web service; filled by configureWithTerminal and sent with each
     * query and each file report.
     */
    public String idDispositivo, numeroPda, codigoInstitucion;
    /**
     * Set together with ficheroUpdateActual in downloadComplete and read later by the install,
     * uninstall and self-update steps.
     */
    private Uri uriFicheroActual;
    private ProgressBar progressBar;
    private FicheroUpdatear ficheroUpdateActual;
    private Context context;
    private SomWebService somWebService;
    /**
     * Filled with the value returned by TerminalUtils.compruevaYrecreaArchivoTerminal while
     * configuring.
     */
    public String versionDescargaButlletiDb;
    /**
     * Agents from the service reply, held until the queue is empty and then written by
     * storeNewAgentes.
     */
    private ArrayList<Agente> agentes;
    private SharedPreferencesManager prefs;
    /**
     * Set once the backup data zip has been unpacked, so tryToReplaceButlletiAndRestart retries at
     * most once per activity instance.
     */
    private boolean butlletiReemplazado;

    /**
     * setupView must run before anything touches the views, and prefs must exist before the flow
     * can reach saveMinPDAVersion or startPda.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();

        this.context = this;

        this.prefs = new SharedPreferencesManager(this);

        checkPermissionsAndContinue();
    }

    /**
     * The result code is used only for terminal configuration; install success is judged in
     * apkInstalled by checking installed packages. Returning from uninstall starts installation of
     * the downloaded apk, and returning from the tracking app moves on to the PDA app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONFIG_TERMINAL:
                terminalConfigured(resultCode);
                break;
            case REQUEST_INSTALL_PACKAGE:
                apkInstalled();
                break;
            case REQUEST_START_TRACKING:
                startPda();
                break;
            case REQUEST_UNINSTALL_SOMPDA:
                apkInstallationProcess();
                break;
        }
    }

    /**
     * Only the first grant result is checked, and a denial stops the flow with no message. Each
     * grant removes its permission; while others remain they are requested again, and once none
     * remain configureAndLaunch runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                switch (requestCode) {
                    case Events.PERMISSION_WRITE_EXTERNAL_EVENT_ID:
                        permissionsToRequest.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case Events.PERMISSION_READ_EXTERNAL_EVENT_ID:
                        permissionsToRequest.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                        break;
                }

                if (permissionsToRequest.size() == 0) {
                    configureAndLaunch();
                } else {
                    new PermissionUtils().requestUserPermissions(this, permissionsToRequest);
                }
            }
        }
    }

    private void setupView() {

        this.setContentView(R.layout.instalacion_activity_layout);

        this.tituloActivityTextView = findViewById(R.id.tvTitleBig);
        this.progressBar = findViewById(R.id.instalacion_activity_progress_bar);
        this.progressText = findViewById(R.id.instalacion_activity_progreso_texto_text_view);
        this.ficheroActualTituloTextView = findViewById(R.id.tvCurrentFile);
        this.subtituloActivityTextView = findViewById(R.id.tvSubtitle);
    }

    /**
     * Both branches reach configureAndLaunch: directly when nothing is missing, or later through
     * onRequestPermissionsResult.
     */
    private void checkPermissionsAndContinue() {
        PermissionUtils permissionUtils = new PermissionUtils();
        permissionsToRequest = permissionUtils.checkUserPermissions(this);
        if (permissionsToRequest.size() > 0) {
            permissionUtils.requestUserPermissions(this, permissionsToRequest);
        } else {
            configureAndLaunch();
        }
    }

    private void configureAndLaunch() {

        // Local setup runs even without network; offline, the user is alerted and dismissing the
        // dialog skips updating and goes straight to launching the apps.
        performLocalSetup();

        if (NetUtils.checkNetworkStatus(this)) {
            this.somWebService = new SomWebService();
            this.beginInstallationProcess();

        } else {
            DialogUtils.alertNoNetwork(context, (dialogInterface, i) -> startTracking());
        }
    }

    /**
     * Removing the finished file and re-entering downloadFilesRecursively advances the queue; when
     * the list becomes empty that call finishes the update.
     */
    private void updateNextFile() {
        this.filesToUpdate.remove(ficheroUpdateActual);
        this.downloadFilesRecursively();
    }

    /**
     * Data zips are unpacked only when crearDirectorios reports success; a failure while unpacking
     * shows a configuration alert but does not stop configureAndLaunch.
     */
    private void performLocalSetup() {
        if (FileUtils.crearDirectorios(this)) {
            try {
                ApkUtils.descomprimeZipsDatos(Logger.getInstance());
            } catch (Exception e) {
                DialogUtils.alertGetConfiguration(context);
            }
        }
    }

    private void beginInstallationProcess() {
        try {
            // With a terminal file present, its values are read here and the service is queried;
            // otherwise the configuration screen opens and the flow resumes in terminalConfigured
            // through REQUEST_CONFIG_TERMINAL.
            if (FileUtils.existeFichero(PathsUtils.rutaArxiuTerminal())) {
                if (configureWithTerminal()) {
                    requestRequiredInfo();
                }

            } else {
                // Inicia la configuración del terminal
                Intent terminal = new Intent(this, ConfiguracionTerminalActivity.class);
                this.startActivityForResult(terminal, REQUEST_CONFIG_TERMINAL);
            }
        } catch (Exception e) {
            DialogUtils.alertGetInformationError(context);
        }
    }

    private void requestRequiredInfo() {
        try {
            // The reply comes back through getInformacionAdescargarHasResponse, since this
            // activity is passed as the listener.
            this.somWebService.getUpdateInfoForThisInstitution(this.idDispositivo,
                    this.numeroPda, this.codigoInstitucion, this);
        } catch (Exception e) {
            DialogUtils.alertGetInformationError(context);
        }
    }

    private void updateDataAndApps(RespuestaInfoActualizar infoActualizar) {
        // The required PDA version is saved from the full list before it is filtered, so startPda
        // can check it even when no PDA file needs updating. A null filtered list means an error
        // was already shown, and nothing is downloaded.
        saveMinPDAVersion(infoActualizar.ficherosUpdatear);
        filesToUpdate = getSortedFilesPendingToUpdate(infoActualizar.ficherosUpdatear);
        agentes = infoActualizar.agentes;
        if (filesToUpdate != null) {
            downloadFilesRecursively();
        }
    }

    /**
     * Each file whose lower-cased name contains pda sets the required version and the allow-newer
     * flag; if several match, the last one in the list wins.
     */
    private void saveMinPDAVersion(ArrayList<FicheroUpdatear> ficherosUpdatear) {
        for (FicheroUpdatear fichero : ficherosUpdatear) {
            if (fichero.nombre.toLowerCase().contains("pda")) {
                this.prefs.setPdaVersionRequired(fichero.numeroVersion);
                this.prefs.setAllowNewerVersions(fichero.permiteVersionesDistintas);
            }
        }
    }

    private void apkUninstallProcess() {

        try {
            Handler handler = new Handler(this.context.getMainLooper());
            // After a one-second delay on the main thread, the system uninstall screen opens for
            // packageDesinstalar; its return starts installation of the downloaded apk through
            // REQUEST_UNINSTALL_SOMPDA.
            handler.postDelayed(() -> {
                Uri packageURI = Uri.parse("package:" + ficheroUpdateActual.packageDesinstalar);
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                startActivityForResult(uninstallIntent, REQUEST_UNINSTALL_SOMPDA);
            }, 1000);

        } catch (Exception e) {
            DialogUtils.alertDownloadFiles(context);
        }
    }

    private void apkInstallationProcess() {

        try {
            Handler handler = new Handler(this.context.getMainLooper());
            handler.postDelayed(() -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // From API 24, a plain file Uri cannot be handed to another app, so the apk is
                // exposed through this app's FileProvider with the .provider authority and read
                // permission; older versions pass the file Uri with the apk MIME type. The result
                // returns to apkInstalled through REQUEST_INSTALL_PACKAGE.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    Uri apkURI = FileProvider.getUriForFile(
                            context, context
                                    .getApplicationContext()
                                    .getPackageName() + ".provider", new File(uriFicheroActual.getPath()));
                    intent.setData(apkURI);
                } else {
                    intent.setDataAndType(uriFicheroActual, "application/vnd.android.package-archive");
                }
                startActivityForResult(intent, REQUEST_INSTALL_PACKAGE);
            }, 1000);

        } catch (Exception e) {
            DialogUtils.alertDownloadFiles(context);
        }
    }

    /**
     * An installed file is deleted and reported to the service, whose reply advances the queue. A
     * file whose name contains som_pda that failed to install stops the flow with an alert, while
     * any other failed file is skipped without being reported.
     */
    private void apkInstalled() {
        if (ApkUtils.isAppInstalled(ficheroUpdateActual, InstalacionActivity.this.context)) {
            FileUtils.eliminarFichero(uriFicheroActual.getPath());

            notifyFileUpdated(ficheroUpdateActual);
        } else {
            if (ficheroUpdateActual.nombre.toLowerCase().contains("som_pda")) {
                DialogUtils.alertApkInstallation(context);
            } else {
                updateNextFile();
            }
        }
    }

    private void startTracking() {

        // The tracking app's MainActivity is launched with AUTOUPGRADE_START only if it can start
        // at its minimum version; if not, or if launching throws, the flow goes straight to
        // startPda. After a normal launch, startPda runs when the tracking app returns through
        // REQUEST_START_TRACKING.
        if (ApkUtils.puedeIniciarApk(PackageUtils.PackageKey.SOMTRACKING, InstalacionActivity.this.context,
                PackageUtils.minVersion(PackageUtils.PackageKey.SOMTRACKING))) {

            try {
                Intent intentTracking = new Intent(Intent.ACTION_MAIN);
                intentTracking.setComponent(new ComponentName(PackageUtils.getPackageNameByKey(PackageUtils.PackageKey.SOMTRACKING),
                        PackageUtils.getPackageNameByKey(PackageUtils.PackageKey.SOMTRACKING) + ".MainActivity"));
                intentTracking.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle data = new Bundle();
                data.putBoolean("AUTOUPGRADE_START", true);
                intentTracking.putExtras(data);
                startActivityForResult(intentTracking, REQUEST_START_TRACKING);
            } catch (Exception e) {
                startPda();
            }
        } else {
            startPda();
        }
    }

    private void startPda() {
        // The PDA app launches only if it passes the version rule saved by saveMinPDAVersion. It
        // is started in a new task and this activity finishes right after; any failure shows an
        // alert and the flow stops.
        if (ApkUtils.puedeIniciarApkPDA(PackageUtils.PackageKey.SOMPDA,
                InstalacionActivity.this.context,
                prefs.getPdaVersionRequired(),
                prefs.getAllowNewerVersions())) {

            try {
                Intent intentPDA = new Intent(Intent.ACTION_MAIN);
                intentPDA.setComponent(new ComponentName(PackageUtils.getPackageNameByKey(PackageUtils.PackageKey.SOMPDA),
                        PackageUtils.getPackageNameByKey(PackageUtils.PackageKey.SOMPDA) + ".IniciBBDD"));
                intentPDA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                intentPDA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentPDA.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intentPDA);
                finish();

            } catch (Exception e) {
                DialogUtils.alertErrorStartSomPda(context);
            }
        } else {
            DialogUtils.alertErrorStartSomPda(context);
        }
    }

    /**
     * Returns true when there is nothing to store or storing succeeds, so a null or empty list
     * counts as success. On failure it tries the backup replacement, which may call this method
     * again and launch the PDA app, and returns false so updateCompleted does not continue a
     * second time.
     */
    private boolean storeNewAgentes(ArrayList<Agente> agentes) {
        try {
            if (agentes != null && agentes.size() > 0) {
                ButlletiService.getInstance().updateAgentes(agentes);
            }
            return true;
        } catch (Exception e) {
            Log.e("storeAgentes", e.toString());
            tryToReplaceButlletiAndRestart(agentes);
        }
        return false;
    }

    /**
     * If unpacking throws, the app is restarted. If the retried store fails, the nested call
     * reaches the else branch because the flag is already set, and shows the agents alert.
     */
    private void tryToReplaceButlletiAndRestart(ArrayList<Agente> agentes){
        File butlletiZip = new File(PathsUtils.rutaArxiuButlletiZip());
        Log.e("ButRestart", "butlletiZip.exists() = "+butlletiZip.exists());
        // the backup zip is unpacked once: if the agents still can't be stored, the error is shown
        if(butlletiZip.exists() && !butlletiReemplazado){
            butlletiReemplazado = true;
            try{
                ApkUtils.descomprimeZipsDatos(Logger.getInstance());
                Log.e("ButRestart", "replaced");
                if(storeNewAgentes(agentes)){
                    startPda();
                }
            } catch (Exception e){
                Log.e("butlletiReplace", e.toString());
                restartApp();
            }
        } else {
            DialogUtils.alertUpdateAgentes(context);
        }
    }

    /**
     * Schedules this activity to open about 100 ms later via an alarm, then ends the process;
     * FLAG_CANCEL_CURRENT replaces any pending intent with the same id so only the new one fires.
     */
    private void restartApp(){
        Intent mStartActivity = new Intent(context, InstalacionActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,    mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, mPendingIntent);
        System.exit(0);
    }

    private ArrayList<FicheroUpdatear> getSortedFilesPendingToUpdate(ArrayList<FicheroUpdatear> ficherosUpdatear) {
        ArrayList<FicheroUpdatear> returnValue;
        try {
            // comparaFicherosUpdatear decides which files still need updating, and the result is
            // sorted by FicheroUpdatear's natural ordering, which sets the processing order. On
            // error the user is alerted and null is returned, which updateDataAndApps treats as
            // nothing to download.
            returnValue = ApkUtils.comparaFicherosUpdatear(ficherosUpdatear, context, Logger.getInstance());
            Collections.sort(returnValue);
        } catch (Exception e) {
            DialogUtils.alertDownloadFiles(context);
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * The recursion goes through callbacks: each DownloadTask reports to downloadComplete, and the
     * chain returns here via updateNextFile, one file at a time. Progress views are reset before
     * each download; when the queue is empty they are hidden and updateCompleted runs.
     */
    private void downloadFilesRecursively() {
        try {
            if (filesToUpdate.size() > 0) {
                FicheroUpdatear fileToDownload = filesToUpdate.get(0);
                progressText.setText("0%");
                updateCurrentFile(fileToDownload.nombre);
                progressBar.setProgress(0);
                new DownloadTask(InstalacionActivity.this, fileToDownload, InstalacionActivity.this).execute();
            } else {
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                ficheroActualTituloTextView.setVisibility(View.GONE);
                subtituloActivityTextView.setVisibility(View.GONE);
                tituloActivityTextView.setText(getString(R.string.aplicaciones_instaladas_titulo));
                this.updateCompleted();
            }
        } catch (Exception e) {
            DialogUtils.alertDownloadFiles(context);
        }
    }

    private void updateCurrentFile(String nombre) {
        String label = getString(R.string.fichero_actual) + " " + nombre;
        ficheroActualTituloTextView.setText(label);
    }

    /**
     * A downloaded file whose name contains autoupgrade is installed from a dialog the user must
     * confirm. The installer starts without a request code and this activity finishes, so this
     * file is not reported to the service and the queue does not advance here.
     */
    private void startUpdateUpgraderProcess() {
        DialogUtils.customAlert(InstalacionActivity.this, getString(R.string.app_atencion),
                getString(R.string.se_requiere_actualizar_autoupgrade),
                getString(R.string.update), (dialogInterface, i) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        Uri apkURI = FileProvider.getUriForFile(
                                InstalacionActivity.this, InstalacionActivity.this
                                        .getApplicationContext()
                                        .getPackageName() + ".provider", new File(uriFicheroActual.getPath()));
                        intent.setData(apkURI);

                    } else {
                        intent.setDataAndType(uriFicheroActual, "application/vnd.android.package-archive");
                    }
                    this.startActivity(intent);
                    this.finish();
                }, false);
    }

    private void notifyFileUpdated(FicheroUpdatear ficheroUpdatear) {
        // The reply arrives in setUpdateHasResponse, which moves on to the next file.
        this.somWebService.setFileUpdated(this.idDispositivo, this.numeroPda,
                this.codigoInstitucion, ficheroUpdatear, this);
    }

    /**
     * Reads IDTERMINAL and CODINSTIT from the terminal file and the device id; any failure shows a
     * configuration alert and returns false so no request is sent.
     */
    private boolean configureWithTerminal() {
        try {
            TerminalUtils terminalUtils = new TerminalUtils();
            this.versionDescargaButlletiDb = terminalUtils.compruevaYrecreaArchivoTerminal();
            this.numeroPda = terminalUtils.getParametre("IDTERMINAL");
            this.codigoInstitucion = terminalUtils.getParametre("CODINSTIT");
            this.idDispositivo = DeviceUtils.getDeviceId(getApplicationContext());
            return true;
        } catch (Exception e) {
            DialogUtils.alertGetConfiguration(context);
            return false;
        }
    }

    private void terminalConfigured(int resultCode) {
        // Any result other than RESULT_OK, such as the user backing out of configuration, shows
        // the install-terminal alert and stops the flow.
        if (Activity.RESULT_OK == resultCode) {
            if (configureWithTerminal()) {
                requestRequiredInfo();
            }
        } else {
            DialogUtils.alertInstallTerminal(context);
        }
    }

    /**
     * callback to receive Request updates info Servlet.
     */
    @Override
    public void getInformacionAdescargarHasResponse(RespuestaInfoActualizar infoRespuesta, Exception error) {
        // A null reply or one flagged isError shows the server's message or a generic one. If
        // updates are pending, the download queue starts; otherwise the apps are launched
        // directly. Errors with no message, or a failed connection, get a generic alert, and other
        // errors show their own text.
        if (null == error) {
            if (null == infoRespuesta || true == infoRespuesta.isError) {
                String error_string = getString(R.string.error_desconocido);
                if (null != infoRespuesta && null != infoRespuesta.getErrorMessage()) {
                    error_string = infoRespuesta.getErrorMessage();
                }
                DialogUtils.customMessageAlert(context, error_string);
            } else if (infoRespuesta.actualizacionesPendientes()) {
                this.updateDataAndApps(infoRespuesta);
            } else {
                startTracking();
            }
        } else {
            if (error.getLocalizedMessage() == null || error.getLocalizedMessage().contains("failed to connect to")) {
                DialogUtils.alertUnknowError(context);
            } else {
                DialogUtils.customMessageAlert(this.context, error.getLocalizedMessage());
            }
        }
    }

    /**
     * callback to receive update file status (updated).
     */
    @Override
    public void setUpdateHasResponse(RespuestaSetActualizacion respuesta, Exception error) {
        // Continue with remaining files to update.
        this.updateNextFile();
    }

    /**
     * callback to receive apk download status.
     */
    @Override
    public void downloadStatusUpdate(int downloadProgress) {
        // Progress only moves forward: a value below the bar's current value is ignored.
        if (downloadProgress >= progressBar.getProgress() && progressBar != null) {
            String progress = downloadProgress + "%";
            progressBar.setProgress(downloadProgress);
            progressText.setText(progress);
        }
    }

    /**
     * callback to receive download apk complete.
     */
    @Override
    public void downloadComplete(FicheroUpdatear pendingUpdate, Uri uriFichero) {
        // Kept in fields because the install, uninstall and report steps read them later, after
        // delayed or external screens.
        this.ficheroUpdateActual = pendingUpdate;
        this.uriFicheroActual = uriFichero;

        // Files not marked instalable are only reported, and the service reply then advances the
        // queue.
        if (this.ficheroUpdateActual.instalable) {
            manageInstalable();
        } else {
            this.notifyFileUpdated(this.ficheroUpdateActual);
        }
    }

    private void manageInstalable() {
        // Order matters. A file named with autoupgrade goes to the self-update dialog. A file
        // named with pda whose app is already installed is uninstalled first, and the install
        // follows when the uninstall screen returns. Everything else is installed directly.
        if (this.ficheroUpdateActual.nombre.toLowerCase().contains("autoupgrade")) {
            this.startUpdateUpgraderProcess();
        } else if (ApkUtils.isAppInstalled(this.ficheroUpdateActual, this.context) == true &&
                this.ficheroUpdateActual.nombre.toLowerCase().contains("pda")) {
            apkUninstallProcess();
        } else {
            apkInstallationProcess();
        }
    }

    /**
     * callback to receive download apk complete with error.
     */
    @Override
    public void downloadCompleteWithError(Exception ex) {
        // The alert is shown and the queue does not advance, so the remaining files are not
        // processed.
        DialogUtils.alertDownloadFiles(context);
    }

    @Override
    public void updateCompleted() {
        // Runs once the queue is empty; the toast and launch happen only if the agents were
        // stored, since a failed store takes the backup path instead.
        if (storeNewAgentes(agentes)) {
            Toast.makeText(this.context, getString(R.string.aplicaciones_instaladas), Toast.LENGTH_LONG).show();
            this.startTracking();
        }
    }
}
