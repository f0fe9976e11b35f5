/*
 * Shows the sections for completing a customer's profile, and each section row opens its own
 * editing screen. The title bar's left and skip buttons both just close the screen. The intent
 * extra "create_new" chooses the layout: a value of 1 shows the skip button and hides the delete
 * row, and any other value does the reverse. The delete row asks for confirmation, sends a delete
 * request for AppContext.curCustomer, and then closes this screen and the screens opened before
 * it.
 */
package melnodex.app.activities;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.ExtAlertDialog;

/**
 * 完善资料
 * 
 */
public class ConsummateInfoAct extends CustomerBaseAct implements View.OnClickListener {
    
    /**
     * Clickable rows found in initUi; each is routed through the single onClick below by view id.
     */
    private View personalInfoBtn, homeInfoBtn, insuranceHistoryBtn, communicateBtn, commentBtn,deleteLayout;
    
    @Override
    int getLayout() {
        return R.layout.consummate_customer_info;
    }
    
    @Override
    String[] getTitles() {
        Resources res = getResources();
        // The array holds an empty string, the complete-info text and the skip text, which the
        // base class uses for its title bar.
        return new String[] { "", res.getString(R.string.complete_info), res.getString(R.string.skip) };
    }
    
    @Override
    void titleLeftBtnClick() {
        // "< 返回"
        finish();
    }
    
    @Override
    void titleRightBtnClick() {
        // [跳过]
        finish();
    }
    
    @Override
    protected void initUi() {
        super.initUi();
        // The skip button starts hidden and is shown again only for a newly created customer.
        rightBtn.setVisibility(View.INVISIBLE);
        
        // 个人信息编辑
        personalInfoBtn = findViewById(R.id.customer_personal_info);
        personalInfoBtn.setOnClickListener(this);
        
        // 家庭信息编辑
        homeInfoBtn = findViewById(R.id.customer_home_info);
        homeInfoBtn.setOnClickListener(this);
        
        // 保险经历
        insuranceHistoryBtn = findViewById(R.id.customer_insuran_history);
        insuranceHistoryBtn.setOnClickListener(this);
        
        // 沟通记录
        communicateBtn = findViewById(R.id.customer_communicate_btn);
        communicateBtn.setOnClickListener(this);
        
        // 客户评价
        commentBtn = findViewById(R.id.customer_comment_btn);
        commentBtn.setOnClickListener(this);
        
        deleteLayout= findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);
        
        // The extra defaults to 0 when absent, so a launch without it keeps the delete row and
        // leaves skip hidden.
        int isCreated = getIntent().getIntExtra("create_new", 0);
        if(isCreated == 1) {
            rightBtn.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.customer_personal_info: // 无标题区域的[个人信息]处
            startActivity(CustomerEditInfo.class);
            break;
        
        case R.id.customer_home_info: // 无标题区域的[家庭信息]处
            startActivity(CustomerHomeInfo.class);
            break;
        
        case R.id.customer_insuran_history:
            startActivity(CustomerBought.class);
            break;
        
        case R.id.customer_communicate_btn:
            // Clears the shared AppContext.note before the communication screen opens, dropping
            // any note held there from an earlier step.
            AppContext.note=null;
            Log.i("11", "点击了沟通记录按钮");
            startActivity(CustomerEditCommunicate.class);
            break;
        case R.id.customer_comment_btn:
            startActivity(CustomerComment.class);
            break;
        case R.id.delete_layout:
            ExtAlertDialog.showSureDlg(this, R.string.tip, R.string.is_delete, new ExtAlertDialog.IExtDlgClick() {
                    @Override
                    public void Oclick(int result) {
                    	// Only result 1 counts as a confirm. Then the customer is deleted, this
                    	// screen finishes and closeAllBeforActs runs.
                    	if(result==1) {
                    		// The id string is parsed with Integer.valueOf, so a non-numeric id
                    		// throws before any request is sent; the request is given a null
                    		// callback and the screens close right after it is issued.
                    		final int customer_id= Integer.valueOf(AppContext.curCustomer.getId());
                    		NetworkInterfaceUtils.delCustomer(String.valueOf(customer_id), null);
                    		ConsummateInfoAct.this.finish();
                    		closeAllBeforActs();
						}
                    }
            });
        }
    }
    
}
