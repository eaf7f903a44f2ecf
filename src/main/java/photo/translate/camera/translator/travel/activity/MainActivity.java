/*
 * Home screen that lists saved translation history and starts the camera, menu and history-viewer
 * screens. onCreate marks the first run done, forces the translator singleton to initialise, and
 * requests any declared permission not yet granted. Each onResume builds a new history adapter and
 * loads every entry on a background executor, deriving a display language where the entry has
 * none. The wrapped list is then handed to the adapter on the UI thread. A long press removes an
 * entry from the list at once and deletes it, with its details and text entries, from the database
 * in the background.
 */
package photo.translate.camera.translator.travel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.adapter.HistoryAdapterAd;
import photo.translate.camera.translator.travel.adapter.HistoryItemWrapper;
import photo.translate.camera.translator.travel.dialog.ExitDialog;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDBDao;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;
import photo.translate.camera.translator.travel.utils.TrUtils;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    private static final String TAG = "MainActivity";
    /**
     * Request code for the single permission request made from onCreate.
     */
    private static final int PERMISSION_REQUESTS = 1;

    //region Fields
    private HistoryAdapterAd historyAdapter = null;
    //endregion

    //region Activity Events
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_r);

        //Mark first run as done
        PreferenceUtils.setFirstRun(this, false);

        //Force Init translator containers
        CTranslator.getInstance();

        // Only permissions that are still denied are requested; when all are granted, no system
        // dialog appears.
        if (!allPermissionsGranted()) {
            getRuntimePermissions();
        }

        //Open camera activity
        findViewById(R.id.fabCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CameraTranslateActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.tvLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Open menu
        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMenuActivity();
            }
        });

    }

    @Override
    protected void onResume() {
        // Reloading on every resume, not only in onCreate, picks up history entries added or
        // deleted while another screen, such as the camera or the history viewer, was in front.
        super.onResume();

        //Fetch & init history
        fetchAndPopulateHistory();
    }

    /**
     * Catch back button click & open exit dialog
     * @param keyCode Key Code
     * @param event KeyEvent
     * @return Return flag if event is catching
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // When the exit-dialog flag is set, the dialog is shown and the superclass is not
            // called, so the default back handling is skipped. Otherwise back behaves as usual.
            if (ExitDialog.isNeedToShow) {
                ExitDialog.show(this);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region HelperMethods

    /**
     * Open Menu activity
     */
    protected void startMenuActivity()
    {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a new adapter with click handlers, attaches it to the list, and loads history on the
     * executor. The synchronized lock covers only this setup; the database load and the UI update
     * run later, outside the lock.
     */
    private synchronized void fetchAndPopulateHistory()
    {
        //Init click listener
        historyAdapter = new HistoryAdapterAd(this, new HistoryAdapterAd.HistoryAdapterListener() {
            @Override
            public void onClick(HistoryItemWrapper historyItemWrapper) {
                HistoryEntry historyEntry = historyItemWrapper.getItem();
                Intent intent = new Intent(MainActivity.this, HistoryLiveActivity.class);
                // The viewer receives both image URIs, the detect type, the data id and both
                // language codes, plus IS_FROM_HISTORY set to true.
                intent.putExtra("KEY_ORIG_IMAGE_URI", historyEntry.getOrig_uri());
                intent.putExtra("KEY_IMAGE_URI", historyEntry.getTranslated_uri());
                intent.putExtra("STATE_SELECTED_MODE", historyEntry.getDetect_type());
                intent.putExtra("KEY_DATA_ID", historyEntry.getDataID());
                intent.putExtra("KEY_LANG_SOURCE", historyEntry.getFrom_lang());
                intent.putExtra("KEY_LANG_TARGET", historyEntry.getTo_lang());
                intent.putExtra("IS_FROM_HISTORY", true);
                startActivity(intent);
            }

            @Override
            public void onLongClick(HistoryItemWrapper historyItemWrapper) {
                final HistoryEntry historyEntry = historyItemWrapper.getItem();
                // Entries without data are ignored. The row is removed from the adapter first, so
                // the list updates at once.
                if (historyEntry != null) {
                    //Remove from list
                    historyAdapter.deleteItem(historyItemWrapper);
                    historyAdapter.notifyDataSetChanged();

                    //Remove entry with its details & text entries from DB
                    final HistoryDBDao dao = HistoryDB.getInstance(MainActivity.this).historyDBDao();
                    // Database deletion runs on the executor: the entry itself, then all details
                    // and all text entries that share its data id.
                    AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            dao.delete_HistoryEntry(historyEntry);
                            dao.delete_AllHistoryDetails(historyEntry.getDataID());
                            dao.delete_AllHistoryTextEntries(historyEntry.getDataID());
                        }
                    });
                }
            }
        });

        //Construct adapter & set params
        RecyclerView historyListView = findViewById(R.id.historyListView);
        historyListView.setAdapter(historyAdapter);
        historyListView.setLayoutManager(new LinearLayoutManager(this));

        final HistoryDBDao historyDBDao = HistoryDB.getInstance(this).historyDBDao();

        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Queries run on the executor thread, away from the UI thread.
                final List<HistoryEntry> historyEntries = historyDBDao.getAll_History();
                final List<HistoryItemWrapper> wrappers = new ArrayList<>();

                for (HistoryEntry historyEntry : historyEntries) {

                    List<HistoryDetails> historyDetails;
                    // Labeling entries use all of their details; every other detect type loads
                    // only details tagged "BY_PARAGRAPH".
                    if (historyEntry.getDetect_type() == HistoryEntry.HE_DETECT_TYPE_LABELING) {
                        //Get history details
                        historyDetails = historyDBDao.getAll_HistoryDetails(historyEntry.getDataID());
                    } else {
                        //Get history details
                        historyDetails = historyDBDao.getAll_HistoryDetails(historyEntry.getDataID(), "BY_PARAGRAPH");
                    }

                    String langDetected = historyEntry.getFrom_lang();
                    // When the entry stores no source language, or stores "und", the language
                    // shown comes from getLangForHistoryDisplay applied to the details loaded
                    // above.
                    if (TextUtils.isEmpty(langDetected) || TextUtils.equals(langDetected, "und"))
                        langDetected = TrUtils.getLangForHistoryDisplay(historyDetails);

                    //Init wrapper
                    HistoryItemWrapper historyItemWrapper = new HistoryItemWrapper(historyEntry);
                    historyItemWrapper.setDetectedLanguage(langDetected);

                    //Add to list
                    wrappers.add(historyItemWrapper);
                }

                // The finished list is posted to the UI thread before the adapter is touched;
                // clearAll followed by addAll replaces whatever the adapter holds.
                runOnUiThread(new Runnable() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void run() {
                        //Set data to adapter
                        historyAdapter.clearAll();
                        historyAdapter.addAll(wrappers);
                    }
                });

            }
        });
    }

    /**
     * Returns every permission the app's manifest requests. It returns an empty array when none
     * are declared or the package lookup throws, so callers can loop without null checks.
     */
    private String[] getRequiredPermissions() {
        try {
            PackageInfo info = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] ps = info.requestedPermissions;
            if (ps != null && ps.length > 0) {
                return ps;
            } else {
                return new String[0];
            }
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Stops at the first denied permission, and returns true for an empty list because nothing
     * then needs granting.
     */
    private boolean allPermissionsGranted() {
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                return false;
            }
        }
        return true;
    }

    private void getRuntimePermissions() {
        List<String> allNeededPermissions = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                allNeededPermissions.add(permission);
            }
        }

        // requestPermissions is called only when at least one permission is still missing.
        if (!allNeededPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, allNeededPermissions.toArray(new String[0]), PERMISSION_REQUESTS);
        }
    }

    /**
     * Logs the outcome of each check at info level before returning it.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        }
        Log.i(TAG, "Permission NOT granted: " + permission);
        return false;
    }
    //endregion
}
