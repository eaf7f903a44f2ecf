// Stand-in for the camera device. CameraX stays real (camera-core, -camera2, -lifecycle, -view):
// camera-testing's fake camera is not served, so CameraX runs on its own Camera2 backend against
// Robolectric's camera service (ShadowCameraManager), which gets a back and a front camera here, as
// a phone has. The host calls install() before the app's camera screens start. The frames the app
// reads (PreviewView.getBitmap) come from ShadowPreviewView, the same picture for either camera.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

public class FakeCamera {

    /**
     * Adds a back camera ("0") and a front camera ("1") to the camera service and sets up CameraX
     * anew on them, dropping whatever an earlier test of this process had set up.
     */
    public static void install(Context context) throws Exception {
        addCamera(context, "0", CameraMetadata.LENS_FACING_BACK);
        addCamera(context, "1", CameraMetadata.LENS_FACING_FRONT);

        ProcessCameraProvider.shutdown().get();
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig());
    }

    /** Adds a camera facing the given way (1280x960, with a flash) to the camera service. */
    private static void addCamera(Context context, String id, int facing) {
        Size size = new Size(1280, 960);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, size.getWidth(), size.getHeight()));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 4f));
        // Output sizes down to one below Robolectric's small screen, which bounds the preview's
        // size. JPEG goes by its internal (HAL) format number, 0x21.
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        for (Size outputSize : new Size[]{size, new Size(640, 480), new Size(320, 240)}) {
            streams.addOutputSize(ImageFormat.PRIVATE, outputSize)
                    .addOutputSize(ImageFormat.YUV_420_888, outputSize)
                    .addOutputSize(0x21, outputSize);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        shadowOf(context.getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }
}
