// Stand-in for the camera device's frames: under Robolectric no camera streams into CameraX's
// PreviewView, so this shadow (registered in robolectric.properties) answers getBitmap() with an
// image file instead: the one named by the system property camera.image (e.g.
// -Dcamera.image=/path/to/photo.png), else host/camera.png on the class path (a sign with English
// text). As the real view does, it returns the picture as the view shows it: scaled to fill the
// view and centred (PreviewView's default FILL_CENTER), at the view's size; null while the view
// has no size.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.camera.view.PreviewView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.FileInputStream;
import java.io.InputStream;

@Implements(PreviewView.class)
public class ShadowPreviewView extends ShadowViewGroup {
    @RealObject
    private PreviewView previewView;

    @Implementation
    public Bitmap getBitmap() throws Exception {
        int width = previewView.getWidth();
        int height = previewView.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap image;
        String path = System.getProperty("camera.image");
        // Read through a stream: BitmapFactory.decodeFile closes its file through a descriptor
        // that Robolectric can't reach without opening java.io to it.
        try (InputStream in = path != null ? new FileInputStream(path)
                : ShadowPreviewView.class.getResourceAsStream("/host/camera.png")) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IllegalArgumentException("Can not read the camera image " + path);
        }
        float scale = Math.max((float) width / image.getWidth(), (float) height / image.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - image.getWidth() * scale) / 2, (height - image.getHeight() * scale) / 2);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return frame;
    }
}
