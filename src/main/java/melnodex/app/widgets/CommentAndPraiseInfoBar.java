/*
 * Two-tab bar for comments and likes. Clicking either area reports 1 (comments) or 2 (likes) to
 * the registered listener and shows only that area's arrow. setBarSelected moves the arrow without
 * notifying anyone, and refreshData writes the like count into its TextView.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnodex.app.R;

/**
 * 可显示评论与点赞条目，其中有文字，选中点击传回序号，取消选中，两者选一个选中 【组成：评论：16 赞：12】
 * 
 */

public class CommentAndPraiseInfoBar extends RelativeLayout {
	private View comment_layout, praise_layout;
	private TextView praise_count;
	private ImageView comment_arrow, praise_arrow;
	private OnSelectedItemListener onSelectedListener;

	public CommentAndPraiseInfoBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommentAndPraiseInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor inflates the layout, binds the child views and attaches the click
		// handlers.
		LayoutInflater.from(context).inflate(R.layout.comment_and_praise_info_bar_layout, this);
		comment_layout = findViewById(R.id.cpi_comment_layout);
		comment_arrow = (ImageView) findViewById(R.id.cpi_comment_arrow);
		praise_layout = findViewById(R.id.cpi_praise_layout);
		praise_count = (TextView) findViewById(R.id.cpi_praise_count);
		praise_arrow = (ImageView) findViewById(R.id.cpi_praise_arrow);
		initListen();
	}

	private void initListen() {
		// Each click calls the listener directly, so setOnSelectedItemListener must run before the
		// user can tap either area.
		comment_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSelectedListener.onSelected(1);
				comment_arrow.setVisibility(View.VISIBLE);
				praise_arrow.setVisibility(View.GONE);
			}
		});
		praise_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSelectedListener.onSelected(2);
				comment_arrow.setVisibility(View.GONE);
				praise_arrow.setVisibility(View.VISIBLE);
			}
		});
	}

	public CommentAndPraiseInfoBar(Context context) {
		super(context);
	}

	/**
	 * 设置哪项被选中
	 * 
	 * @param which 1,选中评论;2,选中赞
	 */
	public void setBarSelected(int which) {
		// Values other than 1 and 2 leave both arrows as they are.
		if (which == 1) {
			comment_arrow.setVisibility(View.VISIBLE);
			praise_arrow.setVisibility(View.GONE);
		} else if (which == 2) {
			comment_arrow.setVisibility(View.GONE);
			praise_arrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param comment_count 评论数
	 * @param praise_count 赞数
	 */
	public void refreshData(int comment_count, int praise_count) {
		// The count is turned into text by concatenation, so 12 shows as "12".
		this.praise_count.setText(praise_count + "");
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnSelectedItemListener(OnSelectedItemListener listener) {
		this.onSelectedListener = listener;
	}

	public interface OnSelectedItemListener {
		public void onSelected(int which);
	}
}
