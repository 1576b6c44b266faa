/*
 * Caches images as PNG files in a hidden folder on external storage. Each file is named by the MD5
 * of a key string, so the same key always maps to the same file. An image is stored either
 * straight from a bitmap or by downloading imgUrl, which starts as the key and can be changed with
 * setImgUrl. removeAll empties the folder.
 */
package it.nordavik.video2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image cache: each image is kept as a file in one folder, under the name of what it shows (a
 * video path, an image URL, artist+album or artist).
 */
public class ImageManager {
	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), ".video2images");
	}
	private final File file;
	private String imgUrl;

	public ImageManager(String name) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
			// BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 hex digits,
			// so a digest whose first byte is 0x0a still keeps its leading 0.
			file = new File(folder(), String.format("%032x.png", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			// These checked exceptions arise only if MD5 or UTF-8 is unavailable; they are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		imgUrl = name;
	}

	public ImageManager(Context con, String name) {
		this(name);
	}

	public boolean fileExists() {
		return file.exists();
	}

	public Bitmap getImage() {
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void setImgUrl(String url) {
		imgUrl = url;
	}

	/**
	 * Downloads the image URL and keeps the image; null when it can't be read.
	 */
	public Bitmap saveImage() {
		Bitmap image = null;
		try {
			URLConnection c = new URL(imgUrl).openConnection();
			// Only connecting is limited to 3 s; no read timeout is set.
			c.setConnectTimeout(3000);
			InputStream in = c.getInputStream();
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed download leaves image null, so the overload writes nothing and returns null.
		return saveImage(image);
	}

	public Bitmap saveImage(Bitmap image) {
		if (image == null)
			return null;
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bitmap is returned even when writing failed, so it can still be shown.
		return image;
	}

	public static void removeAll() {
		// listFiles gives null when the folder doesn't exist yet, for instance before the first
		// save.
		File[] files = folder().listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
