/*
 * Edits the customer held in AppContext.curCustomer in one form and sends the changes to the
 * server. onCreate binds the views and click handling in initUi, then fills them from the customer
 * in initData. onClick handles back, save, sex selection, the three label toggles and the birthday
 * picker. Sex is chosen in CustomerSrcSelLstAct and comes back through onActivityResult. Save
 * turns the form back into request codes and closes the screen only when the server reports
 * success.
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
import melnodex.app.bean.CustomerBean;
import melnodex.app.utils.DateTimePicker;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.widgets.TelPhoneLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerDetailInfoV3Act extends Activity implements View.OnClickListener {
    private ImageButton back;
    private Button save;
    private TextView sex;
    private EditText name;
    private EditText remark;
    private TextView tag1;
    private TextView tag2;
    private TextView tag3;
    /**
     * Built while tag1 to tag3 are still null, so it starts with three null entries; initUi stores
     * the found views straight into its slots.
     */
    private TextView[] tags = {tag1, tag2, tag3};
    private TelPhoneLayout tel_layout;
    private EditText company;
    private EditText position;
    private EditText company_address;
    private EditText idcard;
    private TextView birthday;
    private EditText email;

    /**
     * Request code that onActivityResult matches for the sex picker.
     */
    private static final int REQUEST_SEL_SEX = 5;
    private View selsex;
    private View selage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_detail_info_v3_layout);
        initUi() ;
        initData();
    }

    private void initUi() {
        back = (ImageButton) findViewById(R.id.customer_detail_back);
        back.setOnClickListener(this) ;

        save=(Button) findViewById(R.id.customer_detail_save);
        save.setOnClickListener(this);

        selsex=findViewById(R.id.customer_detail_selsex);
        selsex.setOnClickListener(this);

        sex = (TextView) findViewById(R.id.customer_detail_sex);

        name = (EditText) findViewById(R.id.customer_detail_inputname);

        remark = (EditText) findViewById(R.id.customer_detail_remark);

        tags[0] = (TextView) findViewById(R.id.customer_detail_tag1);
        tags[0].setOnClickListener(this);
        tags[1] = (TextView) findViewById(R.id.customer_detail_tag2);
        tags[1].setOnClickListener(this);
        tags[2] = (TextView) findViewById(R.id.customer_detail_tag3);
        tags[2].setOnClickListener(this);

        tel_layout = (TelPhoneLayout) findViewById(R.id.customer_tel_layout);
        tel_layout.init() ;

        company = (EditText) findViewById(R.id.customer_detail_company);
        position = (EditText) findViewById(R.id.customer_detail_position);
        company_address = (EditText) findViewById(R.id.customer_detail_company_address);

        idcard = (EditText) findViewById(R.id.customer_detail_idcard);

        selage=findViewById(R.id.customer_detail_selage);
        selage.setOnClickListener(this);

        birthday = (TextView) findViewById(R.id.customer_detail_age);

        email = (EditText) findViewById(R.id.customer_detail_email);

    }

    private void initData() {
        // AppContext.curCustomer must be set before this screen opens, and getSex() is
        // dereferenced without a null check.
        CustomerBean info = AppContext.curCustomer ;
        // Code "1" shows 男 and "2" shows 女; any other code leaves the text empty.
        sex.setText(info.getSex().equals("1") ? "男" : (info.getSex().equals("2") ? "女" : ""));
        name.setText(info.getName());
        String str = info.getLabels() ;
        if (!TextUtils.isEmpty(str)) {
            // Labels are comma-separated codes 1 to 3, each selecting the tag at code minus one
            // and whitening its text: "1,3" selects the first and third tags, and unknown codes
            // are ignored.
            String[] tags = str.split(",") ;
            for (int i=0;i<tags.length;i++) {
                if (tags[i].equals("1")) {
                    this.tags[0].setSelected(true);
                    this.tags[0].setTextColor(getResources().getColor(R.color.white));
                }else if (tags[i].equals("2")) {
                    this.tags[1].setSelected(true);
                    this.tags[1].setTextColor(getResources().getColor(R.color.white));
                }else if (tags[i].equals("3")) {
                    this.tags[2].setSelected(true);
                    this.tags[2].setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
        remark.setText(info.getComments());
        company.setText(info.getCompany());
        position.setText(info.getPosition());

        // Area and street address are joined with one space, which is dropped when the area is
        // empty.
        String addr = TextUtils.isEmpty(info.getOffice_area()) ? "" : (info.getOffice_area()+" ") ;
        addr += TextUtils.isEmpty(info.getOffice_address()) ? "" : info.getOffice_address() ;
        company_address.setText(addr);
        idcard.setText(info.getId_number());
        birthday.setText(info.getBirthday());
        email.setText(info.getEmail());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.customer_detail_back:
            finish();
            break;
        case R.id.customer_detail_save:
            List<NameValuePair> params=new ArrayList<NameValuePair>();
            String sexStr=sex.getText().toString();
            // Reverses initData's mapping; empty or any other text sends 3, so a customer shown
            // with no sex is saved with code 3.
            int sexCode=0;
            if(sexStr.equals("男"))
                sexCode=1;
            else if(sexStr.equals("女"))
                sexCode=2;
            else {
                sexCode=3;
            }
            String name=this.name.getText().toString();
            String remark=this.remark.getText().toString().trim();
            String labels="";
            // Joins the 1-based positions of the selected tags with commas, the same format
            // initData parses: first and third selected gives "1,3".
            for(int i=0;i<tags.length;i++){
                if(tags[i].isSelected()){
                    if(TextUtils.isEmpty(labels))
                        labels+=(i+1);
                    else {
                        labels+=(","+(i+1));
                    }
                }
            }
            String tels=tel_layout.getTels();

            String company=this.company.getText().toString();
            String position=this.position.getText().toString();
            String company_address=this.company_address.getText().toString();

            String id_number=idcard.getText().toString().trim();
            String birthday=this.birthday.getText().toString();
            String email=this.email.getText().toString().trim();

            params.add(new BasicNameValuePair("sex", ""+sexCode));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("comments",remark));
            params.add(new BasicNameValuePair("labels", labels));
            params.add(new BasicNameValuePair("tels", tels));
            params.add(new BasicNameValuePair("company", company));
            params.add(new BasicNameValuePair("position", position));
            // The joined area and address text goes out as office_address alone; no separate area
            // value is sent.
            params.add(new BasicNameValuePair("office_address", company_address));
            params.add(new BasicNameValuePair("id_number", id_number));
            params.add(new BasicNameValuePair("birthday", birthday));
            params.add(new BasicNameValuePair("email", email));

            params.add(new BasicNameValuePair("customerid", AppContext.curCustomer.getId()));
            params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));

            // The Handler is created on the thread running onClick, the main thread, so
            // handleMessage may touch views and call finish; it casts msg.obj to the response
            // String.
            NetworkInterfaceUtils.editCustomer(params, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    String result=(String) msg.obj;
                    // A success value of 1 closes the screen; otherwise the server's msg text is
                    // shown and the form stays open.
                    if(JsonHelper.getIntByName(result, "success")==1)
                        finish();
                    else {
                        String str=JsonHelper.getJsonStrByName(result, "msg");
                        Toast.makeText(CustomerDetailInfoV3Act.this, str, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            break;
        case R.id.customer_detail_selsex:
            // Cloned so the array put in the Intent is separate from the shared Consts.SEX.
            String[] src=Consts.SEX.clone();
            // This is the sex TextView field; the local Intent named sex is declared further down.
            String curSex=sex.getText().toString().trim();
            int curIndex=-1;
            // curIndex stays -1 when no sex is shown or the text matches no entry, and is passed
            // on as -1.
            if(!TextUtils.isEmpty(curSex))
            for(int i=0;i<src.length;i++){
                if(curSex.equals(src[i])) {
                    curIndex=i;
                    break;
                }
            }
            Intent sex=new Intent(this,CustomerSrcSelLstAct.class);
            sex.putExtra("SELECT_TITLE", R.string.select_sex);
            sex.putExtra("SELECT_INDEX", curIndex);
            sex.putExtra("LIST_SRC", src);
            this.startActivityForResult(sex, REQUEST_SEL_SEX);
            break;
        case R.id.customer_detail_tag1:
        case R.id.customer_detail_tag2:
        case R.id.customer_detail_tag3:
            // Toggles selection and colours it the way initData does, white when selected; the
            // save loop reads isSelected.
            v.setSelected(!v.isSelected());
            if(v.isSelected())
                ((TextView)v).setTextColor(getResources().getColor(R.color.white));
            else
                ((TextView)v).setTextColor(getResources().getColor(R.color.v3_light_gray_text));
            break;
        case R.id.customer_detail_selage:
            DateTimePicker.setDate(this, "", false, new DateTimePicker.CusDateCallback() {

                @Override
                public void getTime(String str) {

                }

                @Override
                public void getDate(String str) {
                    if(CustomerDetailInfoV3Act.this.birthday!=null)
                        CustomerDetailInfoV3Act.this.birthday.setText(str.substring(0, 10));
                }
            });
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_SEL_SEX:
            // -1 is Activity.RESULT_OK; only positions 0 and 1 are applied, so any other result,
            // including the default -1, leaves sex unchanged.
            if(-1==resultCode){
                int pos=data.getIntExtra("SELECT_RESULT", -1);
                if(pos==1||pos==0)
                    sex.setText(Consts.SEX[pos]);
            }
            break;
        }
    }
}
