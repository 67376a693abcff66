/*
 * Shows one button per product id from the "productIds" extra, in list order, and a tap on a
 * button answers the caller with that id under "product_id" and then closes. The answer is sent as
 * the result code GallerySplashActivity.BUY_DIALOG_CODE rather than RESULT_OK, so the caller must
 * check for that code.
 */
package com.brilemex.hipstercamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

public class BuyDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_dialog);
		LinearLayout packs = (LinearLayout) findViewById(R.id.buy_packs);
		// The intent must carry "productIds", because a for-each over the null that a missing
		// extra returns throws a NullPointerException.
		for (final String productId : getIntent().getStringArrayListExtra("productIds")) {
			Button button = new Button(this);
			button.setText(productId);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setResult(GallerySplashActivity.BUY_DIALOG_CODE,
							new Intent().putExtra("product_id", productId));
					finish();
				}
			});
			packs.addView(button);
		}
	}
}
