/*
 * Gets one image into a new cache file and lets the user accept or reject it. onCreate either
 * restores the file path after recreation or starts the camera (after the permission) or the
 * gallery. onActivityResult fills the file, by copying a gallery pick or keeping the camera's own
 * write or its thumbnail. showImage decodes the file and enables accept only when the file is
 * non-empty and decodes. Every failure goes through cancel, which deletes the file, so the caller
 * only receives the path of a shown image.
 */
package com.pelredor.tripigator;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.pelredor.tripigator.utility.CCUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (int extra upload_image_request_code 1) or picks one from the gallery (0) into a
 * cache file and shows it. Accepting returns RESULT_OK with the file path in
 * upload_image_path_intent_key; rejecting returns RESULT_CANCELED.
 */
public class CCUploadImageActivity extends Activity implements View.OnClickListener,
		ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * These match the values of the upload_image_request_code extra; REQUEST_CAMERA also serves as
	 * the permission request code.
	 */
	private static final int REQUEST_GALLERY = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final String IMAGE_PATH_KEY = "upload_image_path_intent_key";

	/**
	 * The single file for this screen's image; its path survives recreation through
	 * onSaveInstanceState.
	 */
	private File imageFile = null;
	private ImageView imageView = null;
	private View positiveButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_image);
		imageView = (ImageView) findViewById(R.id.imageView_upload_pic_activity);
		positiveButton = findViewById(R.id.bt_upload_activity_positive);
		positiveButton.setOnClickListener(this);
		// Accept stays disabled until showImage succeeds.
		positiveButton.setEnabled(false);
		findViewById(R.id.bt_upload_activity_negative).setOnClickListener(this);

		// Restored while the camera or gallery was open, or with the picture already shown.
		if (savedInstanceState != null && savedInstanceState.getString(IMAGE_PATH_KEY) != null) {
			imageFile = new File(savedInstanceState.getString(IMAGE_PATH_KEY));
			showImage();
			return;
		}
		// The external cache is used when available, else the internal one; the timestamp gives
		// each run its own file name.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		imageFile = new File(dir, "upload_image_" + System.currentTimeMillis() + ".jpg");
		// A missing extra defaults to the gallery.
		if (getIntent().getIntExtra("upload_image_request_code", REQUEST_GALLERY) == REQUEST_CAMERA) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
				takePhoto();
			else
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startForResult(intent, REQUEST_GALLERY);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grant array, as from an interrupted request, counts as denied; requestCode is
		// not checked because only one request is made.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			takePhoto();
		else
			cancel();
	}

	/**
	 * The camera writes into the cache file through the app's file provider. Without one it
	 * returns only a thumbnail, which onActivityResult saves instead.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// getUriForFile throws when no provider has this authority or the file lies outside
			// its paths; the camera is then started without EXTRA_OUTPUT.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} catch (Exception e) {
			CCUtility.CCDisplayLogError("No file provider for the camera picture");
		}
		startForResult(intent, REQUEST_CAMERA);
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			CCUtility.DisplayToastMessage(this, R.string.upload_image_unavailable);
			cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the camera or gallery without a picture deletes the still-empty cache
		// file.
		if (resultCode != RESULT_OK) {
			cancel();
			return;
		}
		try {
			// A gallery pick copies the chosen content. A camera answer normally wrote the file
			// already; only when the file is still empty is the thumbnail from the data extra
			// saved.
			if (requestCode == REQUEST_GALLERY)
				copyToImageFile(data.getData());
			else if (imageFile.length() == 0 && data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap)
				saveThumbnail((Bitmap) data.getExtras().get("data"));
		} catch (Exception e) {
			// A failed copy or save leaves the file empty, and showImage below reports that.
			e.printStackTrace();
		}
		if (!showImage()) {
			CCUtility.DisplayToastMessage(this, R.string.upload_image_unavailable);
			cancel();
		}
	}

	private void copyToImageFile(Uri uri) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(imageFile);
		try {
			// Copies in 8 KB chunks; read returns -1 at the end, which ends the loop.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			// Both streams are closed even when a read or write throws.
			in.close();
			out.close();
		}
	}

	private void saveThumbnail(Bitmap bitmap) throws Exception {
		OutputStream out = new FileOutputStream(imageFile);
		try {
			// JPEG at quality 90 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	private boolean showImage() {
		// An empty file means nothing was written, for example when the camera was closed without
		// a photo.
		if (imageFile == null || imageFile.length() == 0)
			return false;
		// Decoded down to the view's size; the file itself keeps its full size.
		Bitmap bitmap = CCUtility.decodeSampledBitmapFromFile(imageFile.getAbsolutePath(),
				CCUtility.getImageWidth(imageView), CCUtility.getImageHeight(imageView));
		if (bitmap == null)
			return false;
		imageView.setImageBitmap(bitmap);
		positiveButton.setEnabled(true);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreation while the camera is open reuses the same file the camera
		// writes to.
		if (imageFile != null)
			outState.putString(IMAGE_PATH_KEY, imageFile.getAbsolutePath());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.bt_upload_activity_positive) {
			Intent data = new Intent();
			// Reachable only after showImage enabled the button, so imageFile holds the shown
			// image.
			data.putExtra(IMAGE_PATH_KEY, imageFile.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		} else {
			cancel();
		}
	}

	private void cancel() {
		// Deleting a file that was never written just returns false.
		if (imageFile != null)
			imageFile.delete();
		setResult(RESULT_CANCELED);
		finish();
	}
}
