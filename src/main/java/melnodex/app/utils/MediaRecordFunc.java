package melnodex.app.utils;

import android.media.MediaRecorder;

/**
 * Records the hold-to-talk voice notes as AMR into the files AudioFileFunc names (AudioFileFunc.curAudio
 * holds the one being recorded). VolumeUtil samples the recorder that getMediaRecorder returns.
 */
public class MediaRecordFunc {

	private static MediaRecordFunc instance;

	private MediaRecorder mediaRecorder;

	private MediaRecordFunc() {
	}

	public static synchronized MediaRecordFunc getInstance() {
		if (instance == null) {
			instance = new MediaRecordFunc();
		}
		return instance;
	}

	/**
	 * Starts a new recording: into the store folder when isRecord (a customer's note), else into the
	 * fast-record folder. Returns one of the ErrorCode codes.
	 */
	public int startRecordAndFile(boolean isRecording, boolean isRecord) {
		if (!AudioFileFunc.isSdcardExit()) {
			return ErrorCode.E_NOSDCARD;
		}
		if (isRecording || mediaRecorder != null) {
			return ErrorCode.E_STATE_RECODING;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(AudioFileFunc.AUDIO_INPUT);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(AudioFileFunc.getFilePathV3(System.currentTimeMillis() + ".amr", isRecord));
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			return ErrorCode.E_UNKOWN;
		}
		mediaRecorder = recorder;
		return ErrorCode.SUCCESS;
	}

	public MediaRecorder getMediaRecorder() {
		return mediaRecorder;
	}

	public void stopRecordAndFile() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() fails when nothing was recorded yet; the recorder is released all the same.
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
}
