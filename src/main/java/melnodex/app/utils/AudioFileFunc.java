/*
 * Builds file paths on external storage for audio, creating the base folder when needed, and
 * reports file sizes. When storage is not mounted, the path methods return an empty string instead
 * of null. getFilePathV3 also saves each path it builds in the shared static curAudio, so later
 * code can read the most recent path.
 */
package melnodex.app.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class AudioFileFunc {
	private static final String AUDIO_RAW_FILENAME = "RawAudio.raw";
	public static final int AUDIO_SAMPLE_RATE = 44100;
	public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
	/**
	 * Holds the last path built by getFilePathV3; it keeps its old value when storage is not
	 * mounted.
	 */
	public static String curAudio = "";
	// SD卡是否存在
	public static boolean isSdcardExit() {
		// Only MEDIA_MOUNTED counts; a read-only mount gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 获取文件目录
	public static String getRawFilePath() {
		String mAudioRawPath = "";
		if (isSdcardExit()) {
			String fileBasePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Melnodex/";
			File file = new File(fileBasePath);
			if (!file.exists()) {
				// mkdir makes just this one folder level, which is enough because its parent is
				// the storage root.
				file.mkdir();
			}
			mAudioRawPath = fileBasePath + AUDIO_RAW_FILENAME;
		}
		return mAudioRawPath;
	}

	public static String getFilePathV3(String fileName, boolean isRecord) {
		String mAudioAMRPath = "";
		if (isSdcardExit()) {
			String fileBasePath = null;
			// Recordings go under /Melnodex/, everything else under /FastRecord/.
			if(isRecord){
				fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Melnodex/";
			}else{
				fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FastRecord/";
			}
			File file = new File(fileBasePath);
			if (!file.exists()) {
				file.mkdir();
			}
			mAudioAMRPath = fileBasePath + fileName;
			// Set only on success, so an unmounted card leaves the previous path in place.
			curAudio = mAudioAMRPath;
		}
		return mAudioAMRPath;
	}
	public static long getFileSize(String filePath) {
		File mFile = new File(filePath);
		// -1 tells a missing file apart from an existing empty file, whose length is 0.
		if (!mFile.exists())
			return -1;
		return mFile.length();
	}
}
