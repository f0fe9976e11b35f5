/*
 * Builds and shows bottom-sheet and centered PopupWindow menus from inflated layouts. Each method
 * dims the activity window to alpha 0.7 while its popup shows, and registers a dismiss listener
 * that sets alpha back to 1, so every way of closing (buttons, outside touch, back) undoes the
 * dim. Choices flow back to the caller through a TextView for the picker or through the two nested
 * listener interfaces for the action menus. showPop and showSuspensionPop lay out one to three
 * labelled buttons from a list and report taps as 1-based indexes.
 */
package melnodex.app.utils;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.widgets.PickerView;
import melnodex.app.widgets.PickerView.onSelectListener;

import java.util.List;

public class PopwindowUtil
{

	/**
	 * 展示popwindiw，类似于弹出选取年纪得那种
	 * @param activity
	 * @param anchor
	 * @param parent
	 * @param dataList
	 * @param id
	 * @param default_selected
	 * @param title
	 */
	public static void showPopupWindow(final Activity activity, View anchor, View parent, List<String> dataList,
			final TextView id, int default_selected, String title)
	{
		View outView = LayoutInflater.from(activity).inflate(R.layout.popwindow_item, null);
		TextView popwindow_tip = (TextView) outView.findViewById(R.id.popwindow_tip);
		popwindow_tip.setText(title);
		PickerView pv_choose = (PickerView) outView.findViewById(R.id.pv_choose);
		// The picker takes dataList as its full set of choices; the same list bounds the
		// default_selected check below.
		pv_choose.setData(dataList);
		pv_choose.setOnSelectListener(new onSelectListener()
		{

			@Override
			public void onSelect(String text)
			{
				// Every selection writes its text straight into the target TextView, so the value
				// is already set before confirm is pressed.
				id.setText(text);
			}
		});
		// An out-of-range default, for example -1, or 3 with a three-item list, skips setSelected
		// and leaves the picker on its own starting item.
		if (default_selected >= 0 && default_selected < dataList.size())
		{
			pv_choose.setSelected(default_selected);
		}
		// Full width and a fixed height of 420 pixels; the true argument makes the window
		// focusable so it takes key and touch focus.
		final PopupWindow window = new PopupWindow(outView, LayoutParams.MATCH_PARENT, 420, true);
		LayoutParams params = activity.getWindow().getAttributes();
		// Dims the whole activity behind the popup; the dismiss listener below is the only place
		// that sets alpha back to 1.
		params.alpha = 0.7f;
		activity.getWindow().setAttributes(params);
		window.setTouchable(true);
		window.setAnimationStyle(R.style.popwindow_style);
		window.setTouchInterceptor(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				Log.i("mengdd", "onTouch : ");

				// Returning false lets the PopupWindow handle the touch itself, so outside taps
				// still dismiss it.
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// A background drawable is set so that, together with focusable, touches outside the
		// window and the back key close it.
		window.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));

		// Shown at the bottom edge of parent and then passed to showAsDropDown with anchor; this
		// method uses anchor without a null check.
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		window.showAsDropDown(anchor);

		View confirm = outView.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Confirm only closes the window, since the chosen text was already written on
				// each selection.
				window.dismiss();
			}
		});

		// Runs on every dismissal, whatever caused it, and restores full opacity.
		window.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.alpha = 1f;
				activity.getWindow().setAttributes(params);
			}
		});
	}

	/**
	 * 客户基本信息更多操作popwindow
	 * @param activity
	 * @param anchor
	 * @param parent
	 * @param deleteListener
	 */
	public static void showCustomerMoreOP(final Activity activity, View anchor, View parent,
			final setDeleteCustomerInfoListener deleteListener)
	{
		// Offers a delete and a cancel action for a customer; only delete calls the caller's
		// listener.
		View outView = LayoutInflater.from(activity).inflate(R.layout.customer_more_op_layout, null);
		TextView customer_more_delete = (TextView) outView.findViewById(R.id.customer_more_delete);
		TextView customer_more_cancel = (TextView) outView.findViewById(R.id.customer_more_cancel);

		final PopupWindow window = new PopupWindow(outView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setTouchable(true);
		window.setAnimationStyle(R.style.popwindow_style);
		LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 0.7f;
		activity.getWindow().setAttributes(params);
		window.setTouchInterceptor(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				Log.i("mengdd", "onTouch : ");

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		window.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));

		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		window.showAsDropDown(anchor);

		customer_more_delete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs before the window closes, so its work happens while the dim is
				// still on.
				deleteListener.delete();

				// The isShowing check stops dismiss from running twice when a tap arrives as the
				// window is already closing.
				if (window != null && window.isShowing())
				{
					window.dismiss();
				}
			}
		});
		customer_more_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (window != null && window.isShowing())
				{
					window.dismiss();
				}
			}
		});
		window.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.alpha = 1f;
				activity.getWindow().setAttributes(params);
			}
		});

	}

	

	/**
	 * 以popwindow形式显示选项，内容可调整
	 * @param activity
	 * @param anchor
	 * @param parent
	 * @param item_datas list只包含1-3个项
	 * @param listener
	 */
	public static void showPop(final Activity activity, View anchor, View parent, List<String> item_datas,
			final setOnPopItemClickListener listener)
	{
		// A null list shows nothing at all, and the activity stays undimmed.
		if (item_datas != null)
		{
			View outView = LayoutInflater.from(activity).inflate(R.layout.team_more_op_layout, null);
			TextView team_more_btn1 = (TextView) outView.findViewById(R.id.team_more_btn1);
			TextView team_more_btn2 = (TextView) outView.findViewById(R.id.team_more_btn2);
			TextView team_more_btn3 = (TextView) outView.findViewById(R.id.team_more_btn3);
			TextView team_more_cancel = (TextView) outView.findViewById(R.id.team_more_cancel);
			// Sizes 1 to 3 fill the buttons in order; an empty list or more than three items hides
			// all three, leaving only cancel usable.
			switch (item_datas.size())
			{
			case 1:
				team_more_btn1.setVisibility(View.VISIBLE);
				team_more_btn2.setVisibility(View.GONE);
				team_more_btn3.setVisibility(View.GONE);
				team_more_btn1.setText(item_datas.get(0));
				break;
			case 2:
				team_more_btn1.setVisibility(View.VISIBLE);
				team_more_btn2.setVisibility(View.VISIBLE);
				team_more_btn3.setVisibility(View.GONE);
				team_more_btn1.setText(item_datas.get(0));
				team_more_btn2.setText(item_datas.get(1));
				break;
			case 3:
				team_more_btn1.setVisibility(View.VISIBLE);
				team_more_btn2.setVisibility(View.VISIBLE);
				team_more_btn3.setVisibility(View.VISIBLE);
				team_more_btn1.setText(item_datas.get(0));
				team_more_btn2.setText(item_datas.get(1));
				team_more_btn3.setText(item_datas.get(2));
				break;
			default:
				team_more_btn1.setVisibility(View.GONE);
				team_more_btn2.setVisibility(View.GONE);
				team_more_btn3.setVisibility(View.GONE);
				break;
			}
			// Full width and as tall as the visible rows, unlike the fixed height of the picker
			// popup.
			final PopupWindow window = new PopupWindow(outView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			
			LayoutParams params = activity.getWindow().getAttributes();
			params.alpha = 0.7f;
			activity.getWindow().setAttributes(params);
			window.setTouchable(true);
			window.setAnimationStyle(R.style.popwindow_style);
			window.setTouchInterceptor(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{

					Log.i("mengdd", "onTouch : ");

					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				}
			});
			window.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));

			window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// anchor may be null here; only the bottom placement on parent is then used.
			if (anchor != null)
			{
				window.showAsDropDown(anchor);
			}

			team_more_btn1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The index is 1-based: the first list item reports 1, the third reports 3.
					listener.onClick(1);
					window.dismiss();
				}
			});
			team_more_btn2.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onClick(2);
					window.dismiss();
				}
			});
			team_more_btn3.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onClick(3);
					window.dismiss();
				}
			});
			team_more_cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					window.dismiss();
				}
			});
			window.setOnDismissListener(new OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					WindowManager.LayoutParams params = activity.getWindow().getAttributes();
					params.alpha = 1f;
					activity.getWindow().setAttributes(params);
				}
			});
		}
	}
	/**
	 * 从中间悬浮弹出一个选项框
	 * @param activity
	 * @param anchor
	 * @param parent
	 * @param item_datas list只包含1-3个项
	 * @param listener
	 */
	public static void showSuspensionPop(final Activity activity, View anchor, View parent, List<String> item_datas,
			final setOnPopItemClickListener listener)
	{
		// Same item rules as showPop but in a centered, content-sized box with no cancel button
		// and no animation style.
		if (item_datas != null)
		{
			View outView = LayoutInflater.from(activity).inflate(R.layout.multiselect_pop_layout, null);
			TextView team_more_btn1 = (TextView) outView.findViewById(R.id.team_more_btn1);
			TextView team_more_btn2 = (TextView) outView.findViewById(R.id.team_more_btn2);
			TextView team_more_btn3 = (TextView) outView.findViewById(R.id.team_more_btn3);
			switch (item_datas.size())
			{
			case 1:
				team_more_btn1.setVisibility(View.VISIBLE);
				team_more_btn2.setVisibility(View.GONE);
				team_more_btn3.setVisibility(View.GONE);
				team_more_btn1.setText(item_datas.get(0));
				break;
			case 2:
				team_more_btn1.setVisibility(View.VISIBLE);
				team_more_btn2.setVisibility(View.VISIBLE);
				team_more_btn3.setVisibility(View.GONE);
				team_more_btn1.setText(item_datas.get(0));
				team_more_btn2.setText(item_datas.get(1));
				break;
			case 3:
				team_more_btn1.setVisibility(View.VISIBLE);
				team_more_btn2.setVisibility(View.VISIBLE);
				team_more_btn3.setVisibility(View.VISIBLE);
				team_more_btn1.setText(item_datas.get(0));
				team_more_btn2.setText(item_datas.get(1));
				team_more_btn3.setText(item_datas.get(2));
				break;
			default:
				team_more_btn1.setVisibility(View.GONE);
				team_more_btn2.setVisibility(View.GONE);
				team_more_btn3.setVisibility(View.GONE);
				break;
			}
			// Wrap content in both directions, so the box is only as big as its visible buttons.
			final PopupWindow window = new PopupWindow(outView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
			LayoutParams params = activity.getWindow().getAttributes();
			params.alpha = 0.7f;
			activity.getWindow().setAttributes(params);
			window.setTouchable(true);
			window.setTouchInterceptor(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{

					Log.i("mengdd", "onTouch : ");

					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				}
			});
			window.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));

			// Centered on parent; with an empty or over-long list no button shows, so only an
			// outside touch or back closes it.
			window.showAtLocation(parent, Gravity.CENTER, 0, 0);
			if (anchor != null)
			{
				window.showAsDropDown(anchor);
			}

			team_more_btn1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onClick(1);
					window.dismiss();
				}
			});
			team_more_btn2.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.onClick(2);
					window.dismiss();
				}
			});
			team_more_btn3.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reports 3 to the listener and closes the box, which triggers the undim in
					// the dismiss listener.
					listener.onClick(3);
					window.dismiss();
				}
			});
			window.setOnDismissListener(new OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					WindowManager.LayoutParams params = activity.getWindow().getAttributes();
					params.alpha = 1f;
					activity.getWindow().setAttributes(params);
				}
			});
		}
	}
	/**
	 * Receives the 1-based position of the tapped button in showPop and showSuspensionPop.
	 */
	public interface setOnPopItemClickListener
	{
		public void onClick(int index);

	}

	/**
	 * Called by showCustomerMoreOP only when its delete action is tapped.
	 */
	public interface setDeleteCustomerInfoListener
	{
		public void delete();
	}

}
