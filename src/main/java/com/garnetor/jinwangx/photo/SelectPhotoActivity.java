/*
 * Lets the user take a picture from the content picker or the camera, so that either way it ends
 * up in the same cache file, live_photo.jpg. onCreate must run first because it sets the photo
 * field that both onClick and onActivityResult use. Album results (request 100) are streamed into
 * that file. Camera results are already there because the capture intent was told to write to it.
 * In both cases the activity forwards its own extras plus the file path to SendPhotoActivity and
 * closes.
 */
package com.garnetor.jinwangx.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a picture from the album (copied to a file) or takes one with the camera, then hands the file's path with the
 * caller's "live" and "user" extras to SendPhotoActivity.
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		findViewById(R.id.selectPhoto_btnAlbum).setOnClickListener(this);
		findViewById(R.id.selectPhoto_btnCamera).setOnClickListener(this);
		// Both sources share this one file, so each new pick overwrites the previous picture.
		photo = new File(getExternalCacheDir(), "live_photo.jpg");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selectPhoto_btnAlbum) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 100);
		} else {
			// Any click that is not the album button opens the camera. EXTRA_OUTPUT makes the
			// camera write the full image into photo rather than return a thumbnail.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(intent, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(photo);
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read reports the end of the stream with -1.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				// Any failure, including a result with no data or an unreadable provider, shows
				// the hint and stays on this screen without forwarding.
				T.showShort(this, "请选择系统相册的图片");
				return;
			}
		}
		Intent intent = new Intent(this, SendPhotoActivity.class);
		// Carries over the caller's extras, such as live and user, so SendPhotoActivity gets the
		// same context.
		intent.putExtras(getIntent());
		intent.putExtra("path", photo.getPath());
		startActivity(intent);
		finish();
	}
}
