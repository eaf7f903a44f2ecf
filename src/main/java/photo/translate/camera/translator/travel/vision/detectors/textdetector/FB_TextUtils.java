package photo.translate.camera.translator.travel.vision.detectors.textdetector;

import java.util.ArrayList;
import java.util.List;

public class FB_TextUtils {

    /**
     * Language hints (BCP-47) for the cloud text recognizers. None are given, so the recognizer
     * detects the language itself.
     */
    public static List<String> getSupportedLanguages() {
        return new ArrayList<>();
    }
}
