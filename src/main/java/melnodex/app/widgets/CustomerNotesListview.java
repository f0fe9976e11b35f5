/*
 * A ListView that adds an inflated reminder header and works with a separate tab bar view supplied
 * from outside. It shows or hides that outside bar as the header scrolls, so the bar appears
 * pinned. init() must run first to inflate and add the header, and addDuplicateHeaderTabBar must
 * precede initHeader, which uses that bar directly. initHeader fills the header by reminder type,
 * and onScroll toggles the outside bar using header sizes measured once in a global layout
 * listener.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.RemindBean;
import melnodex.app.utils.DateHelper;

public class CustomerNotesListview  extends ListView implements AbsListView.OnScrollListener{

	private View headerView;
	private View duplicateHeaderBar;
	private TextView titleTxt;
	private TextView contentTxt;
	private TextView timeTxt;
	private CircleText typeTxt;
	private View remindView;
	/**
	 * headTop, headHeight and headTabBarHeight are taken from the first layout pass.
	 * headViewHeight is the header minus its own tab bar.
	 */
	private int headTop = 0;
	private int headHeight = 0;
	private int headTabBarHeight = -1;
	/**
	 * It stays 0 until the first layout pass, so the onScroll test "< 0" fails and the outside bar
	 * stays visible until then.
	 */
	private int headViewHeight = 0;
	/**
	 * It becomes false when initHeader gets num <= 0, which stops onScroll from hiding the outside
	 * bar.
	 */
	private boolean haveHeader = true;
	
	public CustomerNotesListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(){
		headerView = inflate(getContext(), R.layout.customer_detial_list_header_view, null);

		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                headTop = headerView.getTop();
                headHeight = headerView.getHeight();
                View headerBar = headerView.findViewById(R.id.header_bar);
                headTabBarHeight = headerBar.getHeight();
                headViewHeight = headHeight - headTabBarHeight;
                //将OBSERVER移除
                getViewTreeObserver().removeGlobalOnLayoutListener(this);  
            }
        });
		titleTxt = (TextView)headerView.findViewById(R.id.customer_notic_title);
		contentTxt = (TextView)headerView.findViewById(R.id.customer_notice_txt);
		timeTxt = (TextView)headerView.findViewById(R.id.customer_time_txt);
		typeTxt = (CircleText)headerView.findViewById(R.id.customer_notice_type_txt);
		remindView = headerView.findViewById(R.id.customer_notice);
		addHeaderView(headerView);
		this.setOnScrollListener(this);
	}
	
	public void addDuplicateHeaderTabBar(View headTabBar){
		duplicateHeaderBar = headTabBar;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	public void initHeader(int num,RemindBean remind){
		int color = Color.TRANSPARENT;
		int sliceColor = Color.WHITE;
		String typeStr = "";
		//不存在提醒
		if(num <= 0){
			remindView.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
			duplicateHeaderBar.setVisibility(View.VISIBLE);
			haveHeader = false;
		}else{
			remindView.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.VISIBLE);
			duplicateHeaderBar.setVisibility(View.VISIBLE);
			haveHeader = true;
			// The type must be a numeric string, or Integer.valueOf throws. Types 1 to 7 share the
			// birthday style.
			int type = Integer.valueOf(remind.getType());
			switch (type) {
			case 1://生日提醒
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				color = Color.parseColor("#f15a24");
				typeStr = "生日";
				titleTxt.setText("生日提醒");
				contentTxt.setText("今天是您客户生日，去祝福下吧！永远和客户做朋友——戴尔·卡卡耐基");
				break;
			case 8://沟通提醒
				color = Color.parseColor("#8f2494");
				typeStr = "沟通";
				titleTxt.setText("沟通提醒");
				contentTxt.setText("完成本单客户");
				break;
			case 9://续保提醒
				color = Color.parseColor("#38a9e6");
				typeStr = "续保";
				titleTxt.setText("续保提醒");
				contentTxt.setText("顺利促成本保单");
				break;
			// Any unknown type leaves the badge empty and transparent, and the title and content
			// keep whatever text they had before.
			default:
				
				break;
			}
			typeTxt.setText(typeStr);
			typeTxt.setSolidColor(sliceColor);
			typeTxt.setBorderColor(color);
			typeTxt.setTextColor(color);
			timeTxt.setText(DateHelper.getTime(remind.getDate()));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (haveHeader && visibleItemCount != 0 && 
				headerView != null && duplicateHeaderBar != null) {
			int headViewTop = headerView.getTop();
			// Example: with headViewHeight 200 and the header scrolled up 150 px, |0 - (-150)| =
			// 150 < 200 at first position 0, so the outside bar hides while the header's own bar
			// is still on screen. Past 200 px, or once the header leaves position 0, it shows
			// again.
			if(Math.abs(headTop - headViewTop) < headViewHeight && getFirstVisiblePosition() == 0){
				duplicateHeaderBar.setVisibility(View.INVISIBLE);
			}else{
				duplicateHeaderBar.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
