/*
 * Displays a saved history item's full source text and its translation, each with copy and share
 * buttons, and lets the user pick a different language pair. onCreate wires the buttons, calls
 * populateLanguages, then loads the item named by the KEY_DATA_ID extra on a background executor.
 * Loading uses a cached HistoryTextEntry for that id and language pair if there is one; otherwise
 * it joins the item's per-segment HistoryDetails and caches the result. Picking a language in
 * LanguageChooserActivity updates both the shared CTranslator singleton and this screen's
 * sourceLang/targetLang fields, may download the language model, and then either loads a cached
 * text for the new pair or translates the shown source and stores the result. Background work
 * touches views only through the runOnUiThread helpers setTextsUI, showErrorToast, startAnimation
 * and stopAnimation.
 */
package photo.translate.camera.translator.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDBDao;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.historydb.HistoryTextEntry;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.TranslatedObject;
import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;
import photo.translate.camera.translator.travel.utils.TrUtils;

/**
 * Shows the source and translated text of a history entry with copy and share actions.
 */
public class CopyTextActivity extends AppCompatActivity {

    private static final String TAG = CopyTextActivity.class.getSimpleName();

    private TextView sourceText;
    private TextView targetText;
    private CircularProgressBar circularProgressBar;
    /**
     * Key for every history lookup and for every new cached text entry; stays empty unless the
     * intent carries KEY_DATA_ID, in which case no history is loaded.
     */
    protected String dataID = "";
    /**
     * Passed to getAll_HistoryDetails when segments are joined; onCreate falls back to
     * "BY_PARAGRAPH" when the intent gives none.
     */
    protected String selectedMode = "";
    /**
     * Language codes of the pair on screen; "und" means the source is unknown, which makes
     * doTranslate identify the language first. They are written on the executor thread by
     * fetchAndPopulateTranslate and on the UI thread by setLangChooserUI and setCurrentLang.
     */
    private String sourceLang = "und";
    private String targetLang = "und";

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. Results other than RESULT_OK, such as a cancelled chooser, are
     * ignored; a missing which_lang is treated as the source selector.
     */
    ActivityResultLauncher<Intent> mStartLanguageChooser = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "mStartLanguageChooser result");
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent i = result.getData();
                        if (i == null) return;
                        int which_lang = i.getIntExtra("which_lang", LanguageChooserActivity.LANG_SOURCE);
                        String lang = i.getStringExtra("current_lang");
                        setCurrentLang(which_lang, lang);
                    }
                }
            });

    // BANNER ads
    //---------------------------------------------------------------------------------------
    private AdView mAdView = null;

    /**
     * Each call builds a new banner and replaces whatever the ad container held, so it must only
     * run when mAdView is null.
     */
    protected void initAd_ADMOB() {
        String AD_UNIT_ID = getString(R.string.banner_ad_unit_id);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(AD_UNIT_ID);

        LinearLayout container = findViewById(R.id.ad_view);
        container.removeAllViews();
        container.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initAd() {
        initAd_ADMOB();
    }

    protected void destroyBannerAd() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    protected void pauseBannerAd() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * The banner is created lazily here rather than in onCreate: the first resume creates it only
     * if nothing was bought and purchase state is ready, and later resumes just resume the
     * existing one.
     */
    protected void resumeBannerAd() {
        if (mAdView != null) {
            mAdView.resume();
        } else {
            if (!PurchaseUtils.isAlreadyPurchasedSP(this) && PurchaseUtils.isReadyForPurchase())
                initAd();
        }
    }
    //---------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_text);

        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sourceText = findViewById(R.id.sourceText);
        targetText = findViewById(R.id.targetText);

        ImageButton imgBtnOrigCopy = findViewById(R.id.btnOrigCopy);
        ImageButton imgBtnOrigShare = findViewById(R.id.btnOrigShare);
        ImageButton imgBtnTransCopy = findViewById(R.id.btnTransCopy);
        ImageButton imgBtnTransShare = findViewById(R.id.btnTransShare);

        imgBtnOrigCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyTextFromTextView(sourceText);
            }
        });

        imgBtnOrigShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextFromTextView(sourceText);
            }
        });

        imgBtnTransCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyTextFromTextView(targetText);
            }
        });

        imgBtnTransShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextFromTextView(targetText);
            }
        });

        circularProgressBar = findViewById(R.id.circularProgressBar);
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);

        // Runs before the intent is read, so the labels and the shared CTranslator start at
        // "und"/"und" until fetchAndPopulateTranslate replaces them with the entry's languages.
        populateLanguages();

        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("KEY_DATA_ID")) {
                dataID = intent.getStringExtra("KEY_DATA_ID");
                selectedMode = intent.getStringExtra("KEY_SELECTED_MODE");
                if (TextUtils.isEmpty(selectedMode)) selectedMode = "BY_PARAGRAPH";
                // With an empty id nothing is fetched and both text views stay empty.
                if (!TextUtils.isEmpty(dataID)) fetchAndPopulateTranslate(dataID);
            }
        }
    }

    // To manage Ads banners alive and visible
    // -------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        resumeBannerAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseBannerAd();
    }

    @Override
    public void onDestroy() {
        destroyBannerAd();
        super.onDestroy();
    }
    // -------------------------------------------------

    protected void copyTextFromTextView(TextView txtView) {
        // Copies whatever the view currently shows, so after a switch or a new language it copies
        // the new text.
        TrUtils.copyTextToClipboard(this, "", txtView.getText().toString());
    }

    protected void shareTextFromTextView(TextView txtView) {
        TrUtils.shareText(this, txtView.getText().toString());
    }

    /**
     * Runs the database work on the shared executor; if no HistoryEntry exists for the id, it
     * returns without changing the screen.
     */
    protected void fetchAndPopulateTranslate(String dataID) {
        HistoryDBDao historyDBDao = HistoryDB.getInstance(this).historyDBDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HistoryEntry historyEntry = historyDBDao.get_History(dataID);
                if (historyEntry == null) return;

                sourceLang = historyEntry.getFrom_lang();
                targetLang = historyEntry.getTo_lang();

                StringBuilder sb1 = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                // Cache of joined texts keyed by id plus language pair; a miss rebuilds it from
                // the stored segments.
                HistoryTextEntry historyTextEntry = historyDBDao.get_HistoryTextEntry(dataID, sourceLang, targetLang);
                if (historyTextEntry == null) {
                    // get from historyDetails
                    for (HistoryDetails hDetails : historyDBDao.getAll_HistoryDetails(dataID, selectedMode)) {
                        // Each source and target segment ends in a newline. For example, segments
                        // "A","B" translated as "a","b" give "A\nB\n" and "a\nb\n".
                        sb1.append(hDetails.getSourceText());
                        sb1.append("\n");
                        sb2.append(hDetails.getTargetText());
                        sb2.append("\n");
                    }
                    // save to historyTextEntry
                    historyTextEntry = new HistoryTextEntry(dataID, sourceLang, targetLang);
                    historyTextEntry.setSourceText(sb1.toString());
                    historyTextEntry.setTargetText(sb2.toString());
                    historyDBDao.insert_HistoryTextEntry(historyTextEntry);
                } else {
                    sb1.append(historyTextEntry.getSourceText());
                    sb2.append(historyTextEntry.getTargetText());
                }

                // setTextsUI already posts to the UI thread; setLangChooserUI does not, so it is
                // wrapped here because it changes views.
                setTextsUI(sb1.toString(), sb2.toString());
                CopyTextActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLangChooserUI(sourceLang, targetLang);
                    }
                });
            }
        });
    }

    /**
     * Reads the shown source text on the calling thread before handing off, so the background task
     * and any translation use the text visible at call time. A cached entry for the pair replaces
     * both texts; otherwise doTranslate runs on the executor thread.
     */
    protected void getTranslateForLang(String dataID, String sourceLang, String targetLang) {
        HistoryDBDao historyDBDao = HistoryDB.getInstance(this).historyDBDao();
        final String text = sourceText.getText().toString();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HistoryTextEntry historyTextEntry = historyDBDao.get_HistoryTextEntry(dataID, sourceLang, targetLang);
                if (historyTextEntry != null) {
                    setTextsUI(historyTextEntry.getSourceText(), historyTextEntry.getTargetText());
                } else {
                    doTranslate(dataID, text, sourceLang, targetLang);
                }
            }
        });
    }

    /**
     * With an "und" source it first asks CTranslator to identify the language and re-enters with
     * the detected code. For example, "und"→"de" on French text becomes a second call "fr"→"de".
     * The progress spinner stays on until a success or failure callback stops it.
     */
    protected void doTranslate(String dataID, String sourceText, String sourceLang, String targetLang) {
        startAnimation();

        CTranslator translator = CTranslator.getInstance();

        if (TextUtils.equals(sourceLang, "und")) {
            translator.identifyLang(sourceText, new CTranslator.IdentifyLangEvents() {
                @Override
                public void OnIdentifySuccess(String language) {
                    doTranslate(dataID, sourceText, language, targetLang);
                }

                @Override
                public void OnIdentifyFail() {
                    stopAnimation();
                    showErrorToast("Can not identify language.");
                }
            });
            return;
        }

        // Only the String form of onCompleteTranslate is handled; the TranslatedObject form does
        // nothing here.
        translator.translateFT(sourceText, sourceLang, targetLang, new CTranslator.TranslateEvents() {
                @Override
                public void onCompleteTranslate(TranslatedObject translatedObject) {

                }

                @Override
                public void onCompleteTranslate(String translatedText) {
                    stopAnimation();
                    // put entry to history
                    final HistoryTextEntry historyTextEntry = new HistoryTextEntry(dataID, sourceLang, targetLang);
                    historyTextEntry.setSourceText(sourceText);
                    historyTextEntry.setTargetText(translatedText);
                    HistoryDBDao historyDBDao = HistoryDB.getInstance(CopyTextActivity.this).historyDBDao();
                    // The insert runs on the executor, and setTextsUI below does not wait for it
                    // to finish.
                    AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            historyDBDao.insert_HistoryTextEntry(historyTextEntry);
                        }
                    });
                    setTextsUI(sourceText, translatedText);
                }

                @Override
                public void onErrorTranslate() {
                    stopAnimation();
                    showErrorToast("Can not translate.");
                }
        });
    }

    protected void setTextsUI(final String sourceTextString, final String targetTextString) {
        CopyTextActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sourceText.setText(sourceTextString);
                targetText.setText(targetTextString);
            }
        });
    }

    protected void showErrorToast(final String errorStr) {
        CopyTextActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Besides the labels, this sets the screen's source and target languages and those of the
     * shared CTranslator instance. The tags keep the raw codes, which the switch button reads back
     * (a "und" source going back as English).
     */
    protected void setLangChooserUI(String sourceLangCode, String targetLangCode) {
        TextView sourceLangSelector = findViewById(R.id.sourceLang);
        TextView targetLangSelector = findViewById(R.id.targetLang);

        // get current Translators
        CTranslator translator = CTranslator.getInstance();

        CTranslator.Language sourceLang = new CTranslator.Language(sourceLangCode);
        CTranslator.Language targetLang = new CTranslator.Language(targetLangCode);
        // update UI after language change
        sourceLangSelector.setText(sourceLang.getDisplayName());
        targetLangSelector.setText(targetLang.getDisplayName());
        // putting key to tag as languageKey
        sourceLangSelector.setTag(sourceLangCode);
        targetLangSelector.setTag(targetLangCode);
        // update current source and target Languages in Translator
        translator.setSourceLang(sourceLang);
        translator.setTargetLang(targetLang);
        // Kept in step with the labels because the download callback in setCurrentLang reads these
        // fields to choose which pair to reload.
        this.sourceLang = sourceLangCode;
        this.targetLang = targetLangCode;
    }

    /**
     * Any value other than LANG_SOURCE updates the target side. The source side also turns
     * language detection on exactly when "und" is chosen.
     */
    protected void setCurrentLang(int which, String key) {
        CTranslator translator = CTranslator.getInstance();
        CTranslator.Language curSelectedLang = new CTranslator.Language(key);

        // 0 is the source language selector, otherwise the target one
        if (which == LanguageChooserActivity.LANG_SOURCE) {
            sourceLang = key;
            translator.setNeedToDetectLang(
                    TextUtils.equals(curSelectedLang.getCode(), "und"));
            translator.setSourceLang(curSelectedLang);
            TextView sourceLangSelector = findViewById(R.id.sourceLang);
            sourceLangSelector.setText(curSelectedLang.getDisplayName());
            // putting key to tag as languageKey
            sourceLangSelector.setTag(key);
        } else {
            targetLang = key;
            translator.setTargetLang(curSelectedLang);
            TextView targetLangSelector = findViewById(R.id.targetLang);
            targetLangSelector.setText(curSelectedLang.getDisplayName());
            // putting key to tag as languageKey
            targetLangSelector.setTag(key);
        }

        // check and download the lang if required
        if (
                !TextUtils.equals(curSelectedLang.getCode(), "und") &&
                !translator.isLangReady(curSelectedLang.getCode())) {
            startAnimation();
            CTranslator.downloadLanguage(this,false, curSelectedLang, new CTranslator.ModelManagerDLEvents2() {
                // ------------------------------
                @Override
                public void OnCompleteDownload(CTranslator.Language language) {
                    stopAnimation();
                    // Reads the fields at callback time, so the reload uses the pair that includes
                    // the newly chosen language.
                    getTranslateForLang(dataID, sourceLang, targetLang);
                }
                @Override
                public void OnFailureDownload(CTranslator.Language language, Exception e) {
                    stopAnimation();
                    showErrorToast("Can not download language.");
                }
            });
        } else if (translator.isLangReady(curSelectedLang.getCode())) {
            getTranslateForLang(dataID, sourceLang, targetLang);
        }
    }

    /**
     * The preselected code comes from the CTranslator singleton rather than the tags; they agree
     * because setLangChooserUI and setCurrentLang set both. The chooser must return which_lang
     * unchanged so the callback updates the right side.
     */
    protected void chooseLang(int which) {
        Intent i = new Intent(this, LanguageChooserActivity.class);
        i.putExtra("which_lang", which);
        CTranslator translator = CTranslator.getInstance();
        String langKey = translator.getSourceLang().getCode(); // default is source
        if (which == LanguageChooserActivity.LANG_TARGET) {
            langKey = translator.getTargetLang().getCode();
        }
        i.putExtra("current_lang", langKey);
        mStartLanguageChooser.launch(i);
    }

    protected void populateLanguages() {
        TextView sourceLangSelector = findViewById(R.id.sourceLang);
        TextView targetLangSelector = findViewById(R.id.targetLang);
        sourceLangSelector.setGravity(Gravity.CENTER_VERTICAL);
        targetLangSelector.setGravity(Gravity.CENTER_VERTICAL);

        sourceLangSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLang(LanguageChooserActivity.LANG_SOURCE);
            }
        });
        targetLangSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLang(LanguageChooserActivity.LANG_TARGET);
            }
        });

        // Initialize our textviews with languages retrieved from Translator
        setLangChooserUI(sourceLang, targetLang);

        ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);
        btnSwitchLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts rely on the tags always being String codes, as set by setLangChooserUI
                // and setCurrentLang. For example, source "und" with target "fr" becomes source
                // "fr" with target "en", and the two texts swap with no new translation request.
                String sourceLangCode = (String) sourceLangSelector.getTag();
                if (TextUtils.equals(sourceLangCode, "und")) {
                    sourceLangCode = "en";
                }
                setLangChooserUI((String) targetLangSelector.getTag(),
                                 sourceLangCode );
                // Detection is turned off because the new source is always a concrete code after
                // the swap.
                CTranslator.getInstance().setNeedToDetectLang(false);
                setTextsUI(targetText.getText().toString(), sourceText.getText().toString());
            }
        });
    }

    /**
     * Affects only the two language labels; the switch button is hidden and shown separately by
     * startAnimation and stopAnimation.
     */
    private void enableUI(boolean bEnable) {
        TextView sourceLangSelector = findViewById(R.id.sourceLang);
        TextView targetLangSelector = findViewById(R.id.targetLang);

        sourceLangSelector.setEnabled(bEnable);
        sourceLangSelector.setClickable(bEnable);
        targetLangSelector.setEnabled(bEnable);
        targetLangSelector.setClickable(bEnable);
    }

    /**
     * Posted to the UI thread because doTranslate, and so this method, can be called from the
     * executor thread.
     */
    protected void startAnimation() {
        CopyTextActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableUI(false);
                ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);
                btnSwitchLang.setVisibility(View.GONE);
                circularProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void stopAnimation() {
        CopyTextActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableUI(true);
                ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);
                circularProgressBar.setVisibility(View.GONE);
                btnSwitchLang.setVisibility(View.VISIBLE);
            }
        });
    }
}
