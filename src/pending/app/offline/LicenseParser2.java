/*
 * Builds an OfflineServerConfig from a JSON object. Each field is read with a fallback, and the
 * three lists go through jsonToStringList.
 */
package app.offline;

import java.util.List;

import org.json.JSONObject;

import app.collections.ListHelpers;
import app.translate.ui.TranslateScreens;

public final class LicenseParser2 {

    public static OfflineServerConfig parse(JSONObject json) {
        // Feature gate off unless the server sends enabled true.
        boolean zOptBoolean = json.optBoolean("enabled", false);
        List<String> listJsonToStringList = TranslateScreens.jsonToStringList(json.optJSONArray("features"));
        List<String> listJsonToStringList2 = TranslateScreens.jsonToStringList(json.optJSONArray("platforms"));
        // Fallbacks when a key is absent: 30 default days, autoRenew true, zero trial days and
        // zero device trial accounts.
        int iOptInt = json.optInt("defaultDurationDays", 30);
        boolean zOptBoolean2 = json.optBoolean("autoRenew", true);
        int iOptInt2 = json.optInt("trialDays", 0);
        int iOptInt3 = json.optInt("deviceTrialAccounts", 0);
        List<String> listJsonToStringList3 = TranslateScreens.jsonToStringList(json.optJSONArray("memberPlans"));
        // An empty plan list becomes [basic, pro], so the config never holds an empty plan list.
        if (listJsonToStringList3.isEmpty()) {
            listJsonToStringList3 = ListHelpers.listOf(new String[]{"basic", "pro"});
        }
        return new OfflineServerConfig(zOptBoolean, listJsonToStringList, listJsonToStringList2, iOptInt, zOptBoolean2, iOptInt2, iOptInt3, listJsonToStringList3);
    }
}
