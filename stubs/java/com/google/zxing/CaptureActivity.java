/*
 * Plain stand-in for the ZXing barcode scanner screen (com.google.zxing.CaptureActivity), a camera
 * device feature that is not rebuilt here: it says that no scanner is available, then closes.
 */
package com.google.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "此处没有可用的扫码功能", Toast.LENGTH_LONG).show();
		finish();
	}
}
