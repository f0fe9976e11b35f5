/*
 * Maps the recording result codes to localized messages, one string resource per code.
 */
package melnodex.app.utils;

import android.content.Context;

import melnodex.app.R;

/**
 * Result codes of starting a recording (MediaRecordFunc.startRecordAndFile) and their messages.
 */
public class ErrorCode {
	public static final int SUCCESS = 1000;
	public static final int E_NOSDCARD = 1001;
	public static final int E_STATE_RECODING = 1002;
	public static final int E_UNKOWN = 1003;

	public static String getErrorInfo(Context context, int code) {
		switch (code) {
		case E_NOSDCARD:
			return context.getString(R.string.error_no_sdcard);
		case E_STATE_RECODING:
			return context.getString(R.string.error_state_record);
		// E_UNKOWN and every code not listed here, SUCCESS included, get the unknown-error text.
		default:
			return context.getString(R.string.error_unknown);
		}
	}
}
