package photo.translate.camera.translator.travel.sbp.sidsp;

import android.content.Context;

import androidx.annotation.RawRes;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the subscription ids from a raw JSON resource of the form
 * {"sids":[{"sid":"...","order":1},...]}. Ids with order 1..3 are shown on the paywall; every id
 * counts when checking whether the user has bought one.
 */
public class SIDParser {

    private List<SIDItem> sids = new ArrayList<>();

    public static class SIDItem {
        private String sid = "";
        private int order;

        public String getSid() {
            return sid;
        }

        public int getOrder() {
            return order;
        }
    }

    public List<SIDItem> getSids() {
        return sids;
    }

    /**
     * Returns the text of the raw resource, or "" when it can't be read.
     */
    public String getConfigJSON(Context context, @RawRes int rawRes) {
        try {
            InputStream is = context.getResources().openRawResource(rawRes);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Never returns null: text that isn't a list of ids gives an empty list.
     */
    public SIDParser parse(String json) {
        SIDParser result = null;
        try {
            result = new Gson().fromJson(json, SIDParser.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new SIDParser();
        }
        if (result.sids == null) {
            result.sids = new ArrayList<>();
        }
        return result;
    }
}
