/*
 * Screen for managing offline language models, with a top list of languages not yet downloaded and
 * a second list of downloaded ones. CTranslator reports the downloaded set through a callback, and
 * those languages move from the top list to the downloaded list. Tapping a language's icon in the
 * top list starts a download: on completion the language moves to the downloaded list, and on
 * failure a toast appears. A search box filters the top list by code or display name.
 */
package photo.translate.camera.translator.travel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.adapter.LangsListAdapter;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CTranslator.Language;

public class OfflineModeActivity extends AppCompatActivity
{
    //region Activity cycle events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_mode);
        ImageButton btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Init Views
        RecyclerView lvAllLangs = findViewById(R.id.lvAllLangs);
        RecyclerView lvDownloadedLangs = findViewById(R.id.lvDownloadedLangs);

        //Init Lists
        final List<Language> languageListAll = CTranslator.getAvailableLanguages(this, false);

        //Construct adapters & set params
        final LangsListAdapter langsListAdapterAll = new LangsListAdapter(this, true);
        final LangsListAdapter langsListAdapterDownloaded = new LangsListAdapter(this, false);

        //Init downloaded languages
        CTranslator.getDownloadedLanguages(new CTranslator.ModelManagerDLEvents() {
            @Override
            public void OnGetDownloadedList(List<Language> downloadedList) {
                //Add to downloaded list
                langsListAdapterDownloaded.addAll(downloadedList);
                langsListAdapterDownloaded.notifyDataSetChanged();

                //Remove from the top list and from the list searched
                for (Language item : downloadedList) {
                    languageListAll.remove(item);
                    langsListAdapterAll.deleteItem(item);
                }
                langsListAdapterAll.notifyDataSetChanged();
            }
        });

        lvDownloadedLangs.setAdapter(langsListAdapterDownloaded);
        lvDownloadedLangs.setLayoutManager(new LinearLayoutManager(this));



        langsListAdapterAll.setDelegate(new LangsListAdapter.LangListEvents() {
            @Override
            public void OnIconClick(Language language) {
                // Downloads the tapped language. On success the language is moved the same way as
                // above: out of the master list and the top adapter, into the downloaded adapter.
                CTranslator.downloadLanguage(OfflineModeActivity.this, true, language, new CTranslator.ModelManagerDLEvents2() {
                    @Override
                    public void OnCompleteDownload(Language language) {
                        languageListAll.remove(language);
                        langsListAdapterAll.deleteItem(language);
                        langsListAdapterDownloaded.addItem(language);

                        langsListAdapterAll.notifyDataSetChanged();
                        langsListAdapterDownloaded.notifyDataSetChanged();
                    }

                    @Override
                    public void OnFailureDownload(Language language, Exception exception) {
                        // A failed download leaves both lists unchanged.
                        Toast.makeText(OfflineModeActivity.this, "Can not download language.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The top adapter is attached and filled only after both adapters and their listeners are
        // set up.
        lvAllLangs.setAdapter(langsListAdapterAll);
        lvAllLangs.setLayoutManager(new LinearLayoutManager(this));
        langsListAdapterAll.addAll(languageListAll);
        langsListAdapterAll.notifyDataSetChanged();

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

                // An empty query shows the whole master list. Otherwise a language matches on a
                // lowercase substring of its code or display name, so already downloaded languages
                // never appear in results.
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
    //endregion
}
