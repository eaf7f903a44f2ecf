// Pictures the tests show the app: text drawn on a plain background, as a camera or the gallery
// would hand it over; and the white the app draws its translations in, counted.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Pictures {

    /** Black lines of text at x, one at each baseline, on the background colour. */
    public static Bitmap draw(int width, int height, int background, float textSize, int x, int[] baselines, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, baselines[i], paint);
        }
        return bitmap;
    }

    /** The number of white pixels (each channel over 240), e.g. of drawn translations. */
    public static int whitePixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int white = 0;
        for (int pixel : pixels) {
            if (Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240) white++;
        }
        return white;
    }

    /** Saves the picture as a PNG file. */
    public static File save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
