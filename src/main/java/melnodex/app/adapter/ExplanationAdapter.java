/*
 * Binds a list of two-string rows (a person label and an editable percentage) into list items,
 * each with a relationship picker button and a delete button. Typing in a row's percentage field
 * writes straight back into that row's array. The row comes from the static curPosition, which the
 * field's focus listener sets, so edits go to whichever row last gained focus. Picking a
 * relationship in the popup, and pressing delete, are not applied here. They are forwarded by
 * position to the OnDataChanged and OnDeleted callbacks, which own any change to the list and any
 * refresh.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.widgets.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ExplanationAdapter extends BaseAdapter {
	
	/**
	 * Each array holds the label at index 0 and the percentage text at index 1; the percentage
	 * field writes index 1 in place.
	 */
	private List<String[]> infos;
	private Activity activity;
	private LayoutInflater inflater;
	private OnDataChanged onDataChanged;
	private OnDeleted onDeleted;
	
	/**
	 * Being static, one value is shared by every instance of this adapter; it holds the row of the
	 * percentage field that last gained focus.
	 */
	private static int curPosition;
	
	public ExplanationAdapter(List<String[]> infos,Activity activity,OnDataChanged onDataChanged,OnDeleted onDeleted)
	{
		this.infos = infos;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.onDataChanged = onDataChanged;
		this.onDeleted = onDeleted;
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return infos.get(arg0); 
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ViewHolder holder;
		if(v == null)
		{
			v = inflater.inflate(R.layout.explanation_item, null);
			holder = new ViewHolder();
			holder.who = (TextView)v.findViewById(R.id.explanation_item_person_tv);
			holder.percent = (EditText)v.findViewById(R.id.explanation_item_percent_et);
			holder.pulldown = (Button)v.findViewById(R.id.explanation_item_pulldown_btn);
			holder.delete = (Button)v.findViewById(R.id.explanation_item_delete_btn);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		holder.who.setText(infos.get(position)[0]);
		// The shared watcher is detached before setText so that filling a recycled field does not
		// write this row's text into the row at curPosition. It is reattached once the text is in
		// place.
		holder.percent.removeTextChangedListener(watcher);
		holder.percent.setText(infos.get(position)[1]);
		// Places the cursor after the last character; for example, text "30" puts it at index 2.
		holder.percent.setSelection(infos.get(position)[1].length());
		holder.pulldown.setOnClickListener(myClick);
		holder.delete.setOnClickListener(myClick);
		// Positions travel on the view tags because one shared click listener and one watcher
		// serve every row.
		holder.pulldown.setTag(position);
		holder.delete.setTag(position);
		
		holder.percent.addTextChangedListener(watcher);
		holder.percent.setTag(position);
		holder.percent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					curPosition = (Integer)v.getTag();
				}
				
			}
		});
		
		return v;
	}
	
	private View.OnClickListener myClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag was set to the row position when the row was bound in getView.
			int position = (Integer) v.getTag();

			switch (v.getId()) {
			case R.id.explanation_item_pulldown_btn:
				// These are the four fixed relationship options the picker offers for this row.
				List<String> datas = new ArrayList<String>();
				datas.add("本人");
				datas.add("妻子");
				datas.add("丈夫");
				datas.add("子女");
				showPopupWindowUnderView(activity, v, datas, position);
				break;
			case R.id.explanation_item_delete_btn:
				onDelete(position);
				break;
			default:
				break;
			}
		}
	};
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The bound check keeps a focus index left over from a longer list from reading past
			// the end after rows are removed.
			if(curPosition < infos.size())
			{
				infos.get(curPosition)[1] = s.toString();
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
		}
	};
	
	public void setOnDataChanged(OnDataChanged onDataChanged)
	{
		this.onDataChanged = onDataChanged;
	}
	
	/**
	 * The change is passed through only when a callback is set; with none, the picker's selection
	 * is dropped.
	 */
	public void onChange(int position,String str,boolean who)
	{
		if(onDataChanged != null)
		{
			onDataChanged.onChange(position, str,who);
		}
	}
	
	public void setOnDeleted(OnDeleted onDeleted)
	{
		this.onDeleted = onDeleted;
	}
	/**
	 * Like onChange, the delete is only forwarded; removing the row and refreshing are left to the
	 * callback.
	 */
	public void onDelete(int position)
	{
		if(onDeleted != null)
		{
			onDeleted.onDelete(position);
		}
	}

	private  void showPopupWindowUnderView(Activity context  , View parent,List<String> datas,final int position) {
		View popupView = LayoutInflater.from(context).inflate(R.layout.popwindow_beneficiary, null);
		final PickerView pv_choose = (PickerView)popupView.findViewById(R.id.pv_choose);
		pv_choose.setData(datas);
		// Every selection the picker reports is forwarded at once with isWho true, before the
		// confirm button is pressed.
		pv_choose.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				onChange(position, text,true);
			}
		});
		
		
	      // Creates a 200 by 400 pixel window; the last argument makes it focusable.
	      final PopupWindow p = new PopupWindow(popupView, 200, 400,true);
	      p.setTouchable(true);  
	       p.setTouchInterceptor(new View.OnTouchListener() {  
	           @Override 
		     public boolean onTouch(View v, MotionEvent event) { 
		           // Returning false lets the popup handle the touch as usual; this listener only
		           // logs it.
		           Log.i("mengdd", "onTouch : ");  
		  
		           return false; 
		     }  
		  
	     });  
	  
	       p.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
	       // The popup is anchored below the tapped button and shifted 150 pixels to the left.
	       p.showAsDropDown(parent,-150,0 );
	       popupView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Confirm only closes the window, because the choice was already sent by the
				// picker listener.
				p.dismiss();
			}
	    });
 }

	
	
	private class ViewHolder
	{
		TextView who;
		EditText percent;
		Button pulldown;
		Button delete;
	}
	
	public interface OnDataChanged
	{
		void onChange(int position,String str,boolean isWho);
		
	}
	
	public interface OnDeleted
	{
		void onDelete(int position);
	}
}
