/*
 * Shows the preference screen inflated from R.xml.preferences. The two constants are the public
 * keys of the production chain cost and language preferences.
 */
package dk.obdabex.anno2070utility;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity{
    
    public static final String KEY_PREF_PRODUCTION_CHAIN_COSTS = "pref_production_chain_costs";
    public static final String KEY_PREF_LANGUAGE = "pref_language";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);
    }
}
