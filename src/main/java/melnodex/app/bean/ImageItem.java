package melnodex.app.bean;

import android.graphics.Bitmap;

/**
 * A picture chosen for upload: a file path from the album, or a bitmap just taken by the camera.
 */
public class ImageItem {

	public String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Items of one file are one picture, so AlbumActivity can drop a pick made on an earlier visit. */
	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof ImageItem && imagePath != null && imagePath.equals(((ImageItem) o).imagePath);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? super.hashCode() : imagePath.hashCode();
	}
}
