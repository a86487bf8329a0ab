package com.dravenor.mp3Cutting;

import android.app.Activity;

// SKELETON
public class AnyPlayerCutterActivity extends Activity {
}
