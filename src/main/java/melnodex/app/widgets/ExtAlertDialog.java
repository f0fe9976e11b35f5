package melnodex.app.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import melnodex.app.R;

/**
 * The app's dialogs: a progress dialog for server requests, a notice with one button, and a
 * question whose answer reaches IExtDlgClick.
 */
public class ExtAlertDialog {

	/** which is 1 for the sure button, 0 for cancel. */
	public interface IExtDlgClick {
		void Oclick(int which);
	}

	/** A progress dialog with the text; the caller shows and dismisses it. */
	public static Dialog creatRequestDialog(Context context, String msg) {
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setMessage(msg);
		return dlg;
	}

	/** Shows a notice; an empty title string shows no title. */
	public static void showDialog(Context context, int titleRes, int msgRes) {
		new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes).setPositiveButton(R.string.sure, null)
				.show();
	}

	public static void showSureDlg(Context context, int titleRes, int msgRes, IExtDlgClick click) {
		showSureDlg(context, context.getString(titleRes), context.getString(msgRes), null, click);
	}

	/**
	 * Asks with a sure and a cancel button. A null or empty title shows none; a null or empty sure
	 * text shows R.string.sure.
	 */
	public static void showSureDlg(Context context, String title, String msg, String sure, final IExtDlgClick click) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				click.Oclick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
				.setNegativeButton(R.string.cancel, listener);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (TextUtils.isEmpty(sure)) {
			builder.setPositiveButton(R.string.sure, listener);
		} else {
			builder.setPositiveButton(sure, listener);
		}
		builder.show();
	}
}
