/*
 * Wraps phone features for contact screens: dialing or texting a number, chosen from a list when
 * there are several, and reading the device's phone contacts. getUsefulContacts calls getContacs,
 * which turns every contacts-provider phone row into an ImportCusAdapter.Phones with name, pinyin
 * forms and a space-free number, then keeps only entries passing RegexHelper.isMobileNO.
 * setContactsStatus then sets isImported on those numbers that already appear among existing
 * customers.
 */
package melnodex.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import melnodex.app.activities.CustomerAddFromBook;
import melnodex.app.adapter.ImportCusAdapter;

import java.util.ArrayList;
import java.util.List;

public class SystemHelper {

	/**
	 * @description 调用系统的电话
	 * @param activity
	 * @param tels
	 */
	public static void callPhone(final Activity activity, final String[] tels) {
		// A single number is used at once; any other count, including zero, shows a picker dialog
		// listing the numbers, so an empty array yields a dialog with no items.
		if (tels.length == 1) {
			Uri uri = Uri.parse("tel:" + tels[0]);
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission granted.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			activity.startActivity(intent);
		} else {
			new AlertDialog.Builder(activity).setTitle("选择电话")
					.setItems(tels, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:" + tels[which]);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							activity.startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * @description 调用系统的短信
	 * @param activity
	 * @param tels
	 */
	public static void sendMsg(final Activity activity, final String[] tels) {
		// Same one-or-choose flow as callPhone, but opens an SMS composer addressed through the
		// smsto: scheme.
		if (tels.length == 1) {
			Uri uri = Uri.parse("smsto:" + tels[0]);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			activity.startActivity(intent);
		} else {
			new AlertDialog.Builder(activity).setTitle("选择电话")
					.setItems(tels, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("smsto:" + tels[which]);
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							activity.startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * @description 获取联系人
	 * @param context
	 * @return	联系人
	 */
	public static List<ImportCusAdapter.Phones>
			getContacs(Context context) {
		List<ImportCusAdapter.Phones> customers = new ArrayList<ImportCusAdapter.Phones>();
		ContentResolver resolver = context.getContentResolver();

		// Each row of Phone.CONTENT_URI is one phone number, so a contact with two numbers becomes
		// two entries sharing the same name.
		Cursor phoneCursor = resolver.query(
				Phone.CONTENT_URI,
				null, null, null, null);

		// A null cursor yields an empty list; otherwise the cursor is closed after the loop has
		// read every row.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到姓名和手机号码
				int indexPeopleName = phoneCursor.getColumnIndex(Phone.DISPLAY_NAME);
				int indexPhoneNum = phoneCursor.getColumnIndex(Phone.NUMBER);

				String name = phoneCursor.getString(indexPeopleName);
				String phoneNumber = phoneCursor.getString(indexPhoneNum);

				ImportCusAdapter.Phones phone
						= new ImportCusAdapter.Phones();
				phone.name = name;
				phone.shortName = HanziToPinyinHelper.getInstance()
						.getShortPinYin(name);
				phone.pinYin = HanziToPinyinHelper.getInstance()
						.getStringPinYin(name);
				// Only spaces are stripped, e.g. "12 34" becomes "1234"; dashes or other
				// separators stay, and this stored number is what setContactsStatus compares.
				phone.tel = phoneNumber
						.replace(" ", "");	//去除空格
				customers.add(phone);
			}
			phoneCursor.close();
		}
		return customers;
	}

	/**
	 * @description 设置通讯录联系人的状态
	 * @param phones	当前的联系人
	 * @param isExistContacts	已经存在的联系人
	 */
	public static void setContactsStatus(List<ImportCusAdapter.Phones> phones, List<CustomerAddFromBook.Contact> isExistContacts) {
		// With either list null or empty no flag is touched, so every isImported keeps its prior
		// value.
		if (phones == null || isExistContacts == null ||
				phones.size() == 0 || isExistContacts.size() == 0) {
			return;
		}

		// Each phone is checked against every number of every existing contact, so the work grows
		// with phones × contacts × numbers per contact.
		for (int i = 0; i < phones.size(); i++) {
			for (int j = 0; j < isExistContacts.size(); j++) {
				String telsText = isExistContacts.get(j).getTels();
				if (!TextUtils.isEmpty(telsText)) {
					// getTels is comma-separated, and each entry holds the number as its last "::"
					// field (a plain number, as import stores it, has only that one). Flags are only
					// ever set true, never cleared.
					String[] tels = telsText.split(",");

					for (int k = 0; k < tels.length; k++) {
						String[] items = tels[k].split("::");
						if (items != null &&
								items.length > 0) {
							//说明该联系人已经存在
							if (phones.get(i).tel.equals(items[items.length - 1])) {
								phones.get(i).isImported = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @description  减少没必要的联系人
	 * @param context
	 * @return 有用的联系人，手机号码不符合的，无号码的通讯录将会被删除
	 */
	public static List<ImportCusAdapter.Phones> getUsefulContacts(Context context) {
		List<ImportCusAdapter.Phones> phones = getContacs(context);
		List<ImportCusAdapter.Phones> temp = new ArrayList<ImportCusAdapter.Phones>();
		// Keeps only entries whose tel is non-empty and passes RegexHelper.isMobileNO, in the
		// order the provider returned them.
		for (int i = 0; i < phones.size(); i++) {
			if (!TextUtils.isEmpty(phones.get(i).tel) &&
					RegexHelper.isMobileNO(phones.get(i).tel)) {
				temp.add(phones.get(i));
			}
		}
		return temp;
	}
}
