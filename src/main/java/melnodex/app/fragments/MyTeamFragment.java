/*
 * Shows the signed-in user's team ranking page. initUi binds the count texts and rank fields,
 * gives the numeric fields a font loaded from assets, and wires the join button to open
 * TeamJoinAct. The getDataComplete callback writes the first rank entry into those views, so it
 * needs initUi to have run first.
 */
package melnodex.app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.activities.TeamJoinAct;
import melnodex.app.bean.BaseBean;
import melnodex.app.bean.MyRankBean;

import java.util.List;

public class MyTeamFragment extends BaseFragment implements View.OnClickListener
{
	
	private View begainLayout;
	private View createTeamBtn;
	
	/**
	 * Set once the views are bound; notifyChange checks it so initData never runs before
	 * onViewCreated.
	 */
	private boolean isViewCreated = false;
	
	private SeekBar seekBar;
	private TextView descTxt;
	
	private TextView rangeTxt;//范围
	private TextView percentTxt;//百分比
	
	private TextView customerCount;
	private TextView monthVisitTxt;
	private TextView customerComplete;

	private TextView nameTxt;
	private ImageView userIcon;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.team_own_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initUi(view);
		isViewCreated=true;
	}
	
	private void initUi(View v)
	{
		// The same Typeface is applied to the five numeric TextViews below.
		Typeface tf =Typeface.createFromAsset(getActivity().getAssets(), "fonts/number.ttf");
		begainLayout = v.findViewById(R.id.team_begain_layout);
		
		createTeamBtn = v.findViewById(R.id.join_team);
		createTeamBtn.setOnClickListener(this);
		
		seekBar = (SeekBar) v.findViewById(R.id.seekBar);
		descTxt = (TextView) v.findViewById(R.id.desc_txt);
		
		rangeTxt = (TextView) v.findViewById(R.id.mine_range);
		percentTxt = (TextView) v.findViewById(R.id.mine_percent_txt);
		
		customerCount = (TextView) v.findViewById(R.id.customer_count);
		monthVisitTxt = (TextView) v.findViewById(R.id.month_visit);
		customerComplete = (TextView) v.findViewById(R.id.customer_complete);
		
		nameTxt = (TextView) v.findViewById(R.id.user_name);
		userIcon = (ImageView) v.findViewById(R.id.user_icon);
		
		rangeTxt.setTypeface(tf);
		percentTxt.setTypeface(tf);
		customerCount.setTypeface(tf);
		monthVisitTxt.setTypeface(tf);
		customerComplete.setTypeface(tf);
		
		initData();
	}
	private void initData()
	{
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.join_team:
			startActivity(TeamJoinAct.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void notifyChange()
	{
		// notifyChange can be called before the view exists, so the work waits for onViewCreated.
		if(isViewCreated)
		{
			initData();
		}
	}
	
	private BaseBean.IGetDataComplete<MyRankBean> getDataComplete=new BaseBean.IGetDataComplete<MyRankBean>()
	{
		@Override
		public void OnResult(List<MyRankBean> datas)
		{
			// Only the first bean and its first rank entry are used; an empty list or an empty
			// rank array leaves the views unchanged.
			if(datas.size()>0)
			{
				MyRankBean rank=datas.get(0);
				if(rank.rank.length>=1)
				{
					// Cuts the rank text at the first dot, so "12.0" shows as "12"; text without a
					// dot is shown whole.
					int ptIndex= rank.rank[0].rank.indexOf('.');
					if(ptIndex!=-1)
						rangeTxt.setText(rank.rank[0].rank.substring(0, ptIndex));
					else
						rangeTxt.setText(rank.rank[0].rank);
					
					percentTxt.setText(rank.percentage+"%");
					
					customerCount.setText(rank.rank[0].total_touch);
					monthVisitTxt.setText(rank.rank[0].total_customer);
					customerComplete.setText(rank.rank[0].place_order);
					
					nameTxt.setText(rank.rank[0].name);
					// mine_desc is a format string that takes total_prices as its argument.
					String desc=getActivity().getResources().getString(R.string.mine_desc, rank.rank[0].total_prices);
					descTxt.setText(desc);
					// percentage must parse as an integer for the progress bar, while the text
					// above shows it as is with a % sign.
					seekBar.setProgress(Integer.valueOf(rank.percentage));
				}
			}
		}
	};
}
