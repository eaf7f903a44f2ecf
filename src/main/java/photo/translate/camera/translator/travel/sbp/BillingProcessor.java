/*
 * Wraps a Play Billing BillingClient for a single IBillingHandler. initialize builds the client
 * and starts the connection. Every later call (price lookup, purchase, subscribe, owned queries)
 * dereferences mBillingClient, so initialize must run first. Purchase updates flow through
 * handlePurchases and handlePurchase, which report each purchased SKU to the delegate and
 * acknowledge unacknowledged purchases. Whether queries use subscription or in-app types comes
 * from PurchaseUtils.isSubscription.
 */
package photo.translate.camera.translator.travel.sbp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

  private static final String TAG = "BillingProcessor";

  /**
   * Used only in initialize, to build the billing client.
   */
  private Context context = null;


  private IBillingHandler delegate = null;
  /**
   * Null until initialize runs.
   */
  private BillingClient mBillingClient;

  /**
   * Receives all billing events; both onInitSKUPrices overloads are called for each SKU returned
   * by a price lookup.
   */
  public interface IBillingHandler {
    void onProductPurchased(final String productId);

    void onPurchaseHistoryRestored();

    void onBillingError(final int errorCode, final Throwable error);

    void onBillingInitialized();

    void onInitSKUPrices(final String productId, final String price);

    void onInitSKUPrices(final SkuDetails skuDetails);
  }

  /**
   * Construct a new BillingProcessor.
   *
   * @param context  context
   * @param delegate an instance of {@link IBillingHandler} to receive events
   */
  public BillingProcessor(final Context context, final IBillingHandler delegate) {
    this.context = context;
    this.delegate = delegate;
  }


  /**
   * Returns whether In-app Billing is available.
   *
   * @return always {@code true}.
   */
  public static Boolean isIabServiceAvailable(final Context context) {
    return true;
  }


  /**
   * Only PURCHASED purchases are reported, so pending ones produce no callback. For an
   * unacknowledged purchase, onProductPurchased fires for each SKU now and again after a
   * successful acknowledgement, so the delegate must tolerate repeats.
   */
  protected void handlePurchase(final Purchase purchase) {
    Log.d(TAG, "BillingProcessor handlePurchase");
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      for (final String sku : purchase.getSkus()) {delegate.onProductPurchased(sku);}
      if (!purchase.isAcknowledged()) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // A non-OK acknowledgement result is ignored, with no error callback.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
            billingResult -> {
              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (final String sku : purchase.getSkus()) {delegate.onProductPurchased(sku);}
              }
            });
      }
    }
  }

  /**
   * Nothing is handled when there is no delegate, which is what lets handlePurchase call the
   * delegate without checks.
   */
  private void handlePurchases(List<Purchase> purchases) {
    if (delegate != null) {
      for (Purchase purchase : purchases) {
        handlePurchase(purchase);
      }
    }
  }

  /**
   * Creates the {@link BillingClient} and starts the connection to the billing service.
   */
  public void initialize() {
    // OK with a list processes the new purchases. ITEM_ALREADY_OWNED re-queries the owned
    // purchases of the current SKU type so owned items are still reported as purchased. Every
    // other result goes to onBillingError with a null throwable.
    PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
      Log.d(TAG, "onPurchasesUpdated");
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        handlePurchases(purchases);
      } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        final String SKU_TYPE = getSKUType();
        List<Purchase> ownedPurchases = mBillingClient.queryPurchases(SKU_TYPE).getPurchasesList();
        handlePurchases(ownedPurchases);
      } else {
        if (delegate != null) {
          delegate.onBillingError(billingResult.getResponseCode(), null);
        }
      }
    };
    // The library requires enablePendingPurchases before build.
    mBillingClient = BillingClient.newBuilder(context)
        .setListener(purchasesUpdatedListener).enablePendingPurchases().build();

    mBillingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished");
        if (delegate != null) {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The two callbacks run on a new thread, off the billing listener's thread, in this
            // order: restored, then initialized.
            new Thread() {
              @Override
              public void run() {
                delegate.onPurchaseHistoryRestored();
                delegate.onBillingInitialized();
              }
            }.start();
          } else {
            delegate.onBillingError(billingResult.getResponseCode(), null);
          }
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
      }
    });
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    // Closes the connection when the object is garbage collected, but only if the client is still
    // connected.
    if (mBillingClient.isReady()) {
      mBillingClient.endConnection();
    }
  }

  /**
   * With PurchaseUtils.isSubscription returning true as shown, this yields SUBS.
   */
  private String getSKUType() {
    return PurchaseUtils.isSubscription() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
  }

  /**
   * Asynchronous price lookup for one product id. A failed response or a null list produces no
   * callback at all.
   */
  public void getPurchaseListingDetails(final String currentBP_PRODUCT_ID) {
    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
    final String SKU_TYPE = getSKUType();

    List<String> skuList = new ArrayList<>();
    skuList.add(currentBP_PRODUCT_ID);
    skuDetailsParamsBuilder.setSkusList(skuList).setType(SKU_TYPE);

    mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
        new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult billingResult,
              List<SkuDetails> skuDetailsList) {
            Log.d(TAG, "onSkuDetailsResponse");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                skuDetailsList != null) {
              for (SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();

                if (delegate != null) {
                  delegate.onInitSKUPrices(sku, price);
                  delegate.onInitSKUPrices(skuDetails);
                }
              }
            }

          }
        });
  }

  /**
   * Always queries subscriptions, whatever getSKUType returns.
   */
  public List<Purchase> getSubscribes() {
    List<Purchase> ownedPurchases = mBillingClient.queryPurchases(
        BillingClient.SkuType.SUBS).getPurchasesList();
    return ownedPurchases;
  }

  /**
   * Returns true at the first purchase containing the id, whatever its purchase state; a null list
   * gives false, and the id itself must be non-null.
   */
  public boolean isSubscribed(final List<Purchase> ownedPurchases, final String currentBP_PRODUCT_ID) {
    if (ownedPurchases == null) {return false;}

    for (Purchase purchase : ownedPurchases) {
      List<String> skuList = purchase.getSkus();
      for (String owned_sku : skuList) {
        if (currentBP_PRODUCT_ID.equals(owned_sku)) {
          String purchasedJSON = purchase.getOriginalJson();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Collects the SKUs of PURCHASED purchases only; a null query result gives an empty list.
   */
  public List<String> listOwnedProducts() {
    final String SKU_TYPE = getSKUType();
    List<Purchase> ownedPurchases = mBillingClient.queryPurchases(SKU_TYPE).getPurchasesList();
    ArrayList<String> result = new ArrayList<String>();
    if (ownedPurchases != null) {
      for (final Purchase purchase : ownedPurchases) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          result.addAll(purchase.getSkus());
        }
      }
    }
    return result;
  }

  /**
   * When the client is not ready, the call is dropped without any callback.
   */
  public void subscribe(final Activity activity, final String currentBP_PRODUCT_ID) {
    boolean isReady = mBillingClient.isReady();
    if (isReady) {
      initiatePurchase(activity, currentBP_PRODUCT_ID, BillingClient.SkuType.SUBS);
    }
  }

  public void purchase(final Activity activity, final String currentBP_PRODUCT_ID) {
    boolean isReady = mBillingClient.isReady();
    if (isReady) {
      initiatePurchase(activity, currentBP_PRODUCT_ID, BillingClient.SkuType.INAPP);
    }
  }

  /**
   * Looks up the item's details, then launches the billing flow with the first result. The outcome
   * of the flow arrives at the purchases-updated listener built in initialize. An empty or null
   * details list is reported as error code -100.
   */
  private void initiatePurchase(final Activity activity, final String id, final String itemType) {
    List<String> skuList = new ArrayList<>();
    skuList.add(id);
    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
    skuDetailsParamsBuilder.setSkusList(skuList).setType(itemType);
    mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
        new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult billingResult,
              List<SkuDetails> skuDetailsList) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              if (skuDetailsList != null && skuDetailsList.size() > 0) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.get(0))
                    .build();
                mBillingClient.launchBillingFlow(activity, flowParams);
              } else {
                if (delegate != null) {
                  delegate.onBillingError(-100, null);
                }
              }
            } else {
              delegate.onBillingError(billingResult.getResponseCode(), null);
            }
          }
        });
  }

  public boolean loadOwnedPurchasesFromGoogle() {
    return true;
  }
}
