package com.evsaria.aspm.tempactivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evsaria.aspm.R;

/**
 * The home screen, opened by SplashActivity.
 */
public class LandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempactivity_landing);
    }
}
