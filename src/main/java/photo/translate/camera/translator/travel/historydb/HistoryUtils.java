/*
 * Saves bitmaps as PNG files in the app's private file storage and records translation history
 * entries in the database. getDataIDFromURI derives the id given to callers by hashing the image
 * URI string with md5. When there is no URI, it hashes a freshly generated id instead.
 * addOrUpdateHistoryItem does all file and database work on the shared executor. It reports the
 * outcome through HistoryUtilsEvents, so callers must not assume the callbacks run on their own
 * thread.
 */
package photo.translate.camera.translator.travel.historydb;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.util.Calendar;

import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;
import photo.translate.camera.translator.travel.utils.CryptUtils;

public class HistoryUtils {

  /**
   * Callbacks from addOrUpdateHistoryItem, invoked on the executor thread; exactly one of the two
   * fires per call.
   */
  public interface HistoryUtilsEvents {

    void onSaved(String dataID);

    void onError();
  }


  public String getDataIDFromURI(Uri imageUri) {
    // The generated id is only used when imageUri is null, so each null-URI call hashes to a
    // different value.
    String dataID = HistoryEntry.generateID();
    return CryptUtils.md5(imageUri != null ? imageUri.toString() : dataID);
  }
  /**
   * Writes the bitmap to a new "or_" prefixed file and returns its file URI, or null on any
   * exception; the quality argument has no effect for PNG.
   */
  public Uri saveOrigBitmap(final Context ctx , Bitmap origBitmap){
    try{
      String or_file_name = "or_" + HistoryEntry.generateID() + ".png";
      try (FileOutputStream fos = ctx.openFileOutput(or_file_name, Context.MODE_PRIVATE)) {
        origBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
      }
      return Uri.fromFile(ctx.getFileStreamPath(or_file_name));
    }catch (Exception ex){
      ex.printStackTrace();
      return null;
    }
  }
  public void addOrUpdateHistoryItem(final Context ctx , final Bitmap tempBitmap, final String fromLang, final String toLang,
      final Uri imageUri, final String selectedFeature, final int from_activity, final int imageMaxWidth, final int imageMaxHeight,
      final int screenRotation , final int lensFacing , final int imageOrigWidth, final int imageOrigHeight,  final HistoryUtilsEvents historyUtilsEvents){
    // The DAO is fetched on the calling thread and then captured by the background task.
    HistoryDBDao historyDBDao = HistoryDB.getInstance(ctx).historyDBDao();
    AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Without an image URI, the generated id string serves as the original URI, and that
          // same string is later parsed and hashed into finalDataID.
          String originalUri = HistoryEntry.generateID();
          if (imageUri != null) {originalUri = imageUri.toString();}
          final HistoryEntry historyEntry = new HistoryEntry(originalUri);

          // Naming the file after the entry's data id gives each entry its own translated image
          // file.
          String tr_file_name = "tr_" + historyEntry.getDataID() + ".png" ;
          try (FileOutputStream fos = ctx.openFileOutput(tr_file_name, Context.MODE_PRIVATE)) {
            tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
          }
          Uri translatedImageUri = Uri.fromFile(ctx.getFileStreamPath(tr_file_name));
          int detect_type = HistoryEntry.HE_DETECT_TYPE_TEXT;
          // Only an exact match of "Image Labeling" selects labeling; any other value, including
          // null, keeps the text type.
          if (TextUtils.equals(selectedFeature, "Image Labeling")) {
            detect_type = HistoryEntry.HE_DETECT_TYPE_LABELING;
          }
          historyEntry.setCreateDate(Calendar.getInstance().getTime());
          historyEntry.setDetect_type(detect_type);
          historyEntry.setFrom_activity(from_activity);
          historyEntry.setFrom_lang(fromLang);
          historyEntry.setTo_lang(toLang);
          // Preview and full translated URIs point to the same file.
          historyEntry.setPreview_translated_uri(translatedImageUri.toString());
          historyEntry.setTranslated_uri(translatedImageUri.toString());
          final String finalDataID = getDataIDFromURI(Uri.parse(originalUri));
          historyEntry.setImageMaxWidth(imageMaxWidth);
          historyEntry.setImageMaxHeight(imageMaxHeight);
          historyEntry.setScreenRotation(screenRotation);
          historyEntry.setLensFacing(lensFacing);
          historyEntry.setOrigImgWidth(imageOrigWidth);
          historyEntry.setOrigImgHeight(imageOrigHeight);
          historyDBDao.insert_HistoryEntry(historyEntry);
          if (historyUtilsEvents != null){historyUtilsEvents.onSaved(finalDataID);}
        }
        catch (Exception ex){
          ex.printStackTrace();
          if (historyUtilsEvents != null){historyUtilsEvents.onError();}
        }
      }
    });

  }
}
