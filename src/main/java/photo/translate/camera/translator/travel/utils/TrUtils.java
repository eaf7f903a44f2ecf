/*
 * Gathers stateless helpers that activities call directly: copying to the clipboard, launching
 * share, email-report and store intents, checking connectivity, opening the paywall, computing the
 * signing-certificate fingerprint and picking a language label for a history list. The intent
 * helpers catch launch failures and show a short toast instead of throwing. getSignature uses
 * byte2HexFormatted to render its digest; the other methods stand alone.
 */
package photo.translate.camera.translator.travel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.activity.PremiumActivity;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;

public class TrUtils {

    /**
     * The new clip replaces whatever the system clipboard held. label is the clip's description,
     * not its content.
     */
    public static void copyTextToClipboard(Context context, String label, String text){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }


    /**
     * Wraps the intent in a chooser so the user picks the target. The message is the app name
     * followed by a store link built from this package name.
     */
    public static void openShare(Activity context) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String mess = context.getString(R.string.app_name) + ". \n\n http://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try Photo Translator");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mess);
        try {
            context.startActivity(Intent.createChooser(
                    sharingIntent, "Share via"));
        } catch (ActivityNotFoundException e) {

            Toast.makeText(context,
                    "here are no email applications installed..",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The body begins with blank lines for the user's text, followed by a separator and the
     * Android release. The intent is sent without a chooser, so when no app matches, the catch
     * shows a toast.
     */
    public static void openReport(Activity context) {
        String reportBody = "\n\n\n\n\n--------------------------\nAndroid " + Build.VERSION.RELEASE;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("plain/text");
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.report_email)});
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_caption));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, reportBody);
        try {
            context.startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(context,
                    "here are no email applications installed..",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareLabelItem(Activity activity, String text, String translated) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // Example: "cat" and "gato" give "cat equals gato".
        String shareText = text + " equals " + translated;
        sharingIntent.setType("text/plain");
        String shareSub = "Translate From Photo Translator";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        try {
            activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "Can not share this.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareText(Activity activity, String shareText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = "Translate From Photo Translator";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        try {
            activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "Can not share this.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareImage(Activity activity, String imageUri) {
        imageUri = imageUri.replace("file://", "");
        imageUri = imageUri.replace("content://", "");
        try {

            Uri uri = FileProvider.getUriForFile(activity, "camera.translate.realtime.photo.translator.provider", new File(imageUri));

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            String shareSub = "Translate From Photo Translator";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "Can not share this.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The market: scheme resolves only when a store app is installed; otherwise the toast is
     * shown.
     */
    public static void openPlaystore(Activity context) {
        Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            //start google play app
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when there is no active network. A connected network does not guarantee that
     * the internet is reachable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Does nothing for users already marked as purchased. Otherwise it makes the ad container
     * visible, if the layout has one, and opens PremiumActivity. The method is synchronized on the
     * class, so concurrent calls run one after another.
     */
    public static synchronized void showPayWall(Activity context){

        final boolean isPremiumSP = PurchaseUtils.isAlreadyPurchasedSP(context);
        if (isPremiumSP) {
            return;
        }

        LinearLayout adViewHolder = (LinearLayout) context.findViewById( R.id.ad_view );
        if (adViewHolder != null){
            adViewHolder.setVisibility(View.VISIBLE);
        }

        Intent intent = new Intent(context, PremiumActivity.class);
        context.startActivity(intent);
    }

    public static void testMessage(Context context, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Test");
        adb.setMessage(message);
        adb.show();
    }

    /**
     * Takes the first signing certificate of this package, parses it as X.509, hashes its encoded
     * form with SHA-1 and returns colon-separated uppercase hex. For example, 20 digest bytes give
     * 59 characters. Checked exceptions are printed, and the result stays null if hashing fails.
     */
    public static String getSignature(Context activity){

        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        byte[] cert = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = TrUtils.byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return hexString;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept, and
     * single digits get a leading zero. Example: {10, -1} turns "a" into "0A" and "ffffffff" into
     * "FF", giving "0A:FF". An empty array gives an empty string.
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }

    /**
     * Counts entries per source language, counting empty or null as "und", and returns the most
     * frequent one. Example: en, en, fr gives "en". en, fr gives "multi" because no language
     * repeats. A single entry also gives "multi". An empty list gives "und".
     */
    public static String getLangForHistoryDisplay(List<HistoryDetails> historyList) {
        Map<String, Integer> map = new HashMap<>();
        for (HistoryDetails details : historyList){
            String currentLang = "und";
            if (!TextUtils.isEmpty(details.getSourceLang())){
                currentLang = details.getSourceLang();
            }

            Integer count = map.get(currentLang);
            map.put(currentLang, count == null ? 1 : count + 1);
        }

        Map.Entry<String, Integer> maxEntry = null;

        for (Map.Entry<String, Integer> entry : map.entrySet())
        {
            // The strict comparison keeps the first maximum it meets. HashMap iteration order is
            // unspecified, so a tie between languages has no fixed winner.
            if (maxEntry == null || entry.getValue() > maxEntry.getValue())
            {
                maxEntry = entry;
            }
        }

        // Checked after the maximum search, so "multi" overrides that result whenever no language
        // repeats.
        if (map.size()>0 && map.size() == historyList.size()){
            return "multi";
        }

        return maxEntry != null ? maxEntry.getKey() : "und";
    }

    /**
     * Accepts whatever Double.parseDouble accepts, so "1e3", "NaN" and " 5 " count as numeric,
     * while null and "" do not.
     */
    public static boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        try {
            double d = Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
