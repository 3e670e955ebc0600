package com.valvozo.android.columnactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.util.ValvozoCompanyBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture with the camera or pick one from the gallery. The activity hands
 * every result to doActivityResult; the chosen picture is stored in retFile and its path goes to
 * the column views as command 630.
 */
public class TakePhotoUtil {
	static final int REQUEST_CAMERA = 3001;
	static final int REQUEST_GALLERY = 3002;

	Activity act;
	// the file the camera writes into
	public File tempFile;
	// the picture handed on
	public File retFile;

	public TakePhotoUtil(Activity act) {
		this.act = act;
	}

	public void showDialog() {
		new AlertDialog.Builder(act).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePicture();
						} else {
							pickPicture();
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	void takePicture() {
		tempFile = newImageFile();
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		act.startActivityForResult(i, REQUEST_CAMERA);
	}

	void pickPicture() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		act.startActivityForResult(i, REQUEST_GALLERY);
	}

	/**
	 * Results of other requests, and cancelled ones, are left alone. A gallery picture is copied
	 * into a file of its own, so content:// pictures work too.
	 */
	public void doActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQUEST_CAMERA) {
			retFile = tempFile;
		} else if (requestCode == REQUEST_GALLERY) {
			retFile = newImageFile();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = act.getContentResolver().openInputStream(data.getData());
				out = new FileOutputStream(retFile);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				BT_HttpDownloader.closeQuietly(out);
				BT_HttpDownloader.closeQuietly(in);
			}
		} else {
			return;
		}
		((ValvozoCompanyBase) act).doCommand(630, retFile.getAbsolutePath(), null);
	}

	/**
	 * A new file under valvozo-cac/image/, on the SD card while it is mounted and in the cache
	 * folder otherwise, like downloaded files.
	 */
	File newImageFile() {
		String baseDir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory().getPath()
						: act.getApplicationContext().getCacheDir().getAbsolutePath()) + "/valvozo-cac/image/";
		File dir = new File(baseDir);
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}
}
