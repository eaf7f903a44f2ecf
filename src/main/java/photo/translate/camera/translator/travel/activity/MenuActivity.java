/*
 * Menu screen with entries for going back, offline languages, premium, restoring a subscription,
 * email, share and store review. When a purchase is already recorded, the premium caption and the
 * premium and restore entries are hidden. The restore entry creates a BillingProcessor for the
 * stored subscription id. Once billing initialises it starts the subscribe flow, and a successful
 * purchase is recorded in default shared preferences.
 */
package photo.translate.camera.translator.travel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.SkuDetails;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.BillingProcessor;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.utils.CryptUtils;
import photo.translate.camera.translator.travel.utils.TrUtils;

public class MenuActivity extends AppCompatActivity
{
    /**
     * Held in a field so the handler's onBillingInitialized can call subscribe on the same
     * processor. It is assigned before initialize() runs, so the field is set before any callback
     * fires.
     */
    protected BillingProcessor mBP;

    //region Activity events
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        ImageButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> finish());

        initMainMenu();
    }
    //endregion

    //region HelperMethods

    /**
     * Bind generic main menu
     */
    private void initMainMenu()
    {
        // Hiding is done once, in onCreate. Listeners for the hidden entries are still attached
        // below, but views set to GONE take no clicks.
        if(PurchaseUtils.isAlreadyPurchasedSP(this)) {
            TextView tvPremium = findViewById(R.id.tvPremium);
            LinearLayout mnuPremium = findViewById(R.id.mnuPremium);
            LinearLayout mnuRestore = findViewById(R.id.mnuRestore);

            tvPremium.setVisibility(View.GONE);
            mnuPremium.setVisibility(View.GONE);
            mnuRestore.setVisibility(View.GONE);
        }

        //Menu PT
        LinearLayout mnuPT = findViewById(R.id.mnuPT);
        // Finishing returns to whatever activity opened the menu.
        mnuPT.setOnClickListener(v -> {
            finish();
        });

        //Menu offline
        LinearLayout mnuOffline = findViewById(R.id.mnuOffline);
        mnuOffline.setOnClickListener(v -> {
            Intent intent = new Intent(this, OfflineModeActivity.class);
            startActivity(intent);
        });

        //Menu Premium
        LinearLayout mnuPremium = findViewById(R.id.mnuPremium);
        mnuPremium.setOnClickListener(v -> {
            Intent intent = new Intent(this, PremiumActivity.class);
            startActivity(intent);
        });

        //Menu Restore
        LinearLayout mnuRestore = findViewById(R.id.mnuRestore);
        mnuRestore.setOnClickListener(v -> {
            final String choosenSID = PurchaseUtils.getPurchasedSid(this);
            // With no stored subscription id, the click does nothing.
            if(!TextUtils.isEmpty(choosenSID)) {
                //Flow if choosen SKU exist
                mBP = new BillingProcessor(this, new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId) {
                        //Add success flag to settings
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MenuActivity.this).edit();
                        // The purchase flag is stored under a key derived from the product id by
                        // CryptUtils.salt_md5, next to the plain product id under "productId".
                        editor.putBoolean(CryptUtils.salt_md5(productId, CryptUtils.DEFAULT_SALT), true);
                        editor.putString("productId", productId);
                        editor.apply();
                        Toast.makeText(getApplicationContext(), "Subscribed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBillingInitialized() {
                        // subscribe starts only after billing reports that it is ready.
                        mBP.subscribe(MenuActivity.this, choosenSID);
                    }

                    // Errors, price data and restored purchase history are ignored by this
                    // handler.
                    @Override
                    public void onBillingError(int errorCode, Throwable error) {}

                    @Override
                    public void onInitSKUPrices(SkuDetails skuDetailsObject) {}

                    @Override
                    public void onInitSKUPrices(String productId, String price) {}

                    @Override
                    public void onPurchaseHistoryRestored() {}
                });
                mBP.initialize();
            }
        });

        //Menu Email us
        LinearLayout mnuEmailUs = findViewById(R.id.mnuEmailUs);
        mnuEmailUs.setOnClickListener(v -> TrUtils.openReport(this));


        //Menu Share
        LinearLayout mnuShare = findViewById(R.id.mnuShare);
        mnuShare.setOnClickListener(v -> TrUtils.openShare(this));


        //Menu Review
        LinearLayout mnuReview = findViewById(R.id.mnuReview);
        mnuReview.setOnClickListener(v -> TrUtils.openPlaystore(this));
    }
    //endregion
}
