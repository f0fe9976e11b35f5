/*
 * Shows one team post, fetched by the "dynamicId" intent extra, with its author, text, time,
 * pictures, a like toggle and a tab bar that switches between a comment list and a like list.
 * onCreate runs initUi and then initData, which requests the post. The handler parses the reply
 * into info, and inflateData fills the views and calls initPraise, initCpiBar, initPic and
 * initFragment. After that, the like handler and the comment listener change info in place,
 * refreshData redraws the counts, and onDataChangedListener tells its registered listener that the
 * data changed.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.GridAdapter;
import melnodex.app.bean.CommentBean;
import melnodex.app.bean.PraiseBean;
import melnodex.app.bean.TeamDynamicBean;
import melnodex.app.fragments.CommentFragment;
import melnodex.app.fragments.PraiseFragment;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.CircularImage;
import melnodex.app.widgets.CommentAndPraiseInfoBar;
import melnodex.app.widgets.CommentInputLayout;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.NoScrollGridView;
import melnodex.app.widgets.ViewImgDialog;

import java.util.List;

public class CommentDetailAct extends FragmentActivity implements View.OnClickListener {

	private ImageButton back;

	private CircularImage head;
	private TextView name, content, time, whosmember;
	private NoScrollGridView img;
	private CommentAndPraiseInfoBar cpi_bar;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private CommentFragment commentFragment;
	private PraiseFragment praiseFragment;
	private View praiseLayout;
	private ImageView praise_iv;
	private TextView praise_tv;

	private CommentInputLayout input_view;

	/**
	 * Read from the intent with a default of 0; 0 means no id was passed, and then no request is
	 * made.
	 */
	private int dynamicId;
	/**
	 * A value of 2 opens on the like tab with the input hidden; any other value opens on the
	 * comment tab.
	 */
	private int type;
	private Dialog dlg;

	/**
	 * Null until the detail reply parses. Every method that inflateData calls reads it without a
	 * null check, so none of them may run before it is set.
	 */
	public TeamDynamicBean info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail_layout);
		initUi();
		initData();
	}

	private void initUi() {
		back = (ImageButton) findViewById(R.id.comment_detail_back);
		back.setOnClickListener(this);

		head = (CircularImage) findViewById(R.id.comment_detail_head);
		name = (TextView) findViewById(R.id.comment_detail_name);
		content = (TextView) findViewById(R.id.comment_detail_content);
		img = (NoScrollGridView) findViewById(R.id.comment_detail_img);
		time = (TextView) findViewById(R.id.comment_detail_time);
		whosmember = (TextView) findViewById(R.id.comment_detail_whosmember);

		praiseLayout = findViewById(R.id.comment_detail_praise_layout);
		praise_iv = (ImageView) findViewById(R.id.comment_detail_praise_iv);
		praise_tv = (TextView) findViewById(R.id.comment_detail_praise_tv);

		cpi_bar = (CommentAndPraiseInfoBar) findViewById(R.id.comment_detail_bar);
		input_view = (CommentInputLayout) findViewById(R.id.comment_detail_input_view);

		// Created here but shown only when initData actually sends a request.
		dlg = ExtAlertDialog.creatRequestDialog(this, "正在加载数据...");
		getWindow().peekDecorView();
	}

	private void initData() {
		dynamicId = getIntent().getIntExtra("dynamicId", 0);
		type = getIntent().getIntExtra("type", 0);
		// With no id the dialog never shows and the views stay empty, because inflateData is never
		// reached.
		if (dynamicId != 0) {
			dlg.show();
			NetworkInterfaceUtils.getTeamDynamicDetailInfo(dynamicId,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String result = (String) msg.obj;
							Log.w("111", result);
							String data = JsonHelper.getJsonStrByName(result,
									"data");
							// The loading dialog is dismissed here when this parse yields no info,
							// and otherwise inside inflateData.
							info = JsonHelper.jsonToObj(data,
									TeamDynamicBean.class);
							if (info == null && dlg.isShowing()) {
								dlg.dismiss();
							}
							inflateData();
						}
					});
		}
	}

	protected void inflateData() {
		if (info != null) {
			// Binds the input to the post itself, with both positions -1. onRecomment later
			// rebinds it to a single comment.
			input_view.setData(null, info, -1, -1, commentSuccessListener);

			ImageLoaderV3.form(this).DisplayImage(info.getHead_url(), head, 36,
					36, false, false);

			name.setText(info.getRealname());
			content.setText(info.getTextual());
			time.setText(DateHelper.getExtendItemTime(info.getCreate_time()));
			// The "member of" line shows only on other users' posts that carry a leader name. Own
			// posts and an empty leader name leave it blank.
			if (info.getUser_id() != Integer.parseInt(AppContext.userInfo
					.getId())) {
				if (!TextUtils.isEmpty(info.getLeadername())) {
					whosmember.setText(info.getLeadername() + " 的成员");
				} else {
					whosmember.setText("");
				}
			} else {
				whosmember.setText("");
			}

			initPraise();
			initCpiBar();
			initPic();
			initFragment();
			// Dismissed only after every view is built. When info is null the whole body is
			// skipped, and the handler in initData dismisses the dialog instead.
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
		}
	}

	private void initPic() {
		String paths = info.getPicture_url();
		if (!TextUtils.isEmpty(paths)) {
			final ViewImgDialog showImgDialog = new ViewImgDialog(this, false);
			// The picture URL is comma-separated. "a.jpg" gives one 300dp column (600px at density
			// 2.0), while "a.jpg,b.jpg" gives three 80dp columns.
			String[] imgs = paths.split(",");
			if (imgs.length == 1) {
				img.setNumColumns(1);
				img.setColumnWidth((int) (300 * getDM().density));
			} else {
				img.setNumColumns(3);
				img.setColumnWidth((int) (80 * getDM().density));
			}
			img.setVisibility(View.VISIBLE);
			GridAdapter adapter = new GridAdapter(this, imgs, false);
			img.setAdapter(adapter);
			img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the viewer on the adapter's full source array at the tapped index, so
					// the user can page through every picture.
					showImgDialog.showImg(((GridAdapter) parent.getAdapter())
							.getSource(), position);
				}
			});
		} else {
			img.setVisibility(View.GONE);
		}
	}

	// 得到屏幕尺寸大小....
	public DisplayMetrics getDM() {
		// Fills a new DisplayMetrics for the default display on each call; the width math in
		// initPic uses only its density.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	private void initFragment() {
		commentFragment = new CommentFragment();
		praiseFragment = new PraiseFragment();

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Both fragments are built here, but only the one chosen by type is added. The tab
		// listener later swaps between the two instances with replace.
		if (type == 2) {
			if (!praiseFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.comment_detail_container, praiseFragment)
						.show(praiseFragment).commit();
				cpi_bar.setBarSelected(2);

				input_view.setVisibility(View.GONE);
			}
		} else {
			if (!commentFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.comment_detail_container, commentFragment)
						.show(commentFragment).commit();
				cpi_bar.setBarSelected(1);
			}
		}
	}

	/**
	 * which is 1 for comments and 2 for likes. It is registered in initCpiBar during the same
	 * inflateData pass that sets fragmentManager and both fragments, so a tap always finds them
	 * set. commitAllowingStateLoss lets the swap go through even after the activity state has been
	 * saved.
	 */
	private CommentAndPraiseInfoBar.OnSelectedItemListener onSelectBarItemListener = new CommentAndPraiseInfoBar.OnSelectedItemListener() {

		@Override
		public void onSelected(int which) {
			switch (which) {
			case 1:
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction
						.replace(R.id.comment_detail_container,
								commentFragment, "commentFragment");
				fragmentTransaction.commitAllowingStateLoss();
				cpi_bar.setBarSelected(1);

				input_view.setVisibility(View.VISIBLE);
				break;
			case 2:
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.comment_detail_container,
						praiseFragment, "praiseFragment");
				fragmentTransaction.commitAllowingStateLoss();
				cpi_bar.setBarSelected(2);

				input_view.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void initCpiBar() {

		cpi_bar.setOnSelectedItemListener(onSelectBarItemListener);

		// A null comments or likes list counts as 0.
		cpi_bar.refreshData(info.getComments() == null ? 0 : info
				.getComments().size(), info.getLikes() != null ? info
				.getLikes().size() : 0);
	}

	private void initPraise() {

		// islike 1 marks the post as liked by the current user and selects the pressed icon.
		if (info.getIslike() == 1) {
			praise_iv.setImageResource(R.drawable.like_down);
		} else {
			praise_iv.setImageResource(R.drawable.like_nor);
		}
		// Shows the like count when there are likes, and otherwise the plain "like" label.
		if (info.getLikes() != null && info.getLikes().size() > 0) {
			praise_tv.setText(info.getLikes().size() + "");
		} else {
			praise_tv.setText("赞");
		}
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the like when already liked and adds it otherwise. Local state changes
				// only when praiseHandler gets the reply, so a quick second tap sends the same
				// request again.
				if (info.getIslike() == 1) {
					NetworkInterfaceUtils.delCommentLike(info.getId(),
							praiseHandler);
				} else {
					NetworkInterfaceUtils.setCommentLike(info.getId(),
							praiseHandler);
				}
			}
		});
	}

	private Handler praiseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// success 1 means the server applied the change. Any other value shows the server's
			// "msg" text in a toast.
			int success = JsonHelper.getIntByName(result, "success");
			if (success == 1) {
				String data = JsonHelper.getJsonStrByName(result, "data");
				// Empty data is the reply to an unlike, so the current user's entries are dropped
				// from likes. Non-empty data is the new like, put at index 0 so the newest shows
				// first.
				if (TextUtils.isEmpty(data)) {
					info.setIslike(0);
					List<PraiseBean> likes = info.getLikes();
					for (int i = 0; i < likes.size(); i++) {
						if (likes.get(i).getSender_id() == Integer
								.parseInt(AppContext.userInfo.getId())) {
							likes.remove(i);
						}
					}
				} else {
					info.setIslike(1);
					// This local shadows the field, which is why the next line reaches the field
					// through CommentDetailAct.this.info.
					PraiseBean info = JsonHelper.jsonToObj(data,
							PraiseBean.class);
					CommentDetailAct.this.info.getLikes().add(0, info);
				}

				// The listener is called only while the like fragment is attached, because that
				// list is the one that changed.
				refreshData();
				if (praiseFragment.isAdded()) {
					onDataChangedListener.onDataChanged();
				}

			} else {
				String str = JsonHelper.getJsonStrByName(result, "msg");
				Toast.makeText(CommentDetailAct.this, str, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private CommentInputLayout.CommentSuccessLinstener commentSuccessListener = new CommentInputLayout.CommentSuccessLinstener() {

		@Override
		public void onCommentSuccess(CommentBean bean, int dynamic_position,
				int comment_position) {
			// The new comment is appended to the end of the post's list, and then the same refresh
			// path runs as for likes.
			info.getComments().add(bean);
			refreshData();
			if (commentFragment.isAdded()) {
				onDataChangedListener.onDataChanged();
			}
			// Runs on both success and failure, so the keyboard state flips once per send.
			openOrCloseKeyboard();
		}

		@Override
		public void onCommentFailed() {
			openOrCloseKeyboard();
		}
	};

	private void openOrCloseKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown; it
		// does not force either state.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_detail_back:
			finish();
			break;
		}
	}

	/**
	 * Called after info's likes or comments change, so whoever registered it can reload from info.
	 */
	public interface OnDataChangedListener {
		public void onDataChanged();
	}

	private OnDataChangedListener onDataChangedListener;

	public void setOnDataChangedListener(
			OnDataChangedListener onDataChangedListener) {
		this.onDataChangedListener = onDataChangedListener;
	}

	/**
	 * Repeats the icon and count logic of initPraise and initCpiBar without attaching listeners
	 * again, so it can run after every change.
	 */
	private void refreshData() {

		if (info.getIslike() == 1) {
			praise_iv.setImageResource(R.drawable.like_down);
		} else {
			praise_iv.setImageResource(R.drawable.like_nor);
		}
		if (info.getLikes() != null && info.getLikes().size() > 0) {
			praise_tv.setText(info.getLikes().size() + "");
		} else {
			praise_tv.setText("赞");
		}
		cpi_bar.refreshData(
				info.getComments() == null ? 0 : info.getComments().size(),
				info.getLikes() == null ? 0 : info.getLikes().size());
	}

	/**
	 * Makes the input visible even on the like tab, binds it to comment c with a null post and
	 * opens the keyboard.
	 */
	public void onRecomment(CommentBean c) {
		input_view.setVisibility(View.VISIBLE);
		input_view.setData(c, null, -1, -1, commentSuccessListener);
		openOrCloseKeyboard();
	}

}
