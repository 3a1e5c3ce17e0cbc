/*
 * Shows a splash screen with the bundled logo and the app name plus version, then after timeOut
 * milliseconds opens MainActivity and finishes. The delayed launch is posted on handler, and
 * onDestroy clears it, so leaving the screen early starts nothing.
 */
package com.evsavik.app.iptracerpro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Splash extends AppCompatActivity {
    /**
     * Delay in milliseconds before MainActivity is started.
     */
    final int timeOut = 2000;
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();

        TextView versionView = findViewById(R.id.about_rankinger_name);
        Bitmap bmp;
        try {

            InputStream logo = getResources().getAssets().open("logo.png");
            bmp = BitmapFactory.decodeStream(logo);
            logo.close();
            ((ImageView) findViewById(R.id.startupimage)).setImageBitmap(bmp);

        } catch (IOException e) {

            // A missing or unreadable logo is only logged; the image view keeps whatever the
            // layout gives it.
            e.printStackTrace();
        }

        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for basic package info, which already includes versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            versionView.setText(getString(R.string.app_name)+" "+pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }


        performNext();
    }

    void performNext() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                startSystem();

            }

        }, timeOut);

    }
    void startSystem(){

        startActivity(new Intent(Splash.this, MainActivity.class));
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
