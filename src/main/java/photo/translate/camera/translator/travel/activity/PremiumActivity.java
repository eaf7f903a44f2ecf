/*
 * Shows the subscription plans and starts a purchase of the chosen plan through BillingProcessor.
 * onCreate fills the plan list, marks the first plan and keeps the chosen plan id in choosenSID as
 * taps change it. onStart creates and initializes the billing processor, and the buy button hands
 * choosenSID to it. A successful purchase goes through donePurchase, which stores the result in
 * the default shared preferences and closes the screen. Closing or going back can also open
 * CameraTranslateActivity, depending on the launch intent.
 */
package photo.translate.camera.translator.travel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.adapter.SubscribePlansAdapter;
import photo.translate.camera.translator.travel.sbp.BillingProcessor;
import photo.translate.camera.translator.travel.sbp.SubscribeItem;
import photo.translate.camera.translator.travel.sbp.SubscribeItems;
import photo.translate.camera.translator.travel.utils.CryptUtils;

public class PremiumActivity extends AppCompatActivity {

    /**
     * Plan id that the buy button sends to subscribe; it stays empty when no plans are returned,
     * and the empty value is then passed on as is.
     */
    protected String choosenSID = "";

    /**
     * Reset to false before each billing setup and set to true once the processor reports that it
     * is initialized.
     */
    protected boolean isReadyForPurchase = false;

    protected BillingProcessor mBP;


    /**
     * Runs from the billing handler once a purchase succeeds: it records the product, shows a
     * toast and closes the screen with RESULT_OK.
     */
    protected void donePurchase(String productID)
    {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sharedPref.edit();
        // The flag is stored under a key that CryptUtils.salt_md5 builds from the product id and
        // the default salt, not under the raw id; the raw id is saved separately as "productId".
        editor.putBoolean(CryptUtils.salt_md5(productID, CryptUtils.DEFAULT_SALT), true);
        editor.putString("productId", productID);
        // apply() writes asynchronously, so the activity can finish right away without waiting for
        // the disk write.
        editor.apply();

        Toast.makeText(getApplicationContext(), "Subscribed", Toast.LENGTH_SHORT).show();

        Intent resultIntent = new Intent();
        // Purchase, close and back all set RESULT_OK, so the result code does not tell the caller
        // which of them happened.
        setResult(RESULT_OK, resultIntent);
        finish();

    }
    /**
     * Replaces mBP with a new processor each time it is called; purchase results reach
     * donePurchase through the handler given here.
     */
    protected void initBilling() {
        isReadyForPurchase = false;

        mBP = new BillingProcessor(this, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId) {
                donePurchase(productId);

            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onInitSKUPrices(SkuDetails skuDetailsObject) {
            }

            @Override
            public void onInitSKUPrices(String prodID, String price) {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                isReadyForPurchase = true;
            }
        });
        mBP.initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();


        // onStart runs each time the activity becomes visible, so billing is set up again after
        // each return to the foreground.
        initBilling();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        ImageButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);

                // Only the presence of the extra counts, not its value; if it is present, the main
                // camera screen is started before this one finishes.
                if ((getIntent() != null) && (getIntent().hasExtra("KEY_PREM_SHOWMAIN")))
                {
                    Intent intent = new Intent(PremiumActivity.this, CameraTranslateActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });



        ArrayList<SubscribeItem> subscribeItems = SubscribeItems.getSubscribeItems(this);
        // Index of the plan that starts out selected; the check below keeps an empty list from
        // failing on get(0).
        int selectedItem = 0;
        //select first
       if (subscribeItems.size() >0) {
           SubscribeItem firstItem = subscribeItems.get(selectedItem);
           firstItem.setChecked(true);
           choosenSID = firstItem.getSid();
       }

        // Unchecks every plan before checking the tapped one, so at most one plan is marked and
        // choosenSID always matches it.
        final SubscribePlansAdapter adapter = new SubscribePlansAdapter(this, item -> {
            if (item != null) {

                //deselect all elements
                for (SubscribeItem subItem : subscribeItems) {
                    subItem.setChecked(false);
                }
                //and select only clicked item
                item.setChecked(true);
                choosenSID = item.getSid();
            }
        });


        adapter.addAll(subscribeItems);

        RelativeLayout bynBuy = findViewById(R.id.bynBuy);
        bynBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the purchase for the plan currently stored in choosenSID.
                mBP.subscribe(PremiumActivity.this, choosenSID);
            }
        });

        //List of subscription plans
        RecyclerView plansList = findViewById(R.id.plansList);
        plansList.setAdapter(adapter);
        plansList.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Same result and same optional return to the camera screen as the close button, before the
     * default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {

        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);

        if ((getIntent() != null) && (getIntent().hasExtra("KEY_PREM_SHOWMAIN")))
        {
            Intent intent = new Intent(PremiumActivity.this, CameraTranslateActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();

    }

}
