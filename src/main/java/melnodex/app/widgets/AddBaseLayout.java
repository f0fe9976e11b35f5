/*
 * Base LinearLayout for editable lists of rows that grow when the add row is tapped and shrink
 * through each row's delete button. New rows are inflated from the subclass's getItemLayout,
 * inserted above the last child and tracked in layouts. A delete calls the deleteMember hook and
 * plays an exit animation, and only then does the handler remove the row. Subclasses must call
 * init once the add row is among the children.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import melnodex.app.R;

import java.util.ArrayList;
import java.util.List;

/** 
 * @description 自定义视图 控件
 */
public abstract class AddBaseLayout extends LinearLayout implements View.OnClickListener {

	protected Context context;
	protected List<View> layouts;
	private View addTelBtn;
	private final int DELETE_ITEM = 0;
	protected View curView = null;

	public AddBaseLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layouts = new ArrayList<View>();
	}


	/**
	 * @description 增加电话item
	 * @param v 条目
	 */
	protected void addTelLayout(View v) {

		// The add row is taken to be the last child, so inserting at layoutCount - 1 keeps it at
		// the bottom; with only that row present the new item goes to index 0.
		int layoutCount = getChildCount();

		//删除电话
		v.findViewById(R.id.customer_delete_tel_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete button's grandparent is taken as the item row to remove.
						deleteView((View) v.getParent().getParent());
					}
				});
		// customer_devider2 stays visible only on a row added while the add row is the sole child.
		if (layoutCount > 1) {
			v.findViewById(R.id.customer_devider2)
					.setVisibility(View.INVISIBLE);	//隐藏
		}
		addView(v, layoutCount - 1);

		//动画效果显示
		Animation animation =
				AnimationUtils.loadAnimation(context, R.anim.customer_tel_add);
		v.startAnimation(animation);

		layouts.add(v);
	}


	/**
	 * @description 删除当前条目
	 * @param v
	 */
	protected void deleteView(final View v) {
		// curView holds the most recent delete; each pending removal carries its own view in
		// the message.
		curView = v;

		// The subclass hook runs before the animation, while the row is still attached.
		deleteMember(curView);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.customer_tel_delete);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted to the handler rather than done inside onAnimationEnd; the
				// view travels in msg.obj.
				Message msg = new Message();
				msg.what = DELETE_ITEM;
				msg.obj = v;
				handler.sendMessage(msg);
			}
		});
		curView.startAnimation(animation);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_ITEM:
				removeView((View) msg.obj);
				layouts.remove((View) msg.obj);
				//当小于1个条目的时候显示分隔线
				if (getChildCount() <= 1) {
					findViewById(R.id.customer_devider)
							.setVisibility(View.VISIBLE);
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// 添加一行新的
		int layoutId = getItemLayout();
		View addLayout = LayoutInflater.from(context).inflate(layoutId, null);
		addTelLayout(addLayout);
		//添加新的条目之后隐藏分隔线
		findViewById(R.id.customer_devider)
				.setVisibility(View.GONE);
	}

	protected void init() {
		//加号的父布局
		View addBtn = findViewById(R.id.customer_tel_add_layout);
		// View.findViewById checks the view's own id first, so this returns addBtn itself.
		addTelBtn = addBtn.findViewById(R.id.customer_tel_add_layout);

		addTelBtn.setOnClickListener(this);
	}

	/**
	 * @description 获取当前需要返回的条目
	 * @return 返回布局内部的条目
	 */
	protected abstract int getItemLayout();

	/**
	 * @description 删除 联系人
	 * @param v
	 */
	protected void deleteMember(View v) {

	};
}
