/*
 * Lets the user pick a source or target language and returns the choice to the caller as an
 * activity result. The caller's intent says which side is being chosen. onCreate fills two lists:
 * every available language, and a recent list that starts with "und" followed by codes kept in
 * default shared preferences under "saved_langs". It also wires a search box that filters the full
 * list. A tap in either list goes to doChooseLanguage, which may show a paywall instead; otherwise
 * it records the code through saveRecent and finishes with RESULT_OK carrying the side and the
 * code.
 */
package photo.translate.camera.translator.travel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.adapter.LangsChooserAdapter;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CTranslator.Language;
import photo.translate.camera.translator.travel.translator.MSTranslator;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;
import photo.translate.camera.translator.travel.utils.TrUtils;

public class LanguageChooserActivity extends AppCompatActivity
{
    //region Const
    public final static String WHICH_LANG = "which_lang";
    /**
     * Extra keys shared by the request and the result: WHICH_LANG carries LANG_SOURCE or
     * LANG_TARGET, and CURRENT_LANG carries a language code.
     */
    public final static String CURRENT_LANG = "current_lang";

    public final static int LANG_SOURCE = 0;
    public final static int LANG_TARGET = 1;

    /**
     * Upper bound on stored recent codes; saveRecent drops one code before adding once the set
     * holds this many. The displayed recent list can show one more row, because "und" is always
     * put in front of the stored codes.
     */
    public final static int MAX_RECENT_COUNT = 4;
    //endregion

    //region Fields
    protected int which = LANG_SOURCE;
    protected String currentLang = "und";
    //endregion

    //region Activity cycle events
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_chooser);

        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Receive params
        if(getIntent() != null) {
            Intent intent = getIntent();
            // A missing extra falls back to choosing the source language.
            which = intent.getIntExtra(WHICH_LANG, LANG_SOURCE);
            currentLang = intent.getStringExtra(CURRENT_LANG);
        }

        //Init caption
        TextView chooserCaption = findViewById(R.id.chooserCaption);
        // The caption starts with the source wording and is switched only when the target side was
        // requested.
        chooserCaption.setText(getString(R.string.lchooser_caption_from));
        if(which == LANG_TARGET) {
            chooserCaption.setText(getString(R.string.lchooser_caption_to));
        }

        //Init Views
        RecyclerView lvAllLangs = findViewById(R.id.lvAllLangs);
        RecyclerView lvRecentlyLangs = findViewById(R.id.lvRecentlyLangs);

        //Init Lists
        final List<Language> languageListAll = CTranslator.getAvailableLanguages(this, false);
        // The recent list puts "und" first so it can always be picked, then adds the stored codes
        // in HashSet iteration order, which need not match the order they were chosen.
        final List<Language> languageListRecent = new ArrayList<>();

        //Add "Undetermined" as first element
        languageListRecent.add(new Language("und"));

        //Augment lang list from history
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored set is copied into a new HashSet, so later changes never touch the instance
        // returned by getStringSet.
        Set<String> recentLangs = new HashSet<>(pref.getStringSet("saved_langs", new HashSet<String>()));
        for (String item : recentLangs) {
            languageListRecent.add(new Language(item));
        }

        //Construct adapters & set params
        final LangsChooserAdapter langsListAdapterAll = new LangsChooserAdapter(this);
        final LangsChooserAdapter langsListAdapterRecent = new LangsChooserAdapter(this);
        lvAllLangs.setAdapter(langsListAdapterAll);
        lvAllLangs.setLayoutManager(new LinearLayoutManager(this));
        langsListAdapterAll.addAll(languageListAll);
        langsListAdapterAll.notifyDataSetChanged();

        lvRecentlyLangs.setAdapter(langsListAdapterRecent);
        lvRecentlyLangs.setLayoutManager(new LinearLayoutManager(this));
        langsListAdapterRecent.addAll(languageListRecent);
        langsListAdapterRecent.notifyDataSetChanged();

        //Add events listener
        langsListAdapterAll.setDelegate(new LangsChooserAdapter.LangListEvents() {
            @Override
            public void onClick(Language language) {
                doChooseLanguage(language);
            }
        });

        langsListAdapterRecent.setDelegate(new LangsChooserAdapter.LangListEvents() {
            @Override
            public void onClick(Language language) {
                doChooseLanguage(language);
            }
        });

        //Add Search Logic
        EditText edtSearch = findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<Language> searchList = new ArrayList<>();
                final String searchStr = s.toString().toLowerCase();

                // An empty query restores the full list. Otherwise a language matches when the
                // lowercase query is a substring of its lowercase code or display name, so "ger"
                // matches a display name such as "German".
                if(TextUtils.isEmpty(searchStr)) {
                    searchList = languageListAll;
                } else {
                    for (Language item : languageListAll) {
                        if(item.getCode().toLowerCase().contains(searchStr) ||
                                item.getDisplayName().toLowerCase().contains(searchStr)) {
                            searchList.add(item);
                        }
                    }
                }

                // The adapter's contents are replaced on every change to the search text.
                langsListAdapterAll.clear();
                langsListAdapterAll.addAll(searchList);
            }
        });
    }

    /**
     * Save recently languages to history
     * @param langCode String ISO-code
     */
    protected void saveRecent(String langCode)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> recentLangs = new HashSet<>(pref.getStringSet("saved_langs", new HashSet<String>()));

        //Check if set already holds N elements.
        //Remove one element returned first by the set iterator
        if(recentLangs.size() >= MAX_RECENT_COUNT) {
            recentLangs.remove(recentLangs.iterator().next());
        }

        recentLangs.add(langCode);
        // apply() writes to disk asynchronously, while the new set is visible to later reads in
        // this process right away.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet("saved_langs", recentLangs).apply();
    }

    /**
     * Choose language by user
     * @param language Language
     */
    protected void doChooseLanguage(Language language)
    {
        String langCode = language.getCode();

        //Save history & show Paywall if need to
        if(!TextUtils.equals(langCode, "und")) {

            // The paywall appears only when all three hold: no purchase is recorded, the code is
            // not in the MSTranslator language list, and the cloud API flag from remote config is
            // on. In that case no result is set and the activity stays open.
            if(!PurchaseUtils.isAlreadyPurchasedSP(this) && !MSTranslator.getLanguagesList(this).contains(langCode) && RemoteConfigUnit.getIsCloudAPIEnabled(this)) {
                //Paywall
                TrUtils.showPayWall(this);
                return;
            }

            //Save history
            saveRecent(langCode);
        }

        //Return result
        Intent intent = new Intent();
        // The result repeats the side from the request, so the caller can tell a source choice
        // from a target choice.
        intent.putExtra(WHICH_LANG, which);
        intent.putExtra(CURRENT_LANG, langCode);
        setResult(RESULT_OK, intent);
        finish();
    }
    //endregion
}
