// Stand-in for Google Play in-app billing (the Play Store is not rebuilt here): a purchase always
// answers "not purchased", unless a test's own call to setPurchase made it answer with a purchase.
package billing;

import android.app.Activity;

public final class PlayBilling {

    private static String purchaseData;
    private static String purchaseSignature;

    public interface PurchaseListener {
        void onPurchased(String data, String signature);

        void onNotPurchased();
    }

    /** For tests only: the next purchases answer with this purchase data and signature. */
    public static void setPurchase(String data, String signature) {
        purchaseData = data;
        purchaseSignature = signature;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        if (purchaseData == null) {
            listener.onNotPurchased();
        } else {
            listener.onPurchased(purchaseData, purchaseSignature);
        }
    }
}
