/*
 * Shows the promotion that the ad sync stored in default preferences (adv_txt, adv_txt_desc,
 * adv_txt_marketid), with a button that opens its store page.
 */
package com.lanrinor.speedup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * More games: shows the promotion that the ad sync stored, with a button to its store page.
 */
public class InfoWindow extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String marketid = prefs.getString("adv_txt_marketid", "");
        TextView title = (TextView) findViewById(R.id.InfoTitle);
        Button store = (Button) findViewById(R.id.InfoStore);
        // An empty or absent market id means nothing was synced. The title then says so and the
        // button is hidden, so no click listener is ever set.
        if (marketid.length() == 0) {
            title.setText(R.string.no_promotion);
            store.setVisibility(View.GONE);
            return;
        }
        title.setText(prefs.getString("adv_txt", ""));
        ((TextView) findViewById(R.id.InfoText)).setText(prefs.getString("adv_txt_desc", ""));
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketid)));
            }
        });
    }
}
