/*
 * Runs a full-screen barcode scanner and hands the first decoded text to AddDeviceActivity as the
 * "serialno" extra, then leaves the scanner. If the camera permission is missing, onCreate
 * requests it. The camera starts in onResume and stops in onPause, so it runs only while this
 * screen is in front.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static android.Manifest.permission.CAMERA;

public class ScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

	private ZXingScannerView mScannerView;
	private Context mCtx;
	private static final int PERMISSION_REQUEST_CODE = 200;


	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
		setContentView(mScannerView);
		if (!checkPermission()) {
			requestPermission();
		}

	}

	private boolean checkPermission() {
		return (ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED);
	}

	private void requestPermission(){
		// permission not granted yet
		ActivityCompat.requestPermissions(this,
				new String[]{CAMERA}, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
		mScannerView.startCamera();          // Start camera on resume

	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();           // Stop camera on pause
	}

	@Override
	public void handleResult(Result rawResult) {
        Intent intent = new Intent(getApplicationContext(), AddDeviceActivity.class);
        intent.putExtra("serialno", rawResult.getText());
        startActivity(intent);
        // Going back after startActivity removes the scanner screen, so pressing back in
        // AddDeviceActivity does not return to a live camera.
        onBackPressed();
	}

}
