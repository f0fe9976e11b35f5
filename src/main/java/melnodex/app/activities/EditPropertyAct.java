/*
 * Edits the current customer's property types and property remark. curDataType holds the selected
 * types as comma-separated numeric codes such as "1,2". initData shows labels and remarks built
 * from the customer's property records. Picking from the multi-select CustomerSrcSelLstAct
 * replaces curDataType and the shown text. Save sends one PropertysBean holding curDataType and
 * the remark as the JSON field "propertys", along with the customer and user ids.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.bean.PropertysBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  客户所有财产编辑
 */
public class EditPropertyAct extends Activity implements View.OnClickListener{

	private ImageButton back;
	private Button save;
	
	private View property_layout;//财产布局
	private TextView property_txt;//财产信息
	private EditText property_remark;//财产备注
	
	/**
	 * Request code for the property type picker.
	 */
	private final int GET_PROPERTY=1;
	/**
	 * Set by initData and replaced by each picker result; save sends it unchanged, so it may be
	 * null if nothing was loaded or picked.
	 */
	private String curDataType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_property_layout);
		
		initUi();
		initData();
	}
	
	@SuppressWarnings("deprecation")
	private void initUi(){
		back=(ImageButton)findViewById(R.id.customer_detail_back);
		back.setOnClickListener(this);	
		
		save=(Button)findViewById(R.id.customer_detail_save);
		save.setOnClickListener(this);
		
		property_layout=(View)findViewById(R.id.customer_property_layout);
		property_layout.setOnClickListener(this);
		property_txt=(TextView)findViewById(R.id.customer_property_txt);
		property_remark=(EditText)findViewById(R.id.customer_property_remark);
	}
	
	private void initData(){
		List<PropertysBean> propertys=AppContext.curCustomer.getPropertys();
		if(propertys!=null){
			StringBuilder builder=new StringBuilder();//显示财产信息
			StringBuilder markBuilder=new StringBuilder();
			for(int i=0;i<propertys.size();i++){
				// Overwritten on every pass, so after the loop it holds the last record's codes,
				// while labels from every record are appended.
				curDataType=propertys.get(i).getData_type();
				
				String[] curTem=null;
				int[] curNVPDataType=null;
				if(!TextUtils.isEmpty(curDataType)){
					 curTem= curDataType.split(",");
					 curNVPDataType=new int[curTem.length];
				}
				
				for(int j=0;curTem!=null&&j<curTem.length;j++){
					// Each comma-separated piece must be a plain integer, otherwise parseInt
					// throws NumberFormatException.
					curNVPDataType[j]=Integer.parseInt(curTem[j]);
				}
				
				for(int k=0;curNVPDataType!=null&&k<curNVPDataType.length;k++){
					// The last code gets no separator, so {1,2} shows "自有物业、贷款置业". Codes other
					// than 1 and 2 add nothing.
					if(k==curNVPDataType.length-1){
						if(curNVPDataType[k]==1)
							builder.append("自有物业");
						else if(curNVPDataType[k]==2)
							builder.append("贷款置业");
					}else{
						if(curNVPDataType[k]==1)
							builder.append("自有物业、");
						else if(curNVPDataType[k]==2)
							builder.append("贷款置业、");
					}
				}
				markBuilder.append(propertys.get(i).getRemark());
			}
			
			// These views are set only when the list is non-null; otherwise they keep their layout
			// defaults.
			property_txt.setText(builder.toString());
			property_remark.setText(markBuilder.toString());
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.customer_detail_back:
			finish();
			break;
			
		case R.id.customer_detail_save:
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String remark=property_remark.getText().toString().trim();
			
				// Exactly one record is built. The customer id must parse as an int, or parseInt
				// throws.
				PropertysBean bean=new PropertysBean();
				bean.setCustomer_id(Integer.parseInt(AppContext.curCustomer.getId()));
				bean.setData_type(curDataType);
				bean.setRemark(remark);
				
				List<PropertysBean> list=new LinkedList<PropertysBean>();
				list.add(bean);
				String data = JsonHelper.listToJson(list);
				params.add(new BasicNameValuePair("propertys", data));
			
			params.add(new BasicNameValuePair("customerid",AppContext.curCustomer.getId()));
			params.add(new BasicNameValuePair("userid",AppContext.userInfo.getId()));
			// Unlike the family editor, no progress dialog is used; success equal to 1 finishes,
			// and anything else shows the server's "msg" text.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String str = (String) msg.obj;
					int type = JsonHelper.getIntByName(str, "success");
					if (type == 1) {
						finish();
					} else {
						str = JsonHelper.getJsonStrByName(str, "msg");
						Toast.makeText(EditPropertyAct.this, str, Toast.LENGTH_SHORT).show();
					}
				}
			};
			NetworkInterfaceUtils.editCustomer(params, handler);
			break;
			
		case R.id.customer_property_layout:
			Intent i=new Intent();
			i.setClass(this, CustomerSrcSelLstAct.class);
			i.putExtra("LIST_SRC", Consts.PROPERTYS);
			i.putExtra("SELECT_TITLE", R.string.property_innfo);
			i.putExtra("multiSelect", true);
			// Passes the current codes themselves as the int array SELECT_INDEX; for example "1,2"
			// becomes {1,2}. Nothing is preselected when no type is set.
			if(!TextUtils.isEmpty(curDataType)){
				 String[] curTem= curDataType.split(",");
				 int[] curNVPDataType=new int[curTem.length];
				 for(int j=0;curTem!=null&&j<curTem.length;j++){
						curNVPDataType[j]=Integer.parseInt(curTem[j]);
				}
				 
				 if(curNVPDataType!=null)
				 	i.putExtra("SELECT_INDEX", curNVPDataType);
			}
			startActivityForResult(i, GET_PROPERTY);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// The base class handles the result first; then only an OK result for GET_PROPERTY updates
		// this screen.
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode==GET_PROPERTY&&resultCode==Activity.RESULT_OK){
			// The picker returns the chosen codes as a comma-separated string; an empty result
			// clears the text.
			curDataType=intent.getStringExtra("SELECT_RESULT");
			if(TextUtils.isEmpty(curDataType)){
				property_txt.setText("");
			}else{
				String[] s=curDataType.split(",");
				int[] t=null;
				if(!TextUtils.isEmpty(curDataType)){
					 s= curDataType.split(",");
					 t=new int[s.length];
				}
				
				for(int j=0;s!=null&&j<s.length;j++){
					t[j]=Integer.parseInt(s[j]);
				}
				
				if(t!=null&&t.length>0){
					String ss="";
					for(int i1=0;i1<s.length;i1++){
						if(i1==s.length-1){
							// Codes are 1-based, so code c shows PROPERTYS[c-1]. For example,
							// "2,1" gives PROPERTYS[1]+","+PROPERTYS[0], joined with an ASCII
							// comma, unlike initData.
							ss+=Consts.PROPERTYS[t[i1]-1];
						}else{
							ss+=Consts.PROPERTYS[t[i1]-1]+",";
						}
					}
					property_txt.setText(ss);
				}else{
					property_txt.setText("");
				}
			}
			
		}
	}
}
