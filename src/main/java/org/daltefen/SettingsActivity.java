/*
 * Shows a settings screen with an up-enabled toolbar and one switch that mirrors the "enablenots"
 * flag in the "MyPref" preferences, reading it on creation and writing it on every toggle.
 */
package org.daltefen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Final so the listener below can write through the same preferences object; MODE_PRIVATE
        // keeps the file to this app.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SwitchCompat switchnots = (SwitchCompat) findViewById(R.id.switch_enablenots);
        // An absent key reads as true, so the switch starts on until the user first turns it off.
        switchnots.setChecked(pref.getBoolean("enablenots", true));
        switchnots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so each toggle is stored at once and the screen
                // needs no save step.
                pref.edit().putBoolean("enablenots", isChecked).commit();
            }
        });
    }
}
