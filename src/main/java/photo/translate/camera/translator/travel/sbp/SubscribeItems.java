/*
 * Builds the list of subscription options from the SIDs in the R.raw.sids config, parsing the
 * config on every call. Each item's texts come from shared preferences keys formed from the SID
 * plus a suffix, with an empty string where a key is missing.
 */
package photo.translate.camera.translator.travel.sbp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.sidsp.SIDParser;

public class SubscribeItems {
  public static ArrayList<SubscribeItem> getSubscribeItems(final Context context){
    SIDParser sidParser = new SIDParser();
    List<SIDParser.SIDItem> sidList = sidParser.parse(sidParser.getConfigJSON(context , R.raw.sids)).getSids();
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    ArrayList<SubscribeItem> result = new ArrayList<>();
    for (SIDParser.SIDItem sidItem : sidList) {
      final int order = sidItem.getOrder();
      // Only SIDs with order 3 or lower are kept; for example, an order of 4 is skipped, and the
      // survivors keep the config's order.
      if (order > 3) continue;
      final String sid = sidItem.getSid();
      final String title = sharedPrefs.getString(sid + "_title", "");
      final String cost = sharedPrefs.getString(sid + "_cost", "");
      final String period = sharedPrefs.getString(sid + "_period", "");
      // Note the key suffix "_trialperiod"; the stored preference must use this exact spelling.
      final String trail = sharedPrefs.getString(sid + "_trialperiod", "");
      result.add(new SubscribeItem(sid, title, cost, period, trail));
    }
    return result;
  }
}
