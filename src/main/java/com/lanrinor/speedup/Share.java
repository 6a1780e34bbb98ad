package com.lanrinor.speedup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a screenshot of the game as a PNG image through the system chooser.
 */
public class Share {

    public void share_screenshot(HighwaySpeed activity, Bitmap screenshot) {
        // The external cache is readable by the app that receives the file: URI.
        File file = new File(activity.getExternalCacheDir(), "screenshot.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
