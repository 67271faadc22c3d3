/*
 * Settings screen built from the preferences XML. Before the framework builds the screen, it picks
 * a light or dark theme from the stored night-mode flag. It then wires click listeners onto
 * preference entries found by key: some open About, CompleteForms or Hints, some hand a store link
 * to Utils.OpenStoreLink or a web page to the system, and one restores defaults after
 * confirmation. A change listener on the back-button checkbox mirrors its new value into the
 * static Changed flag. Actions that leave through CloseThisActivity set MainActivity.Restored
 * first.
 */
package com.belromex.netviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.belromex.netviewer.Browser.About;
import com.belromex.netviewer.Browser.CompleteForms;
import com.belromex.netviewer.Browser.Hints;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Tabs.MainActivity;

public class Pref extends PreferenceActivity {
    /**
     * Mirrors the last value chosen for pref_btn_back during this process; it stays false until
     * that checkbox changes.
     */
    public static boolean Changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and before the preferences are inflated;
        // otherwise the screen is drawn with the manifest theme.
        boolean NightMode = Utils.PrefReadDefaultB(this,
                "pref_night_mode", false);
        if (NightMode)
            setTheme(R.style.OmegaDark);
        else
            setTheme(R.style.OmegaLight);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null for a key missing from the XML, so every key looked up here
        // must exist there or the listener setup below throws.
        CheckBoxPreference CacheChk = (CheckBoxPreference) findPreference("pref_cache");

        Preference button1 = findPreference("About_Dialog");
        Preference button2 = findPreference("app_default");
        Preference button3 = findPreference("AutoFill");
        Preference button4 = findPreference("Help_Dialog");
        Preference button5 = findPreference("pref_default_set");
        Preference button6 = findPreference("MyApps");
        Preference button7 = findPreference("Rate");
        Preference button8 = findPreference("RemoveAds");

        CheckBoxPreference checkboxPref = (CheckBoxPreference) getPreferenceManager()
                .findPreference("pref_btn_back");

        // When Utils.getAndroidVer returns below 9, the cache option is forced on and greyed out
        // so it can't be turned off.
        if (Utils.getAndroidVer() < 9) {
            CacheChk.setEnabled(false);
            CacheChk.setChecked(true);
        }

        button1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent about = new Intent(Pref.this, About.class);
                startActivity(about);
                CloseThisActivity();
                return true;
            }
        });

        button2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Sends the site to whatever app handles ACTION_VIEW for the link, so it opens
                // outside this browser's tabs, unlike the links on the About screen.
                final Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://browser-site.example"));
                startActivity(mapIntent);
                return true;
            }
        });

        button3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent about = new Intent(Pref.this, CompleteForms.class);
                startActivity(about);
                CloseThisActivity();
                return true;
            }
        });

        button6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Utils.OpenStoreLink(Pref.this, "market://search?q=pub:ExamplePublisher");
                return true;
            }
        });

        button5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Returns true at once; the reset only happens if the positive button is pressed
                // later.
                new AlertDialog.Builder(Pref.this)
                        .setIcon(R.drawable.warn)
                        .setMessage(R.string.app_def_restore)
                        .setNegativeButton(R.string.app_exit_n, null)
                        .setPositiveButton(getString(R.string.app_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        final SharedPreferences prfs = PreferenceManager
                                                .getDefaultSharedPreferences(Pref.this);
                                        final SharedPreferences.Editor editor = prfs.edit();
                                        // clear followed by commit wipes every key in the default
                                        // preference file synchronously, so the values are gone
                                        // before the XML is added again and the screen closes.
                                        editor.clear();
                                        editor.commit();
                                        addPreferencesFromResource(R.xml.preferences);
                                        CloseThisActivity();
                                    }
                                }).show();

                return true;
            }
        });

        button4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // N_HINT is a static field on Hints, assigned before the start so the value is in
                // place when Hints is created.
                Hints.N_HINT = 1;
                Intent hnts = new Intent(Pref.this, Hints.class);
                startActivity(hnts);
                // Replaces the default transition for this start with the zoom animations; it must
                // follow startActivity.
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                return true;
            }
        });

        button7.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Utils.OpenStoreLink(Pref.this, "market://details?id=com.belromex.netviewer");
                return true;
            }
        });

        checkboxPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        // For a CheckBoxPreference, newValue is a Boolean, so its text is "true"
                        // or "false". Returning true lets the framework save the new value.
                        if (newValue.toString().equals("true"))
                            Changed = true;
                        else
                            Changed = false;
                        return true;
                    }
                });

        button8.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Utils.OpenStoreLink(Pref.this, "market://details?id=com.belromex.netviewer.pro");
                return true;
            }
        });

    }

    /**
     * Shared exit path for actions that open another screen or reset settings: it sets
     * MainActivity.Restored, then finishes.
     */
    private void CloseThisActivity() {
        MainActivity.Restored = true;
        finish();
    }

}
