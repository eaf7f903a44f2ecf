/*
 * Compares two translation services side by side on text that the user types. The spinners store
 * the chosen language codes in fromLang and toLang. A tap on the switch button calls doTranslate,
 * which sends the same text to RimediaTranslator and CloudTranslator at the same moment. Each
 * callback switches back to the UI thread to write its result and elapsed time into its own text
 * view. While a request is running, startAnimation shows a progress indicator in place of the
 * button, and stopAnimation restores the button.
 */
package photo.translate.camera.translator.travel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CloudTranslator;
import photo.translate.camera.translator.travel.translator.RimediaTranslator;
import photo.translate.camera.translator.travel.translator.TranslatedObject;

public class TestActivity extends AppCompatActivity {


    private Spinner sourceLangSelector;
    private Spinner targetLangSelector;

    private ArrayAdapter<CTranslator.Language> adapterSource;
    private ArrayAdapter<CTranslator.Language> adapterTarget;


    private EditText sourceText;
    private TextView translatedText;
    private TextView translatedTextGoogle;



    /**
     * Default codes, used until a spinner reports a selection; after that, each one holds the code
     * of the selected Language item.
     */
    String fromLang = "und";
    String toLang = "ru";

    private CircularProgressBar circularProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);



        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sourceText = findViewById(R.id.sourceText);
        translatedText = findViewById(R.id.targetText);
        translatedTextGoogle = findViewById(R.id.targetTextGoogle);

        circularProgressBar = findViewById(R.id.circularProgressBar);
        // The indicator is indeterminate and starts hidden; startAnimation and stopAnimation
        // switch it with the button.
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);


        // Despite its name, this button starts the translation rather than swapping the languages.
        ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);
        btnSwitchLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doTranslate();
            }
        });

        populateLanguages();

    }

    /**
     * Sends the source text to both services with the current fromLang and toLang; empty text
     * starts nothing and leaves both result views as they are.
     */
    protected void doTranslate()
    {
        String text = sourceText.getText().toString();

        // One start time shared by both requests, so both reported times are measured from the
        // same moment.
        final long now = System.currentTimeMillis();

        if (!TextUtils.isEmpty(text)) {
            startAnimation();

            // Callbacks may arrive off the UI thread, which is why each one posts its view updates
            // through runOnUiThread.
            RimediaTranslator.translate(this, text, fromLang, toLang, new CTranslator.TranslateEvents() {
                @Override
                public void onCompleteTranslate(String targetText) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopAnimation();

                            // Elapsed milliseconds since the tap: for a start at 1000 and a reply
                            // at 1850, the text ends with "Time=850".
                            long delta = System.currentTimeMillis() - now;

                            translatedText.setText("Translate from Rimedia API: " + targetText + "\n\n Time=" + delta);
                        }
                    });

                }

                @Override
                public void onCompleteTranslate(TranslatedObject targetObj) {

                }

                @Override
                public void onErrorTranslate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopAnimation();
                        }
                    });
                }
            });

            // Runs in parallel with the Rimedia request; neither waits for the other, so their
            // results can arrive in either order.
            CloudTranslator.translate(this, text, fromLang, toLang, new CTranslator.TranslateEvents() {
                @Override
                public void onCompleteTranslate(String targetText) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A success here only writes the text; the progress indicator is
                            // stopped by the Rimedia callbacks or by an error from this service.
                            long delta = System.currentTimeMillis() - now;

                            translatedTextGoogle.setText("Translate from Google: " + targetText + "\n\n Time=" + delta);
                        }
                    });

                }

                @Override
                public void onCompleteTranslate(TranslatedObject targetObj) {

                }

                @Override
                public void onErrorTranslate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopAnimation();
                        }
                    });
                }
            });

        }
    }
    protected void populateLanguages() {
        sourceLangSelector = findViewById(R.id.sourceLang);
        targetLangSelector = findViewById(R.id.targetLang);

        // Each spinner gets its own list, built with a different flag passed to
        // getAvailableLanguages.
        adapterSource = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                CTranslator.getAvailableLanguages(this, true));
        adapterTarget = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                CTranslator.getAvailableLanguages(this, false));
        sourceLangSelector.setAdapter(adapterSource);
        targetLangSelector.setAdapter(adapterTarget);


        sourceLangSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Keeps fromLang in step with the spinner so that the next doTranslate uses the
                // new code; toLang is updated the same way below.
                CTranslator.Language lang = adapterSource.getItem(position);
                fromLang = lang.getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        targetLangSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                CTranslator.Language lang = adapterTarget.getItem(position);
                toLang = lang.getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


    }


    /**
     * Only the source spinner is disabled; the target spinner stays usable while a request runs.
     */
    private void enableUI(boolean enable) {
        sourceLangSelector.setEnabled(enable);
    }

    /**
     * Wrapped in runOnUiThread so that it is safe to call from any thread; on the UI thread the
     * runnable runs at once.
     */
    protected void startAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableUI(false);
                ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);


                circularProgressBar.setVisibility(View.VISIBLE);
                // Hiding the button stops further taps from starting another request while the
                // indicator is shown.
                btnSwitchLang.setVisibility(View.GONE);

            }
        });


    }
    protected void stopAnimation() {
        runOnUiThread(new Runnable() {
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
