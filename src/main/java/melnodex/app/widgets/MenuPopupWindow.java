package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import melnodex.app.R;

import java.util.List;

/**
 * Drop-down menu (layout popupwindow_menu) under an anchor view. A click on an entry closes the
 * menu and reports the entry's position.
 */
public class MenuPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	public interface MenuItemOnclick {
		void OnMenuItemClick(int pos);
	}

	private Context context;
	private MenuItemOnclick menuItemOnclick;

	public MenuPopupWindow(Context context, MenuItemOnclick menuItemOnclick) {
		super(LayoutInflater.from(context).inflate(R.layout.popupwindow_menu, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.menuItemOnclick = menuItemOnclick;
		setOutsideTouchable(true);
		// A background, even an empty one, lets an outside touch dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
	}

	/** Shows menus, one row each (layout customer_add_menu_item), below anchor. */
	public void showPopup(View anchor, List<String> menus) {
		ListView list = (ListView) getContentView().findViewById(R.id.popupwindow_menu_list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.customer_add_menu_item, menus));
		list.setOnItemClickListener(this);
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (menuItemOnclick != null) {
			menuItemOnclick.OnMenuItemClick(position);
		}
	}
}
