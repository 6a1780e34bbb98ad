package com.lanrinor.speedup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the promotion settings and stores them in the default preferences, where the splash
 * and InfoWindow read them.
 */
public class DownloadAd {

    static final String[] keys = {"adv_txt_showtextad", "adv_txt", "adv_txt_desc", "adv_txt_marketid"};

    private final Context context;

    public DownloadAd(Context context) {
        this.context = context;
    }

    /**
     * Blocks on the network, so it runs off the UI thread. On a network or format error the
     * stored settings stay as they were.
     */
    public void startSynchronization() {
        try {
            InputStream in = new URL(context.getString(R.string.promotion_url)).openStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject settings = new JSONObject(body.toString("UTF-8"));
            SharedPreferences.Editor ep = PreferenceManager.getDefaultSharedPreferences(context).edit();
            for (String key : keys) {
                ep.putString(key, settings.getString(key));
            }
            ep.commit();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
