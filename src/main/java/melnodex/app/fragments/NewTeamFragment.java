/*
 * Team home screen: shows either a join/create layout for users without a team, or a team layout.
 * The team layout's list has a header with status, new-dynamic and latest-request rows, followed
 * by the team dynamics. initData shows a loading dialog and fetches the home info; its reply
 * handler parses the new-request and new-dynamic flags, the user (saved and turned into state),
 * the requests and the dynamics, then posts INIT_VIEW so initView switches layouts. Long-pressing
 * a dynamic asks for confirmation, deletes it on the server, and removes it from the list through
 * the fragment's handler.
 */
package melnodex.app.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.platformtools.Log;

import melnodex.app.R;
import melnodex.app.activities.CommentDetailAct;
import melnodex.app.activities.JoinTeamAct;
import melnodex.app.activities.TeamCreateV3Act;
import melnodex.app.activities.TeamDynamicAct;
import melnodex.app.activities.TeamMoreV3Act;
import melnodex.app.activities.TeamRequestsAct;
import melnodex.app.adapter.TeamInfoAdapter;
import melnodex.app.bean.RequestInfoBean;
import melnodex.app.bean.TeamHomeInfoBean;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.TeamStatusManager;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint's warning about the non-static Handler subclasses declared here.
 */
@SuppressLint("HandlerLeak")
public class NewTeamFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
	/**
	 * Message codes for the handler field; the fetch reply is checked separately against 200.
	 */
	private final int SYNC_DATA_SUCCESS = 4;
	private final int INIT_VIEW = 5;
	private final int DELETE_SUCCESS = 6;
	
	private View btnJoin, btnCreate;
	private View teamDefaultView;//默认布局
	private View teamBegainView;//启动布局
	private ListView memberView;
	private View team_state;		//团队状态
	private View dynamic;			//是否有新动态
	private TextView dynamic_content;
	
	/**
	 * Shared with TeamInfoAdapter; it is cleared and refilled in place so the adapter keeps the
	 * same list.
	 */
	private List<TeamHomeInfoBean> dynamics;
	private TeamInfoAdapter adapter;
	private int hasnewrequest;		//是否有新申请
	private int hasnewdynamic;		//是否有新动态
	private List<RequestInfoBean> requests;
	
	private View new_request_layout;
	private View new_request_point;
	private TextView new_request_time;
	private TextView new_request_content;
	
	private View default_team_state;
	private ImageView titleRightBtn;
	
	private Dialog dlg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.team_new_main_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		titleRightBtn = (ImageView) view.findViewById(R.id.title_right);
		
		// The dialog is created once here and reused by every initData call.
		dlg = ExtAlertDialog.creatRequestDialog(getActivity(), "正在加载数据...");
		
		teamDefaultView = view.findViewById(R.id.team_new_default_layout);	//无团队布局
		btnJoin = teamDefaultView.findViewById(R.id.team_default_join_team);
		btnCreate = teamDefaultView.findViewById(R.id.team_default_create_team);
		default_team_state = teamDefaultView.findViewById(R.id.default_team_state);
		// This row in the no-team layout opens the same dynamics screen as team_state does in the
		// team layout.
		default_team_state.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(TeamDynamicAct.class);
			}
		});
		teamBegainView = view.findViewById(R.id.team_new_begain_layout);	//有团队布局
		memberView = (ListView) teamBegainView.findViewById(R.id.team_member_lv);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.team_header_layout, null);
		memberView.addHeaderView(header);
		
		dynamics = new ArrayList<TeamHomeInfoBean>();
		adapter = new TeamInfoAdapter(getActivity(), dynamics);
		memberView.setAdapter(adapter);
		memberView.setOnItemClickListener(this);
		memberView.setOnItemLongClickListener(this);
		
		// These ids live in the header inflated above and are looked up through the list that
		// holds it.
		team_state = memberView.findViewById(R.id.team_state);
		dynamic = memberView.findViewById(R.id.team_new_dynamic);
		dynamic_content = (TextView) memberView.findViewById(R.id.team_new_dynamic_content);
		dynamic_content.setVisibility(View.GONE);
		new_request_layout = memberView.findViewById(R.id.new_request_layout);
		new_request_layout.setOnClickListener(this);
		
		new_request_point = memberView.findViewById(R.id.new_request_point);
		new_request_time = (TextView) memberView.findViewById(R.id.new_request_time);
		new_request_content = (TextView) memberView.findViewById(R.id.new_request_content);
		
		// initData runs before listen; the fetch is asynchronous, so the listeners are in place
		// before any reply is handled.
		initData();
		listen();
	}

	private void listen()
	{
		btnJoin.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		team_state.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
	}
	
	private void initData()
	{
		dlg.show();
		NetworkInterfaceUtils.getGroupHomeInfo(new Handler()
		{
			public void handleMessage(Message msg) 
			{
				// The dialog closes for any reply, but only code 200 updates the fields and the
				// screen.
				if(dlg!=null && dlg.isShowing())
					dlg.dismiss();
				if(msg.what==200)
				{
					String result = (String) msg.obj;
					Log.d(TAG, result);
					
					// Each flag counts as new only when it equals 1; any other value is treated as
					// nothing new.
					hasnewrequest = JsonHelper.getIntByName(result, "hasnewrequest");
					hasnewdynamic = JsonHelper.getIntByName(result, "hasnewdynamic");
					
					if(hasnewdynamic==1)
					{
						dynamic.setVisibility(View.VISIBLE);
						dynamic_content.setVisibility(View.VISIBLE);
					}
					else
					{
						dynamic.setVisibility(View.GONE);
						dynamic_content.setVisibility(View.GONE);
					}
					
					String userStr=JsonHelper.getJsonStrByName(result, "user");
					UserInfoBean user = JsonHelper.jsonToObj(userStr, UserInfoBean.class);
					UserInfoBean.updateUserInfo(user);
					// state feeds initView: 0 selects the no-team layout, and any other value
					// selects the team layout.
					state = TeamStatusManager.getMyState(user);
					
					String requestsStr=JsonHelper.getJsonStrByName(result, "requests");
					requests = JsonHelper.jsonToList(requestsStr, RequestInfoBean.class);
					
					String dynamicStr=JsonHelper.getJsonStrByName(result, "dynamic");
					List<TeamHomeInfoBean> dynamicTemp = JsonHelper.jsonToList(dynamicStr, TeamHomeInfoBean.class);
					dynamics.clear();
					dynamics.addAll(dynamicTemp);
					
					// Layout changes are routed through the fragment's handler as INIT_VIEW rather
					// than made here.
					handler.sendEmptyMessage(INIT_VIEW);
				}
			};
		});
	}
	
	private void initView()
	{
		// state 0: the user has no team yet
		if(state==0)
		{
			teamDefaultView.setVisibility(View.VISIBLE);
			teamBegainView.setVisibility(View.GONE);
		}
		else
		{
			teamDefaultView.setVisibility(View.GONE);
			teamBegainView.setVisibility(View.VISIBLE);
		}
		
		// Only the first request is shown; the red point marks it as new when hasnewrequest is 1.
		if(requests!=null && requests.size()>0)
		{
			new_request_layout.setVisibility(View.VISIBLE);
			new_request_time.setText(DateHelper.getExtendItemTime(requests.get(0).getSend_time()));
			new_request_content.setText(requests.get(0).getWords());
			if(hasnewrequest==1)
				new_request_point.setVisibility(View.VISIBLE);
			else
				new_request_point.setVisibility(View.GONE);
		}
		else
		{
			new_request_layout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Stays -1 until the first successful load sets it from TeamStatusManager.
	 */
	private int state = -1;

	@Override
	public void notifyChange()
	{
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.team_state:
				startActivity(TeamDynamicAct.class);
				// Clears the new-dynamic marker locally; the next load sets it again from the
				// server's flag.
				hasnewdynamic = 0;
				dynamic.setVisibility(View.GONE);
				dynamic_content.setVisibility(View.GONE);
				break;
			case R.id.new_request_layout:
				NetworkInterfaceUtils.setViewRequestTime();
				startActivity(TeamRequestsAct.class);
				break;
			case R.id.team_default_join_team:
				startActivity(JoinTeamAct.class);
				break;
			case R.id.team_default_create_team:
				startActivity(TeamCreateV3Act.class);
				break;
			case R.id.title_right:
				startActivity(TeamMoreV3Act.class);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the home info each time the fragment returns to the foreground, including the
		// first display after onViewCreated.
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TeamHomeInfoBean item = (TeamHomeInfoBean) parent.getItemAtPosition(position);
		// the list header carries no item
		if(item==null)
			return;
		// Marks the item's comments read by its id, then opens the detail screen with its dynamic
		// id and type.
		NetworkInterfaceUtils.updateDynamicCommentRead(item.getId()+"");
		Intent intent = new Intent(getActivity(), CommentDetailAct.class);
		intent.putExtra("dynamicId", item.getDynamic_id());
		intent.putExtra("type", item.getType());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// position counts the header row, so the item is taken from the list's wrapping adapter
		// and mapped back to its index in dynamics; for example, position 1 gives index 0.
		final int pos = dynamics.indexOf(((TeamHomeInfoBean)((Adapter)parent.getAdapter()).getItem(position)));
		// the list header is not one of the dynamics
		if(pos<0)
			return true;
		ExtAlertDialog.showSureDlg(getActivity(), R.string.tip, R.string.delete_info, new ExtAlertDialog.IExtDlgClick()
		{
			@Override
			public void Oclick(int result)
			{
				if(result==1)
					delete(pos);
			}
		});
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	private String TAG = "NewTeamFragment";
	
	private void delete(final int pos)
	{
		NetworkInterfaceUtils.delInteractive(dynamics.get(pos).getId(), new NetworkInterfaceUtils.NetRequestCallback()
		{
			@Override
			public void onCallback(String result)
			{
				// On success, posts DELETE_SUCCESS with the index in arg1 so the list changes on
				// the handler's thread; on failure, shows the server's msg text.
				if(JsonHelper.getIntByName(result, "success")==1)
				{
					Message message = Message.obtain();
					message.what=DELETE_SUCCESS;
					message.arg1=pos;
					handler.sendMessage(message);
				}
				else 
				{
					String errorMsg=JsonHelper.getJsonStrByName(result, "msg");
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what)
			{
				case SYNC_DATA_SUCCESS:
					{
						// When state is 0 or 1, the loading dialog is dismissed and dropped before
						// reloading.
						if((state==0 || state==1) && dlg!=null)
						{
							dlg.dismiss();
							dlg=null;
						}
						initData();
					}
					break;
				
				case INIT_VIEW:
					initView();
					break;
				
				case DELETE_SUCCESS:
					{
						// Removes by index, using the pos captured when the item was long-pressed.
						dynamics.remove(msg.arg1);
						adapter.notifyDataSetChanged();
					}
					break;
				
				default:
					break;
			}
		};
	};
}
