package melnodex.app.utils;

import melnodex.app.bean.ImageItem;

import java.util.ArrayList;

/**
 * The pictures picked in AlbumActivity (or taken with the camera), shared with the screen that asked
 * for them; that screen clears it once it has used them.
 */
public class Bimp {

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

}
