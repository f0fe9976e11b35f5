/*
 * Shows a customer's details as four tabs, each a fragment kept in one array whose order matches
 * the bottom-bar images. initUi builds the views and fragments, adds only the first fragment and
 * highlights its tab. onBottombarClick hides the current fragment, adds the chosen one on first
 * use, shows it and relabels the title's right button. titleRightBtnClick acts on whichever tab is
 * showing, and onResume asks every fragment to refresh.
 */
package melnodex.app.activities;

import android.content.res.Resources;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import melnodex.app.R;
import melnodex.app.fragments.BeyondInfoFragment;
import melnodex.app.fragments.CommentInfoFragment;
import melnodex.app.fragments.CusInfoBaseFragment;
import melnodex.app.fragments.DetilaInfoFragment;
import melnodex.app.fragments.FamilyInfoFragment;

public class CustomerDetailInfoAct extends CustomerBaseAct {
	private CusInfoBaseFragment cusDetialFragment, familyInfoFragment, beyondInfoFragment ;
	private CommentInfoFragment commentInfoFragment ;
	/**
	 * Bottom-bar images, indexed the same way as fragments, 0 to 3.
	 */
	private ImageView[] imgs = new ImageView[4] ;
	private CusInfoBaseFragment[] fragments ;
	/**
	 * curSelIndex tracks the highlighted image and curTabSelIndex the shown fragment;
	 * onBottombarClick always sets both to the same value.
	 */
	private int curSelIndex = 0 ;
	private int curTabSelIndex = 0 ;
	
	@Override
	protected void initUi() {
		super.initUi();
		
		imgs[0] = (ImageView) findViewById(R.id.per_info_btn) ;
		imgs[1] = (ImageView) findViewById(R.id.family_info_btn) ;
		imgs[2] = (ImageView) findViewById(R.id.beyond_info_btn) ;
		imgs[3] = (ImageView) findViewById(R.id.comment_info_btn) ;
		
		cusDetialFragment = new DetilaInfoFragment() ;
		familyInfoFragment = new FamilyInfoFragment() ;
		beyondInfoFragment = new BeyondInfoFragment() ;
		commentInfoFragment = new CommentInfoFragment() ;
		
		fragments = new CusInfoBaseFragment[] {
				cusDetialFragment,
				familyInfoFragment,
				beyondInfoFragment,
				commentInfoFragment
		
		} ;
		
		// Only the first tab's fragment is added here; the others are added the first time they
		// are picked.
		getSupportFragmentManager().beginTransaction().add(R.id.main_container, cusDetialFragment).
		
		show(cusDetialFragment).commit() ;
		
		setBarSelected(0) ;
	}

	
	
	@Override
	int getLayout() {
		
		return R.layout.customer_detial_info_layout ;
	}

	@Override
	String[] getTitles() {
		Resources res = getResources() ;
		return new String[]{
				res.getString(R.string.back),
				res.getString(R.string.detial_info),
				res.getString(R.string.edit),
		} ;
	}



	@Override
	void titleLeftBtnClick() {
		finish() ;
	}



	@Override
	void titleRightBtnClick() {
		// Tab 2 has no action, matching its empty right-button text; on tab 3 the button reads as
		// done, so it saves the comments and closes.
		switch (curTabSelIndex) {
		case 0 : //个人信息
			startActivity(CustomerEditInfo.class);
			break ;
		case 1 : //家庭住址
			startActivity(CustomerHomeInfo.class);
			break ;
		case 2 : //工作信息和企业信息
			
			break ;
		case 3 :  //点评信息
			commentInfoFragment.saveData() ;
			finish() ;
			break ;
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		
		// Covers all four fragments, including ones not yet added to the container.
		for (int i = 0; i < fragments.length; i++) {
			fragments[i].notifyChange() ;
		}
	}



	private void setBarSelected(int i) {
		// Clearing before setting keeps the first call correct: with both indexes at 0, the same
		// image ends up selected.
		imgs[curSelIndex].setSelected(false) ;
		imgs[i].setSelected(true) ;
		curSelIndex = i ;
	}
	
	public void onBottombarClick(View v) {
		// A view id outside the four buttons leaves id at 0, so it selects the first tab.
		int id = 0 ;
		switch (v.getId()) {
		case R.id.per_info_btn :
			id = 0 ;
			break ;
		case R.id.family_info_btn :
			id = 1 ;
			break ;
		case R.id.beyond_info_btn :
			id = 2 ;
			break ;
		case R.id.comment_info_btn :
			id = 3 ;
			break ;
		}
		
		if (curTabSelIndex != id) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction() ;
			
			trx.hide(fragments[curTabSelIndex]) ;
			
			if (!fragments[id].isAdded()) {
				trx.add(R.id.main_container, fragments[id]) ;
			}
			
			
			trx.show(fragments[id]).commit() ;
		}
		
		if (id == 3) {
			String done = getResources().getString(R.string.done) ;
			setRightBtnText(done);
		}else if (id == 2) {
			setRightBtnText("");
		}else {
			String edit = getResources().getString(R.string.edit) ;
			setRightBtnText(edit);
		}
		
		
		curTabSelIndex = id ;
		setBarSelected(id);
	}
	
	
	
	
}
