/*
 * Shows the saved image of a history item, scaled to fit the screen's root view, in the preview
 * view. onCreate reads the image URI, original image URI, data id and language pair from the
 * intent when KEY_IMAGE_URI is non-empty. A one-shot global-layout listener then records the root
 * view's size and, if there is a data id, loads the image. reloadImageURIBitmap scales the image
 * to fit that box while keeping its aspect ratio, and centres it on a canvas of the full box size
 * when it comes out smaller. The banner ad follows the same resume, pause and destroy cycle as the
 * other screens.
 */
package photo.translate.camera.translator.travel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.utils.BitmapUtils;
import photo.translate.camera.translator.travel.view.TouchImageView;

public class HistoryLiveActivity extends AppCompatActivity {
    private static final String TAG = HistoryLiveActivity.class.getSimpleName();

    private CircularProgressBar circularProgressBar;
    private String dataID = "";
    private Uri imageUri;
    private Uri origImageUri;
    private TouchImageView preview;
    /**
     * Size of the box the image is fitted into; zero until the root view has been laid out.
     */
    private int imageMaxWidth;
    private int imageMaxHeight;
    private CTranslator.Language langSource;
    private CTranslator.Language langTarget;

    // BANNER ads
    //---------------------------------------------------------------------------------------
    protected AdView mAdView = null;

    protected void initAd_ADMOB() {
        LinearLayout container = findViewById(R.id.ad_view);
        container.setVisibility(View.VISIBLE);

        String AD_UNIT_ID = getString(R.string.banner_ad_unit_id);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(AD_UNIT_ID);

        container.removeAllViews();
        container.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Log.d(TAG, "mAdView.getHeight="+mAdView.getHeight());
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

    protected void resumeBannerAd() {
        if (mAdView != null) {
            mAdView.resume();
        } else {
            // The banner is created lazily on the first resume, and only when nothing was bought
            // and purchase state is ready.
            if (!PurchaseUtils.isAlreadyPurchasedSP(this) && PurchaseUtils.isReadyForPurchase())
                initAd();
        }
    }
    //---------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_live);

        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        circularProgressBar = findViewById(R.id.circularProgressBar);
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);

        preview = findViewById(R.id.preview);

        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("KEY_IMAGE_URI") && !TextUtils.isEmpty(intent.getStringExtra("KEY_IMAGE_URI"))) {
                imageUri = Uri.parse(intent.getStringExtra("KEY_IMAGE_URI"));
                origImageUri = Uri.parse(intent.getStringExtra("KEY_ORIG_IMAGE_URI"));
                // dataID is always empty at this point in onCreate, so this takes the intent's
                // value.
                if (TextUtils.isEmpty(dataID)) dataID = intent.getStringExtra("KEY_DATA_ID");
                langSource = new CTranslator.Language(intent.getStringExtra("KEY_LANG_SOURCE"));
                langTarget = new CTranslator.Language(intent.getStringExtra("KEY_LANG_TARGET"));
                preview.setVisibility(View.VISIBLE);
            }
        }

        // get imageMaxWidth and imageMaxHeight
        final View view = findViewById(R.id.root);
        // Views report zero size before layout, so the size is read once the root is measured. The
        // listener removes itself first so the load runs only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imageMaxWidth = view.getWidth();
                imageMaxHeight = view.getHeight();
                // Without a data id the image is never loaded, even if a URI was given.
                if (TextUtils.isEmpty(dataID)) return;
                fetchAndPopulateLiveHistory(dataID);
            }
        });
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

    private void startAnimation() {
        circularProgressBar.setVisibility(View.VISIBLE);
    }

    private void stopAnimation() {
        circularProgressBar.setVisibility(View.GONE);
    }

    private void fetchAndPopulateLiveHistory(String dataID) {
        // The returned bitmap is not needed here because reloadImageURIBitmap sets the preview
        // itself.
        stopAnimation();
        reloadImageURIBitmap();
    }

    // Check images Uri exists and then reload a bitmap from it
    private Bitmap reloadImageURIBitmap() {
        Bitmap bitmap = null;
        if (imageUri == null) return null;
        try {
            // reload image bitmap from uri (last saved)
            bitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);
            if (bitmap == null) return null;
            // fit bitmap to ImageView
            if (imageMaxWidth <= 0 || imageMaxHeight <= 0) {
                View root = findViewById(R.id.root);
                imageMaxWidth = root.getWidth();
                imageMaxHeight = root.getHeight();
            }
            Matrix mx = new Matrix();
            RectF src_r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dst_r = new RectF(0, 0, imageMaxWidth, imageMaxHeight);
            // CENTER scales by the smaller of the two ratios. For example, a 4000x3000 image into
            // a 1080x1920 box scales by 0.27 to 1080x810.
            mx.setRectToRect(src_r, dst_r, Matrix.ScaleToFit.CENTER);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);

            // True whenever one side is shorter than the box. In the 1080x810 example, needsBg is
            // true and the image is drawn at (0, 555), since (1920-810)/2 = 555.
            boolean needsBg = (bitmap.getWidth() < imageMaxWidth || bitmap.getHeight() < imageMaxHeight);
            if (needsBg) {
                // center the scaled bitmap on a background of the full preview size
                final Bitmap resultBitmap = Bitmap.createBitmap(imageMaxWidth, imageMaxHeight, Bitmap.Config.RGB_565);
                final Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(bitmap, (imageMaxWidth - bitmap.getWidth()) / 2, (imageMaxHeight - bitmap.getHeight()) / 2, null);
                // show in preview window
                preview.setImageBitmap(resultBitmap);
                return resultBitmap;
            } else {
                // show in preview window
                preview.setImageBitmap(bitmap);
                return bitmap;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Error retrieving saved image");
            imageUri = null;
            circularProgressBar.setVisibility(View.GONE);
            return null;
        }
    }
}
