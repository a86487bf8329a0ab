/*
 * Shows the purchase screen and, when the buy button is tapped, opens the app's store listing
 * through a market link.
 */
package com.dravenor.proMusicPlayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;

/**
 * Says what buying unlocks and opens the store's page for the app.
 */
public class PurchaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout takes its style.
		setTheme(((MyApp) getApplication()).getStyleID(50));
		setContentView(R.layout.activity_purchase);

		findViewById(R.id.purchase_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If no app handles market links, startActivity throws
					// ActivityNotFoundException, and a long toast is shown instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravenor.pro.music.player")));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(PurchaseActivity.this, R.string.purchase_no_store, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
