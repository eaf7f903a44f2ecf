// Host side of the app's start: on a device the platform creates the content providers of the
// manifest before Application.onCreate. Firebase's FirebaseInitProvider starts the default
// FirebaseApp there (App.onCreate reaches remote config before it calls initializeApp itself),
// and androidx.startup's InitializationProvider starts ProcessLifecycleOwner.
// Robolectric skips that step (robolectric issue 8461), so this shadow of Application, registered
// in robolectric.properties, does it when Application.onCreate is reached: each provider of the
// manifest, by descending initOrder, is made, attached and registered with the content resolver.
// It also makes the manifest's services bindable (Robolectric hands out no binder by itself), starts
// the translation servers' stand-in and pauses the choreographer, for every test and the start.
package host;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import translate.server.TranslateServers;

import java.util.Arrays;
import java.util.Comparator;

@Implements(Application.class)
public class ShadowApplicationStart extends ShadowApplication {
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        bindableServices();
        // The translation servers' stand-in, routed before the app can call them.
        TranslateServers.start();
        // Frames are drawn as the clock moves, so the app's endless progress animations can't
        // keep the main looper busy forever.
        ShadowChoreographer.setPaused(true);
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        Arrays.sort(providers, new Comparator<ProviderInfo>() {
            @Override
            public int compare(ProviderInfo a, ProviderInfo b) {
                return Integer.compare(b.initOrder, a.initOrder);
            }
        });
        for (ProviderInfo info : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            provider.attachInfo(application, info);
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
        }
    }

    /**
     * Robolectric answers bindService with no binder unless one is registered: each service of the
     * manifest is created and its binder handed to whoever binds it, as the platform would.
     */
    private void bindableServices() throws Exception {
        ServiceInfo[] services = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Intent intent = new Intent().setClassName(application, info.name);
            if (info.name.equals("com.google.android.gms.measurement.AppMeasurementService")) {
                // analytics binds its service with this action, which its onBind checks
                intent.setAction("com.google.android.gms.measurement.START");
            }
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
            setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }
}
