/*
 * Lazily gets the process-wide CameraX provider and hands it out as LiveData. The first call
 * starts the asynchronous lookup and creates the LiveData, and later calls return that same
 * object. The provider is set once the future finishes on the main thread. On failure the error is
 * only logged and the LiveData keeps no value.
 */
package photo.translate.camera.translator.travel.vision;

import android.app.Application;
import android.util.Log;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

public class CameraXViewModel extends AndroidViewModel {

    private static final String TAG = "CameraXViewModel";

    public CameraXViewModel(Application application) {
        super(application);
    }

    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        // Created only on the first call, so only one lookup is started per view model.
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                    ProcessCameraProvider.getInstance(getApplication());

            cameraProviderFuture.addListener(
                    () -> {
                        try {
                            // setValue must run on the main thread, which is why the listener uses
                            // the main executor.
                            cameraProviderLiveData.setValue(cameraProviderFuture.get());
                        } catch (ExecutionException | InterruptedException e) {
                            Log.e(TAG, "Unhandled exception", e);
                        }
                    },
                    ContextCompat.getMainExecutor(getApplication()));
        }

        return cameraProviderLiveData;
    }
}
