package photo.translate.camera.translator.travel.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image behind a file:// or content:// Uri. Returns null when the data is not an
     * image; throws IOException when the Uri can't be opened.
     */
    public static Bitmap getBitmapFromContentUri(ContentResolver contentResolver, Uri imageUri) throws IOException {
        InputStream is = contentResolver.openInputStream(imageUri);
        if (is == null) return null;
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }
}
