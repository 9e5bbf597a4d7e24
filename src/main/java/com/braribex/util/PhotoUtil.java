/*
 * Helpers for the photo flow and for remote images. decodeFile shrinks a picture file as it loads,
 * rotatePhotoIfNeeded turns it upright by its EXIF tag, and compressBitmap writes the result to
 * the single temp file. The URL builders fill fixed format strings with an id.
 */
package com.braribex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.TypedValue;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files, bitmaps and picture URLs. A bitmap that could not be decoded is null, and the
 * methods taking one pass null on or do nothing.
 */
public class PhotoUtil {

	private static final String FACEBOOK_PICTURE_URL = "https://graph.facebook.com/%s/picture?type=%s";
	private static final String FOURSQUARE_ICON_URL = "https://api.foursquare.com/img/categories/%s.png";

	/**
	 * The one file the camera writes to and that compressBitmap fills, e.g. for the upload.
	 */
	public static File getTempFile(Context context) {
		// The same name is used on every call, so each new photo overwrites the previous one.
		return new File(StorageUtils.getOwnCacheDirectory(context, "InFlow"), "photo_temp.jpg");
	}

	/**
	 * Decodes the image sampled down by a power of 2 until its longer side is at most maxPx.
	 */
	public static Bitmap decodeFile(File file, int maxPx) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// The bounds-only pass allocates no pixels and only fills outWidth and outHeight. If the
		// file can't be decoded, both are -1, the loop below ends at once, and the second decode
		// returns null.
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: a 3000x2000 image with maxPx 800 gives 3000/1, then 3000/2 = 1500, then 3000/4
		// = 750, which fits. The sample size is 4 and the bitmap comes out about 750x500.
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxPx) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Turns the bitmap upright by the EXIF orientation of the file at path.
	 */
	public static Bitmap rotatePhotoIfNeeded(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		int degrees;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			// A missing tag, a normal orientation and any flipped or transposed orientation all
			// return the bitmap unchanged.
			default:
				return bitmap;
			}
		} catch (IOException e) {
			// An unreadable EXIF block is treated as upright.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap applies the clockwise rotation and shifts the result into a bitmap whose
		// width and height are swapped for 90 and 270 degrees. The last argument turns filtering
		// on.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Writes the bitmap as a JPEG to the temp file.
	 */
	public static void compressBitmap(Context context, Bitmap bitmap) {
		if (bitmap != null) {
			// A null bitmap, as from a failed decode, writes nothing and leaves any earlier temp
			// file in place.
			savePhoto(bitmap, getTempFile(context).getPath());
		}
	}

	public static void savePhoto(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// JPEG quality 90 of 100. The finally block closes the stream even if compress
				// throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Failures are only logged; the caller is not told.
			e.printStackTrace();
		}
	}

	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * The user's own Facebook picture, large enough for the avatar.
	 */
	public static String getAvatarUrl(String fbId) {
		return String.format(FACEBOOK_PICTURE_URL, fbId, "large");
	}

	/**
	 * A friend's Facebook picture, sized for list rows.
	 */
	public static String getFacebookPersonsUrl(String fbId) {
		return String.format(FACEBOOK_PICTURE_URL, fbId, "square");
	}

	/**
	 * The icon of a Foursquare venue category, by the category's id.
	 */
	public static String getFoursquareUrl(String categoryId) {
		return String.format(FOURSQUARE_ICON_URL, categoryId);
	}

	public static int pixelsFromDPI(int dp, Resources resources) {
		// applyDimension scales by the display density, and rounding gives the nearest whole
		// pixel. At density 1.5, 7 dp is 10.5, which rounds to 11 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics()));
	}
}
