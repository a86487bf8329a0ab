package com.dravenor.proMusicPlayer;

import android.support.v7.app.AppCompatActivity;

// SKELETON
public class PurchaseActivity extends AppCompatActivity {

}
