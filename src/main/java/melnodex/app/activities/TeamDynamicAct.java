/*
 * Shows a paged feed of team posts. Each response is parsed into TeamDynamicBean items and added
 * to the infos list, which backs TeamDynamicAdapter. Page 1 loads on create, and the next page
 * loads each time the list's load listener fires. The adapter reports comment, like and delete
 * taps back through listeners. Likes are toggled by a network call whose reply praiseHandler
 * applies to the item at dynamicPosition. Comments are typed in CommentInputLayout and appended on
 * success, and deletions remove the row through mHandler. Returning from ReleaseDynamicAct reloads
 * page 1; returning from CommentDetailAct refetches the one post at curPosition and swaps it in
 * place.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.TeamDynamicAdapter;
import melnodex.app.bean.CommentBean;
import melnodex.app.bean.PraiseBean;
import melnodex.app.bean.TeamDynamicBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.CommentInputLayout;
import melnodex.app.widgets.CommentPraiseLayout;
import melnodex.app.widgets.ListViewExt;

import java.util.LinkedList;
import java.util.List;

public class TeamDynamicAct extends Activity implements View.OnClickListener {
	private ImageButton back;
	private ImageView edit;
	private ListViewExt lv;
	private TeamDynamicAdapter adapter;
	private List<TeamDynamicBean> infos;
	private CommentInputLayout input_view;
	/**
	 * page starts at 1, grows only through onLoad, and is reset to 1 after a release;
	 * dynamicPosition is the row index that the next praise reply is applied to.
	 */
	private int page=1,dynamicPosition;
	private ListViewExt.OnLoadListener onLoadListener=new ListViewExt.OnLoadListener() {
		@Override
		public void onLoad() {
			// page is incremented before the request, and handleResult appends that page's items
			// after the rows already shown.
			page++;
			initData();
		}
	};
	/**
	 * curPosition is static; it is set before CommentDetailAct opens and reset to -1 once the
	 * refreshed post is handled, and -1 means no refresh is pending.
	 */
	public static int curPosition=-1;
	private CommentPraiseLayout.OnCommentClickedListener listener=new CommentPraiseLayout.OnCommentClickedListener() {
		@Override
		public void onCommentClicked(CommentBean comment,int dynamicPosition,int commentPosition) {
			input_view.setVisibility(View.VISIBLE);
			// Replying to an existing comment passes the comment and no post, unlike the
			// new-comment path in btnClicked, which passes the post and commentPosition -1.
			input_view.setData(comment, null, dynamicPosition,commentPosition,commentSuccessListener);
			openOrCloseKeyboard();
			input_view.requestFocus();
		}

		@Override
		public void onCommentClicked(int position) {
			Intent intent=new Intent(TeamDynamicAct.this, CommentDetailAct.class);
			intent.putExtra("dynamicId", infos.get(position).getId());
			// The tapped row is remembered so onActivityResult with request code 2 knows which
			// post to refetch.
			curPosition=position;
			TeamDynamicAct.this.startActivityForResult(intent, 2);
		}
	};
	private CommentInputLayout.CommentSuccessLinstener commentSuccessListener=new CommentInputLayout.CommentSuccessLinstener() {
		@Override
		public void onCommentSuccess(CommentBean bean, int dynamicPosition,int commentPosition) {
			// The new comment is appended to that post's comments, then updateCP is asked to
			// redraw only that position.
			infos.get(dynamicPosition).getComments().add(bean);
			adapter.updateCP(dynamicPosition);
			// toggleSoftInput flips the keyboard, so this single call closes the keyboard opened
			// when the input appeared.
			openOrCloseKeyboard();
		}
		@Override
		public void onCommentFailed() {
			openOrCloseKeyboard();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_dynamic_layout);
		initUi();
		initData();
	}
	private void initUi(){
		back=(ImageButton) this.findViewById(R.id.team_dynamic_back);
		back.setOnClickListener(this);
		edit=(ImageView) this.findViewById(R.id.team_dynamic_edit);
		edit.setOnClickListener(this);
		lv=(ListViewExt) this.findViewById(R.id.team_dynamic_lv);
		infos=new LinkedList<TeamDynamicBean>();
		adapter=new TeamDynamicAdapter(this, infos, listener,btnClicked);
		lv.setAdapter(adapter);
		// Pull-to-refresh is turned off; only the load-more callback drives paging.
		lv.setRefreshEnable(false);
		lv.setOnLoadListener(onLoadListener);
		adapter.setListView(lv);
		adapter.setDeleteDynamicListener(deleteDynamicListener);
		input_view=(CommentInputLayout) findViewById(R.id.team_dynamic_comment_input_view);
		final View activityRootView = findViewById(R.id.activityRoot);  
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
			@Override  
			public void onGlobalLayout() {  
				// A height difference above 100 px is taken as the keyboard being open. For
				// example, a root height of 1920 and an activity height of 1100 give 820, so the
				// input shows; equal heights give 0, so it hides. Closing the keyboard therefore
				// always hides the input again.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();  
				if (heightDiff > 100) {  
					 input_view.setVisibility(View.VISIBLE);
				}else{
					 input_view.setVisibility(View.GONE);
				}
			}  
		});  
	}
	private void initData(){
		NetworkInterfaceUtils.getTeamDynamicList(page, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String result=(String) msg.obj;
				Log.w("111", result);
				handleResult(result);
				// onLoadComplete runs after every page response, which lets the list fire the next
				// load.
				lv.onLoadComplete();
			}
		});
	}
	private void handleResult(String result) {
		String listStr=JsonHelper.getJsonStrByName(result, "list");
		List<TeamDynamicBean> temp=JsonHelper.jsonToList(listStr, TeamDynamicBean.class);
		// Items are appended, never cleared here, so rows accumulate across pages.
		infos.addAll(temp);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.team_dynamic_back:
				finish();
				break;
			case R.id.team_dynamic_edit:
				Intent intent=new Intent(TeamDynamicAct.this, ReleaseDynamicAct.class);
				TeamDynamicAct.this.startActivityForResult(intent, 1);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so returning from ReleaseDynamicAct with any result
		// code reloads the first page.
		if(requestCode==1){
			page=1;
			NetworkInterfaceUtils.getTeamDynamicList(page, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					String result=(String) msg.obj;
					String listStr=JsonHelper.getJsonStrByName(result, "list");
					List<TeamDynamicBean> temp=JsonHelper.jsonToList(listStr, TeamDynamicBean.class);
					// The old rows stay visible until the reply arrives, then are replaced in one
					// step.
					infos.clear();
					infos.addAll(temp);
					adapter.notifyDataSetChanged();
					lv.setSelection(0);
				}
			});
		}else if(requestCode==2){
			// The bounds check skips the refetch when curPosition is -1 or the list has shrunk
			// below it.
			if(curPosition>=0&&curPosition<=infos.size()-1){
				NetworkInterfaceUtils.getTeamDynamicDetailInfo(infos.get(curPosition).getId(), new Handler(){
					@Override
					public void handleMessage(Message msg) {
						String result=(String) msg.obj;
						String data=JsonHelper.getJsonStrByName(result, "data");
						// Empty data is treated as the post no longer existing; the row is left as
						// is and only curPosition is reset.
						if(TextUtils.isEmpty(data)){//删除
							curPosition=-1;
						}else{//有评论,刷新
							TeamDynamicBean info=JsonHelper.jsonToObj(data, TeamDynamicBean.class);
							// Removing and then inserting at the same index replaces the post
							// without shifting the other rows.
							infos.remove(curPosition);
							infos.add(curPosition,info);
							curPosition=-1;
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	private void openOrCloseKeyboard(){ 
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	private TeamDynamicAdapter.CommentPraiseBtnClickedListener btnClicked=new TeamDynamicAdapter.CommentPraiseBtnClickedListener() {
		@Override
		public void onCommentPraiseBtnClicked(int commentOrPraise, int position) {
			dynamicPosition=position;
			// commentOrPraise 2 means a like tap and 1 means a comment tap; other values do
			// nothing.
			if(commentOrPraise==2){//点赞
				// The tapped position is captured per request and written back to dynamicPosition
				// before praiseHandler runs. A later tap on another row therefore cannot redirect
				// this reply.
				final int likePosition=position;
				Handler likeHandler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						dynamicPosition=likePosition;
						praiseHandler.handleMessage(msg);
					}
				};
				// islike 1 means the current user already likes the post, so the tap sends an
				// unlike; otherwise it sends a like.
				if(infos.get(position).getIslike()==1){//取消赞
					NetworkInterfaceUtils.delCommentLike(infos.get(position).getId(), likeHandler);
				}else{//点赞
					NetworkInterfaceUtils.setCommentLike(infos.get(position).getId(), likeHandler);
				}
			}else if(commentOrPraise==1){
				input_view.setVisibility(View.VISIBLE);
				input_view.setData(null, infos.get(position), position,-1, commentSuccessListener);
				openOrCloseKeyboard();
			}
		}
	};
	/**
	 * Invoked directly through handleMessage from likeHandler rather than through the message
	 * queue, so it reads dynamicPosition as likeHandler just set it.
	 */
	private Handler praiseHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result=(String) msg.obj;
			int code=JsonHelper.getIntByName(result, "success");
			if(code==1){
				String data=JsonHelper.getJsonStrByName(result, "data");
				// Empty data marks a successful unlike: islike becomes 0, and likes whose
				// sender_id equals the current user's numeric id are removed.
				if(TextUtils.isEmpty(data)){//取消点赞
					infos.get(dynamicPosition).setIslike(0);
					List<PraiseBean> likes=infos.get(dynamicPosition).getLikes();
					for(int i=0;i<likes.size();i++){
						if(likes.get(i).getSender_id()==Integer.parseInt(AppContext.userInfo.getId())){
							likes.remove(i);
						}
					}
					Toast.makeText(TeamDynamicAct.this, "取消点赞", Toast.LENGTH_SHORT).show();
				}else{
					infos.get(dynamicPosition).setIslike(1);
					PraiseBean info=JsonHelper.jsonToObj(data, PraiseBean.class);
					// A new like is inserted at the front of the likes list.
					infos.get(dynamicPosition).getLikes().add(0,info);
					Toast.makeText(TeamDynamicAct.this, "点赞", Toast.LENGTH_SHORT).show();
				}
				adapter.updateCP(dynamicPosition);
			}else{
				String str=JsonHelper.getJsonStrByName(result, "msg");
				Toast.makeText(TeamDynamicAct.this, str, Toast.LENGTH_SHORT).show();
			}
		}
	};
	private TeamDynamicAdapter.DeleteDynamicListener deleteDynamicListener=new TeamDynamicAdapter.DeleteDynamicListener() {
		@Override
		public void onDelete(int position) {
			// The adapter's delete callback only posts a message with what 1 and the row in arg1,
			// so removal runs on a later pass of the main loop.
			Message message=Message.obtain();
			message.what=1;
			message.arg1=position;
			mHandler.sendMessage(message);
		}
	};
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// remove(int) removes by index, so arg1 must still match the row's position when
				// the message is handled.
				infos.remove(msg.arg1);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
