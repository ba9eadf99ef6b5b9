/*
 * Turns bitmaps into circular images and loads images from URL strings, either straight from a
 * stream or through a file cache under external storage. Both shape methods draw an opaque circle
 * on a transparent canvas and then paint the source through it with SRC_IN. getBitmap,
 * getBitmapCache and isInsideFolder share one cache folder path, and a cache file is used only
 * after isInsideFolder confirms it lies inside that folder.
 */
package com.beldarel.eyesapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class PictureUtils {

	/**
	 * Crops to a square whose side is the shorter edge, then masks it to a circle. A 300x200
	 * bitmap takes the else branch: roundPx 100, clip 50, source rect (50,0,250,200) drawn into a
	 * 200x200 output. A 200x300 bitmap uses its top 200x200 square.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			// Integer division: a 301x200 bitmap gets clip 50, so a source 201 pixels wide is
			// scaled into the 200-pixel output.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the circle already has alpha, so the mask color
		// never shows, only its shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}
	
	/**
	 * Keeps the input size and uses a circle of radius width/2 at the center; a 200x300 input ends
	 * up with transparent bands at rows 0-49 and 250-299.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
	}
	
    /**
     * Returns null when the URL is malformed, the connection fails, or the bytes do not decode as
     * an image.
     */
    public static Bitmap getBitMBitmap(String imageUri) {
        Bitmap bitmap = null ;
        try {
            URL myFileUrl = new URL(imageUri);
            URLConnection conn = myFileUrl.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);  
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap ;
    }

    public static Drawable getDrawable(String imageUri) {
        Drawable drawable = null;
        try {
            URL myFileUrl = new URL(imageUri);
            URLConnection conn = myFileUrl.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            // "background.jpg" is only the source name handed to Drawable.createFromStream.
            drawable = Drawable.createFromStream(is, "background.jpg");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }
    
    /**
     * Treats urlString as a relative path inside the cache folder; on a miss it downloads over
     * HTTP, writes the body to that path and decodes the saved file. Returns null for strings of
     * five characters or fewer, paths escaping the folder, non-200 responses or any exception.
     */
    public static Bitmap getBitmap(String urlString) {
        if (urlString.length() <= 5) {
            return null;
        }
        File fodler = new File(new File(Environment.getExternalStorageDirectory(), "xxxx"), "cachebitmap");
        File bitFile = new File(fodler, urlString);
        // A name such as "../x" canonicalizes outside the cache folder and is rejected before
        // anything is read.
        if (!isInsideFolder(fodler, bitFile)) {
            return null;
        }
        if (bitFile.exists()) {
            return BitmapFactory.decodeFile(getBitmapCache(urlString));
        }
        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Only connecting is limited to 5 seconds; no read timeout is set.
            con.setConnectTimeout(5*1000);  
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                File folder = new File(new File(Environment
                        .getExternalStorageDirectory(), "xxxx"), "cachebitmap");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(folder, urlString);
                // Checked again on the path that is actually written; the response stream is
                // closed before returning null.
                if (!isInsideFolder(folder, file)) {
                    inputStream.close();
                    return null;
                }
                // The url's own slashes make folders under the cache folder.
                file.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = inputStream.read(b)) != -1) {
                        fileOutputStream.write(b, 0, len);

                    }
                } finally {
                    // Runs even if the copy throws, so streams and connection are released before
                    // the outer catch turns the error into null.
                    fileOutputStream.close();
                    inputStream.close();
                    con.disconnect();
                }
                return BitmapFactory.decodeFile(getBitmapCache(urlString));
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Absolute path of the cached file for urlString, or null if it is outside the cache folder or
     * not yet downloaded.
     */
    public static String getBitmapCache(String urlString) {
        File fodler = new File(new File(Environment.getExternalStorageDirectory(), "xxxx"), "cachebitmap");
        File file = new File(fodler, urlString);
        if (isInsideFolder(fodler, file) && file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test; an
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling such as "cachebitmap2" from matching, and the
            // folder itself does not count as inside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    
	/**
	 * URL.openStream accepts any scheme the URL class supports, such as file: or http:. The whole
	 * body is held in memory, then decoded at once.
	 */
	public static Bitmap GetLocalOrNetBitmap(String bitmapURL) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(bitmapURL);
			BufferedInputStream in = new BufferedInputStream(url.openStream(),
					10240);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BufferedOutputStream bufOut = new BufferedOutputStream(out, 10240);

			copy(in, bufOut);
			// Without the flush up to 10240 bytes could still sit in the buffer and toByteArray
			// would miss them.
			bufOut.flush();
			byte[] data = out.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Copies in 10 KB chunks until end of stream; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {

		int buf_len = 10240;
		byte[] buf = new byte[buf_len];
		int len = 0;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
