/*
 * Wraps each server endpoint the app calls as a static method that starts its own thread, fills a
 * list of form fields and posts them as a UTF-8 url-encoded body to interfacePath plus a fixed
 * endpoint name. Most methods pass the list to sendReq, which reports the HTTP status and the body
 * to an Android Handler as one Message. The methods that take a NetRequestCallback use
 * sendReqCallback instead, which hands only the body string to the callback on the worker thread.
 * Many methods read the current user's id from AppContext.userInfo when their thread runs. Every
 * call builds and shuts down its own client, and separate calls run on separate threads with no
 * order between them.
 */
package melnodex.app.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import melnodex.app.AppContext;
import melnodex.app.bean.BoughtBean2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkInterfaceUtils {
	/**
	 * Read once, when the class is initialised. The system property melnodex.server overrides the
	 * built-in default. The value is used as a prefix with no separator added, so it has to end in
	 * a slash: a property ending in /app/ gives interfacePath ending in
	 * /app/index.php/home/MelnodexIndex/. It is public, so other code can build URLs from the same
	 * base.
	 */
	public static final String domain = System.getProperty("melnodex.server", "http://203.0.113.1:7001/jxv301/");
	/**
	 * Every endpoint name is appended to this base, for example interfacePath+"login". It is a
	 * static final derived from domain at class initialisation, so setting the system property
	 * after this class has loaded changes no request URL.
	 */
	private static final String interfacePath = domain+"index.php/home/MelnodexIndex/";
	
	/**
	 * 发送请求：成功时 msg.what 为 HTTP 状态码，失败时为 -1
	 */
	private static void sendReq(Handler handler,HttpPost httpPost,List<NameValuePair> params){
		
		// Taken from the Message pool before the request, so the same object carries either the
		// success result or the failure result. It is sent only when a handler was given.
		Message msg = Message.obtain();
		// A new client is created for each request, and the finally block shuts its connection
		// manager down. No connection or cookie state is therefore shared between two calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			// Encodes params as an application/x-www-form-urlencoded body in UTF-8, so non-ASCII
			// text survives the trip. For example, the fields page=2 and keywords "a b" become
			// page=2&keywords=a+b. The list is read here on the worker thread, not when the public
			// method was called.
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			// Blocks this worker thread until the response arrives. Any HTTP status, including 404
			// or 500, counts as success at this point and is passed on unchanged.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(handler != null){
				// The status code goes into what so the receiving Handler can branch on it, and
				// EntityUtils reads the body as a String. For example, a 200 reply arrives as
				// what=200 with obj holding the body text.
				msg.what = httpResponse.getStatusLine().getStatusCode();
				msg.obj = EntityUtils.toString(httpResponse.getEntity());
				// sendMessage queues the message on the Looper the Handler was created with, so
				// handleMessage runs on that thread and not on this request thread.
				handler.sendMessage(msg);
			}
			
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so this clause has to come
			// before the IOException clause to be reachable. Both clauses produce the same what=-1
			// result.
			e.printStackTrace();
			if(handler != null){
				// -1 is never an HTTP status code, so it marks a request that produced no usable
				// response. obj is a fixed JSON object with a str field, so callers can parse a
				// failure the same way as a successful body.
				msg.what = -1;
				msg.obj = "{\"str\":\"未知错误\"}";
				handler.sendMessage(msg);
			}
			
		} catch (IOException e) {
			// Covers connection failures, timeouts and errors while reading the body. If execute
			// succeeded but reading the body failed, what has already been set to the status, and
			// this clause overwrites it with -1.
			e.printStackTrace();
			if(handler != null){
				msg.what = -1;
				msg.obj = "{\"str\":\"未知错误\"}";
				msg.obj = "{\"str\":\"未知错误\"}";
				handler.sendMessage(msg);
			}
			
		} finally {
			// Runs after success, after either caught failure and after any uncaught exception.
			// The client's connections are therefore released in every case before the thread
			// ends.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Callback counterpart of sendReq. The callback receives only the body String and never the
	 * status code. onCallback is invoked on this worker thread, so a callback that touches views
	 * has to post back to the UI thread itself.
	 */
	private static void sendReqCallback(NetRequestCallback callback,HttpPost httpPost,List<NameValuePair> params){
		// Declared outside the try so the catch blocks can tell whether execute returned. It stays
		// null when execute itself threw.
		HttpResponse httpResponse = null;
		Message.obtain();
		// A per-call client, as in sendReq, released in the finally block.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			httpResponse = httpClient.execute(httpPost);
			if(callback != null){
				// Any HTTP status reaches the callback through this line, so an error page is
				// delivered exactly like a normal result.
				callback.onCallback(EntityUtils.toString(httpResponse.getEntity()));
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if(callback != null){
				try {
					// When no response object exists, falls back to the same fixed JSON body that
					// sendReq uses. If this fallback itself throws, the error is only printed and
					// the callback is not called at all for this request.
					callback.onCallback(httpResponse != null ? EntityUtils.toString(httpResponse.getEntity()) : "{\"str\":\"未知错误\"}");
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			if(callback != null){
				try {
					// Same fallback as the clause above, here for connection and read errors.
					callback.onCallback(httpResponse != null ? EntityUtils.toString(httpResponse.getEntity()) : "{\"str\":\"未知错误\"}");
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// Releases the client's connections whether the callback ran, was skipped or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Generic entry point for endpoints that have no method of their own: the caller supplies both
	 * the endpoint name and the full field list. The list is read later on the new thread, so the
	 * caller must not change it after this call.
	 */
	public static void sendRequest(String interfaceName,final List<NameValuePair> params,final Handler handler){
		// Built on the calling thread, so the URL is fixed before the thread starts. For example,
		// interfaceName "userinfo" posts to interfacePath+"userinfo".
		final String url = interfacePath+interfaceName;
		
		(new Thread(){

			@Override
			public void run() {
				
				// Constructing HttpPost parses the URL. An endpoint name that makes an invalid URI
				// throws here, and the thread ends without sending any Handler message.
				HttpPost httpPost = new HttpPost(url);
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 * Posts username, the passwordMD5 value under the key password, token, and the constant
	 * platform=android to the login endpoint. The outcome reaches handler through sendReq as a
	 * status code and body, or as -1 with the fixed JSON.
	 */
	public static void login(final String username,final String passwordMD5,final String token,final Handler handler){
		(new Thread(){

			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"login");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("password", passwordMD5));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("platform", "android"));
				
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
		
	}
	
	/**
	 * Sends exactly the same four fields as login; only the endpoint name differs.
	 */
	public static void register(final String username,final String passwordMD5,final String token,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"register");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("password", passwordMD5));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("platform", "android"));
				
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * Sends userid and password only. SetNewPassword below posts the same two fields to the same
	 * resetpass endpoint.
	 */
	public static void resetPass(final String userid,final String passwordMD5,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"resetpass");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("password", passwordMD5));
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * String overload of delRecord. The int overload further down posts to the same endpoint with
	 * recordid+"", so both produce the same recordid field.
	 */
	public static void delRecord(final String recordid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"delRecord");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("recordid", recordid));
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * Looks up the user whose id is given. getMyInfo posts to the same userinfo endpoint with the
	 * id taken from AppContext.userInfo instead.
	 */
	public static void getUserInfoById(final String userid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"userinfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
	}

	/**
	 * Sends the current user's id plus field, value, orderby, desc and page. page becomes text
	 * through page+"", so 3 is sent as "3".
	 */
	public static void getCustomerByOptions(final String field,final String value,final String orderby,final String desc,final int page,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"customerByOptions");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// AppContext.userInfo is dereferenced here on the worker thread. It must be
				// non-null when the thread runs, not only when this method is called. The same
				// holds for every method below that reads it.
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("field", field));
				params.add(new BasicNameValuePair("value", value));
				params.add(new BasicNameValuePair("orderby", orderby));
				params.add(new BasicNameValuePair("desc", desc));
				params.add(new BasicNameValuePair("page", page+""));
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * The caller builds the whole form, so the customer field names are decided wherever params is
	 * assembled. The list is encoded on another thread after this method returns.
	 */
	public static void addCustomer(final List<NameValuePair> params,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"addcustomer");
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * Same endpoint and same two fields as resetPass.
	 */
	public static void SetNewPassword(final String userid,final String password,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"resetpass");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("password", password));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * Equivalent to getUserInfoById with the id read from AppContext at the moment the thread
	 * runs.
	 */
	public static void getMyInfo(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"userinfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void getCustomerInfo(final String customerId,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Identifies the customer by customerid alone; no user id is sent.
				HttpPost httpPost = new HttpPost(interfacePath+"getCustomerInfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("customerid", customerId));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * Sends no page field. The overload below adds page for paging through the records.
	 */
	public static void getRecords(final String customerId,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"getRecords");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("customerid", customerId));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * Same form as the overload above plus page as decimal text; for example, page 2 gives page=2.
	 */
	public static void getRecords(final String customerId,final int page,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"getRecords");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("customerid", customerId));
				params.add(new BasicNameValuePair("page", page+""));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void setMarkCustomerNotes(final int customerId,final int status,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Both ints are sent as decimal text along with the current user's id. For
				// example, customerId 15 and status 1 give customerid=15 and status=1.
				HttpPost httpPost = new HttpPost(interfacePath+"setMarkCustomerNotes");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("customerid", customerId+""));
				params.add(new BasicNameValuePair("status", status+""));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void delCustomer(final String customerId,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Deletes by customerid alone.
				HttpPost httpPost = new HttpPost(interfacePath+"delcustomer");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("customerid", customerId));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void getBoughtReportByCusId(final String customerId,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Posts to the customerboughts endpoint, whose name differs from the method name.
				HttpPost httpPost = new HttpPost(interfacePath+"customerboughts");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("customerid", customerId));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * Every field comes from the bean except userid, which is the explicit argument rather than
	 * the id in AppContext. The getter results are posted unchanged.
	 */
	public static void addBought(final String userid,final BoughtBean2 bought,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"addbought");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// customerid is read from the bean, so the bean must already carry the id of the
				// customer it belongs to.
				params.add(new BasicNameValuePair("customerid", bought.getCustomer_id()));
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("who", bought.getWho()));
				params.add(new BasicNameValuePair("age", bought.getAge()));
				params.add(new BasicNameValuePair("company", bought.getCompany()));
				params.add(new BasicNameValuePair("production_name", bought.getProduction_name()));
				params.add(new BasicNameValuePair("bought_type", bought.getBought_type()));
				params.add(new BasicNameValuePair("pc_prices", bought.getPc_prices()));
				params.add(new BasicNameValuePair("prices", bought.getPrices()));
				params.add(new BasicNameValuePair("how_long", bought.getHow_long()));
				params.add(new BasicNameValuePair("bonus", bought.getBonus()));
				// Keys are sent exactly as written, including the capitalised Beneficiary.
				// Renaming any key changes what the server receives.
				params.add(new BasicNameValuePair("Beneficiary", bought.getBeneficiary()));
				params.add(new BasicNameValuePair("des", bought.getDes()));
				
				sendReq(handler, httpPost, params);
				
			}
		}).start();
	}
	
	/**
	 * Mirrors addBought, but identifies the row by boughtid from bought.getId() and sends neither
	 * customerid nor userid.
	 */
	public static void editBought(final BoughtBean2 bought,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"editbought");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("boughtid", bought.getId()));
				params.add(new BasicNameValuePair("who", bought.getWho()));
				params.add(new BasicNameValuePair("age", bought.getAge()));
				params.add(new BasicNameValuePair("company", bought.getCompany()));
				params.add(new BasicNameValuePair("production_name", bought.getProduction_name()));
				params.add(new BasicNameValuePair("bought_type", bought.getBought_type()));
				params.add(new BasicNameValuePair("pc_prices", bought.getPc_prices()));
				params.add(new BasicNameValuePair("prices", bought.getPrices()));
				params.add(new BasicNameValuePair("how_long", bought.getHow_long()));
				params.add(new BasicNameValuePair("bonus", bought.getBonus()));
				params.add(new BasicNameValuePair("Beneficiary", bought.getBeneficiary()));
				params.add(new BasicNameValuePair("des", bought.getDes()));
				
				sendReq(handler, httpPost, params);
				
			}
		}).start();
	}
	
	public static void getBoughtsByWho(final String customerId,final String who,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Sends the customer's id together with the who value, posted to the whoboughts
				// endpoint.
				HttpPost httpPost = new HttpPost(interfacePath+"whoboughts");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("customerid", customerId));
				params.add(new BasicNameValuePair("who", who));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void delBought(final String boughtId,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Deletes by boughtid alone.
				HttpPost httpPost = new HttpPost(interfacePath+"delbought");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("boughtid", boughtId));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void getExistContacts(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Takes only the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"contacts");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * jsonStr is posted unchanged as the single customers field and url-encoded like any other
	 * value. The caller therefore has to serialise the contacts before calling.
	 */
	public static void importContacts(final String jsonStr,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"importContacts");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("customers", jsonStr));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void getRemindOther(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Takes only the current user's id. getRemindBirthday below sends the same form to
				// a different endpoint.
				HttpPost httpPost = new HttpPost(interfacePath+"notifylist");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	public static void getRemindBirthday(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Same single-field form as getRemindOther.
				HttpPost httpPost = new HttpPost(interfacePath+"birthdaylist");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * 获取保险公司列表
	 */
	public static void getCompanys(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// An empty list still produces a POST, just with an empty form body.
				HttpPost httpPost = new HttpPost(interfacePath+"companys");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * 获取保险公司产品列表
	 */
	public static void getPlans(final String companyId,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"plans");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends the current user's id along with companyid.
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("companyid", companyId));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * 获取保险公司产品明细
	 */
	public static void getPlanitems(final String production_id,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"planitems");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The key is production_id, the same key calCost uses below.
				params.add(new BasicNameValuePair("production_id", production_id));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * 计算保险产品价格
	 */
	public static void calCost(final String production_id,final String sex,final String age,final String total_year,final String price,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// All five inputs arrive as Strings and are posted unchanged. This method does no
				// range or format checking on sex, age, total_year or price.
				HttpPost httpPost = new HttpPost(interfacePath+"calCost");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("production_id", production_id));
				params.add(new BasicNameValuePair("sex", sex));
				params.add(new BasicNameValuePair("age", age));
				params.add(new BasicNameValuePair("total_year", total_year));
				params.add(new BasicNameValuePair("price", price));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * 创建计划书
	 */
	public static void createPlan(final String title,final String sex,final String age,final String total_year,final String price,final String username,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Unlike calCost, no production_id is sent. The form carries title, sex, age,
				// total_year, price and username, plus the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"createPlan");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("sex", sex));
				params.add(new BasicNameValuePair("age", age));
				params.add(new BasicNameValuePair("total_year", total_year));
				params.add(new BasicNameValuePair("price", price));
				params.add(new BasicNameValuePair("username", username));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * 计划书列表
	 */
	public static void readPlans(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Takes only the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"readplans");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 * 删除计划书
	 */
	public static void delPlan(final String planid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Deletes by planid alone.
				HttpPost httpPost = new HttpPost(interfacePath+"delPlan");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("planid", planid));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	
	/**
	 * 获取组主页信息
	 */
	public static void getGroupHomeInfo(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Takes only the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"grouphomeinfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *获取团队成员
	 */
	public static void getMemberlist(final String userid,final int isme,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// userid is the value passed in, while myUserid is always the current user from
				// AppContext, so both ids are sent. isme goes out as decimal text, for example 1
				// gives "1".
				HttpPost httpPost = new HttpPost(interfacePath+"memberlist");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("myUserid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("isme", isme+""));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *移除成员
	 */
	public static void removeMember(final String memberid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Sends the member to remove and the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"removeMember");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("memberid", memberid));
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *解散团队
	 */
	public static void dissolveGroup(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// dissolve() further down posts an identical form to the same endpoint.
				HttpPost httpPost = new HttpPost(interfacePath+"dissolve");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *按关键字搜索用户
	 */
	public static void searchUserByKeyWords(final String keyWords,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// keywords is sent even when empty, together with the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"searchUserByKeyWords");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("keywords", keyWords));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *邀请成员
	 */
	public static void inviteMember(final String requserid,final String destuserid,final String type,final String context,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// userid is always the current user, while requserid and destuserid come from the
				// caller. All three are sent even when requserid equals the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"invite");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("requserid", requserid));
				params.add(new BasicNameValuePair("destuserid", destuserid));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("context", context));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	
	/**
	 *邀请列表
	 */
	public static void groupinvtes(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// The endpoint name is spelled groupinvtes and must stay as written to reach the
				// same endpoint.
				HttpPost httpPost = new HttpPost(interfacePath+"groupinvtes");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	
	/**
	 *接受邀请
	 */
	public static void acceptInvite(final String invteid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// acceptInvite and accept(int) both post a single invteid field to the accept
				// endpoint; they differ only in the argument type.
				HttpPost httpPost = new HttpPost(interfacePath+"accept");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("invteid", invteid));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *退出团队
	 */
	public static void quitGroup(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// quit() further down sends the same form to the same endpoint.
				HttpPost httpPost = new HttpPost(interfacePath+"quit");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *退出当前团队并接受邀请
	 */
	public static void quitaccept(final String invteid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// This overload sends userid and invteid. The int overload of quitaccept sends
				// leaderid and words to the same endpoint instead. Java chooses between them by
				// argument types at compile time: quitaccept("7", h) selects this one, and
				// quitaccept(7, "hi", h) selects the other.
				HttpPost httpPost = new HttpPost(interfacePath+"quitaccept");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("invteid", invteid));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *搜索联系人
	 */
	public static void searchLinker(final String usernames,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// usernames is a single String field. Any joining of several names is done by the
				// caller.
				HttpPost httpPost = new HttpPost(interfacePath+"searchlinker");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("usernames", usernames));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *检查版本更新
	 */
	public static void checkversion(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Posts an empty form. Nothing about the installed app is sent, so any comparison
				// of versions has to be made on the response.
				HttpPost httpPost = new HttpPost(interfacePath+"checkversion");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *编辑资料
	 */
	public static void editUser(final List<NameValuePair> params,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// The caller supplies every field. The list is read on the new thread, so it must
				// not be changed after the call.
				HttpPost httpPost = new HttpPost(interfacePath+"edituser");
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *搜索客户
	 */
	public static void searchCustomer(final int page,final String keywords,final String status,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"searchCustomer");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("keywords", keywords));
				// TextUtils.isEmpty is true for both null and "", so in either case status is left
				// out of the form rather than sent empty. keywords, by contrast, is always added.
				if(!TextUtils.isEmpty(status)){
					params.add(new BasicNameValuePair("status", status));
				}
				params.add(new BasicNameValuePair("page", page+""));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	
	/**
	 *编辑客户
	 */
	public static void editCustomer(final List<NameValuePair> params,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// The caller builds the form, as with editUser and addCustomer.
				HttpPost httpPost = new HttpPost(interfacePath+"editcustomer");
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	
	/**
	 *添加笔记
	 */
	public static void addNotes(final int data_type,final String picture_url,final String picture_size,final String audio_url,final String audio_length,final String textual,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"addNotes");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("data_type", data_type+""));
				// data_type selects the optional fields: 1 sends picture_url and textual, 2 sends
				// picture_url and picture_size, 3 sends textual only, and 4 sends audio_url and
				// audio_length. Any other value sends just userid and data_type. Arguments a case
				// does not use are ignored.
				switch (data_type) {
				case 1:
					params.add(new BasicNameValuePair("picture_url", picture_url));
					params.add(new BasicNameValuePair("textual", textual));
					break;
				case 2:
					params.add(new BasicNameValuePair("picture_url", picture_url));
					params.add(new BasicNameValuePair("picture_size", picture_size));
					break;
				case 3:
					params.add(new BasicNameValuePair("textual", textual));
					break;
				case 4:
					params.add(new BasicNameValuePair("audio_url", audio_url));
					params.add(new BasicNameValuePair("audio_length", audio_length));
					break;
				default:
					break;
				}
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *编辑图文笔记
	 */
	public static void editPicTextNotes(final int notesid,final String picture_url,final String textual,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"editNotes");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// data_type is fixed to 1, and the form sends picture_url and textual, the same
				// pair addNotes sends for type 1, keyed by notesid instead of userid.
				params.add(new BasicNameValuePair("notesid", notesid+""));
				params.add(new BasicNameValuePair("data_type", "1"));
				params.add(new BasicNameValuePair("picture_url", picture_url));
				params.add(new BasicNameValuePair("textual", textual));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	
	/**
	 *删除笔记
	 */
	public static void delNotes(final int id,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"delNotes");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				// String.valueOf(id) gives the same text as id+"", so 42 becomes "42".
				params.add(new BasicNameValuePair("id", String.valueOf(id)));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *笔记归档到客户
	 */
	public static void archiveNotesToCustomer(final String customerId,final String notes,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// The endpoint is clientchangeNotesToCustomer, which differs from the method name.
				// notes is posted as one String field exactly as the caller passes it.
				HttpPost httpPost = new HttpPost(interfacePath+"clientchangeNotesToCustomer");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("notes", notes));
				params.add(new BasicNameValuePair("customerid", customerId));
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *获取笔记列表
	 */
	public static void getNoets(final int page,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// The endpoint is spelled getNoets, like the method name. page is the only paging
				// input.
				HttpPost httpPost = new HttpPost(interfacePath+"getNoets");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("page", page+""));
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *客户添加档案
	 */
	public static void addRecord(final String customerid,final int data_type,final String picture_url,final String picture_size,final String audio_url,final String audio_length,final String textual,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"addRecord");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("customerid", customerid));
				params.add(new BasicNameValuePair("data_type", data_type+""));
				// Uses the same data_type cases as addNotes, but with different keys: picture_url
				// is sent as photos and textual as notes, while picture_size, audio_url and
				// audio_length keep their names. For example, data_type 3 with textual "call back"
				// gives userid, customerid, data_type=3 and notes=call back.
				switch (data_type) {
				case 1:
					params.add(new BasicNameValuePair("photos", picture_url));
					params.add(new BasicNameValuePair("notes", textual));
					break;
				case 2:
					params.add(new BasicNameValuePair("photos", picture_url));
					params.add(new BasicNameValuePair("picture_size", picture_size));
					break;
				case 3:
					params.add(new BasicNameValuePair("notes", textual));
					break;
				case 4:
					params.add(new BasicNameValuePair("audio_url", audio_url));
					params.add(new BasicNameValuePair("audio_length", audio_length));
					break;
				default:
					break;
				}
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *编辑客户档案
	 */
	public static void editRecord(final String recordid,final String customerid,final int data_type,final String picture_url,final String picture_size,final String audio_url,final String audio_length,final String textual,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"editRecord");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// Identifies the record by recordid and repeats customerid; unlike addRecord, no
				// userid is sent. The switch below mirrors the one in addRecord, so an edit sends
				// the same keys as the add did.
				params.add(new BasicNameValuePair("recordid", recordid));
				params.add(new BasicNameValuePair("customerid", customerid));
				params.add(new BasicNameValuePair("data_type", data_type+""));
				switch (data_type) {
				case 1:
					params.add(new BasicNameValuePair("photos", picture_url));
					params.add(new BasicNameValuePair("notes", textual));
					break;
				case 2:
					params.add(new BasicNameValuePair("photos", picture_url));
					params.add(new BasicNameValuePair("picture_size", picture_size));
					break;
				case 3:
					params.add(new BasicNameValuePair("notes", textual));
					break;
				case 4:
					params.add(new BasicNameValuePair("audio_url", audio_url));
					params.add(new BasicNameValuePair("audio_length", audio_length));
					break;
				default:
					break;
				}
				
				sendReq(handler, httpPost, params);
			}
		}).start();
	}
	
	/**
	 *删除档案
	 */
	public static void delRecord(final int recordid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"delRecord");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// recordid+"" turns 9 into "9", giving the same form as the String overload of
				// delRecord.
				params.add(new BasicNameValuePair("recordid", recordid+""));
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
	}
	
	
	/**
	 *获取客户最后一条状态
	 */
	public static void getCustomerLastStatus(final int page,final String keywords,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"getCustomerLastStatus");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("page", page+""));
				// keywords is omitted when it is null or empty, while page is always sent.
				if(!TextUtils.isEmpty(keywords)){
					params.add(new BasicNameValuePair("keywords", keywords));
				}
				
				sendReq(handler, httpPost, params);
				
			}
			
		}).start();
	}
	
	
	/**
	 *检查团队邀请码
	 */
	public static void checkTeamInivCode(final String code,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Sends the code with the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"checkTeamInivCode");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("code", code));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *发送申请加团队申请
	 */
	public static void sendAddTeamIniv(final String leaderid,final String words,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Sends leaderid and words with the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"sendAddTeamIniv");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("leaderid", leaderid));
				params.add(new BasicNameValuePair("words", words));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *创建团队
	 */
	public static void createTeam(final String realname,final String email,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// dissolveAndCreateTeam below sends the same three fields to a different endpoint.
				HttpPost httpPost = new HttpPost(interfacePath+"createTeam");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("realname", realname));
				params.add(new BasicNameValuePair("email", email));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *获取团队动态列表
	 */
	public static void getTeamDynamicList(final int page,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// page goes out as decimal text with the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"getTeamDynamicList");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("page", page+""));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *设置动态评论
	 */
	public static void setComment(final int dynamicid,final int receiveid,final String words,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// dynamicid and receiveid are ints sent as decimal text, alongside words and the
				// current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"setComment");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("dynamicid", dynamicid+""));
				params.add(new BasicNameValuePair("receiveid", receiveid+""));
				params.add(new BasicNameValuePair("words", words));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *添加团队动态
	 */
	public static void addTeamDynamic(final int data_type,final String picture_url,final String picture_size,final String audio_url,final String audio_length,final String textual,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"addTeamDynamic");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("data_type", data_type+""));
				// Same field mapping as addNotes, with picture_url, textual, picture_size,
				// audio_url and audio_length keeping their names. Only the endpoint differs.
				switch (data_type) {
				case 1:
					params.add(new BasicNameValuePair("picture_url", picture_url));
					params.add(new BasicNameValuePair("textual", textual));
					break;
				case 2:
					params.add(new BasicNameValuePair("picture_url", picture_url));
					params.add(new BasicNameValuePair("picture_size", picture_size));
					break;
				case 3:
					params.add(new BasicNameValuePair("textual", textual));
					break;
				case 4:
					params.add(new BasicNameValuePair("audio_url", audio_url));
					params.add(new BasicNameValuePair("audio_length", audio_length));
					break;
				default:
					break;
				}
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *点赞
	 */
	public static void setCommentLike(final int dynamicid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// setCommentLike and delCommentLike post identical forms to different endpoints.
				// Each call runs on its own thread, so a like quickly followed by an unlike can
				// reach the server in either order.
				HttpPost httpPost = new HttpPost(interfacePath+"setCommentLike");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("dynamicid", dynamicid+""));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *取消点赞
	 */
	public static void delCommentLike(final int dynamicid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Same two fields as setCommentLike.
				HttpPost httpPost = new HttpPost(interfacePath+"delCommentLike");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("dynamicid", dynamicid+""));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *获取团队动态详情
	 */
	public static void getTeamDynamicDetailInfo(final int dynamicid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Sends dynamicid as decimal text with the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"getTeamDynamicDetailInfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("dynamicid", dynamicid+""));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *获取口令
	 */
	public static void getSecretCode(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Takes only the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"getSecretCode");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *获取关联的所有用户信息
	 */
	public static void getUserRelationAllUserInfo(final int page,final int isme,final String keywords,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// keywords is always added here, unlike searchCustomer and getCustomerLastStatus,
				// which leave out an empty value.
				HttpPost httpPost = new HttpPost(interfacePath+"getUserRelationAllUserInfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("page", page+""));
				params.add(new BasicNameValuePair("isme", isme+""));
				params.add(new BasicNameValuePair("keywords", keywords));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *退出团队
	 */
	public static void quit(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Same form and endpoint as quitGroup.
				HttpPost httpPost = new HttpPost(interfacePath+"quit");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *解散团队
	 */
	public static void dissolve(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Same form and endpoint as dissolveGroup.
				HttpPost httpPost = new HttpPost(interfacePath+"dissolve");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *解散团队并创建新团队
	 */
	public static void dissolveAndCreateTeam(final String realname,final String email,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Same fields as createTeam, posted to one endpoint, so dissolving and creating
				// happen in a single request.
				HttpPost httpPost = new HttpPost(interfacePath+"dissolveAndCreateTeam");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("realname", realname));
				params.add(new BasicNameValuePair("email", email));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *退出并申请加入团队
	 */
	public static void quitaccept(final int leaderid,final String words,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// int overload of quitaccept: it sends leaderid and words instead of invteid, to
				// the same quitaccept endpoint.
				HttpPost httpPost = new HttpPost(interfacePath+"quitaccept");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("leaderid", leaderid+""));
				params.add(new BasicNameValuePair("words", words));
				
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *接受邀请
	 */
	public static void accept(final int invteid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Same single invteid field as acceptInvite, converted from an int.
				HttpPost httpPost = new HttpPost(interfacePath+"accept");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("invteid", invteid+""));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *获取邀请列表
	 */
	public static void getInviList(final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Takes only the current user's id.
				HttpPost httpPost = new HttpPost(interfacePath+"getInviList");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *设置团队动态开关
	 */
	public static void setUserConfig(final String tagdynamic,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// tagdynamic is posted as the String the caller passes.
				HttpPost httpPost = new HttpPost(interfacePath+"setUserConfig");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("tagdynamic", tagdynamic));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *删除邀请
	 */
	public static void delInvi(final int invteid,final Handler handler){
		(new Thread(){
			@Override
			public void run() {
				// Deletes by invteid alone, converted from an int.
				HttpPost httpPost = new HttpPost(interfacePath+"delInvi");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("invteid", invteid+""));
				sendReq(handler, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *更新访问时间
	 */
	public static void setViewRequestTime(){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"setViewRequestTime");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				// A null handler makes sendReq skip every sendMessage. The reply and any failure
				// are discarded, apart from a printed stack trace.
				sendReq(null, httpPost, params);
			}
			
		}).start();
	}
	
	/**
	 *回复已读
	 */
	public static void updateDynamicCommentRead(final String commentid){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"updateDynamicCommentRead");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("commentid", commentid));
				// Also sends a null handler, so nothing reports back to the caller.
				sendReq(null, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *删除动态
	 */
	public static void delTeamDynamic(final String dynamicId,final NetRequestCallback callback){
		(new Thread(){
			@Override
			public void run() {
				// Goes through sendReqCallback, so the callback runs on this worker thread and
				// receives only the body, or the fixed error JSON when no response arrived.
				HttpPost httpPost = new HttpPost(interfacePath+"delTeamDynamic");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("id", dynamicId));
				sendReqCallback(callback, httpPost, params);
			}
			
		}).start();
	}
	
	
	/**
	 *发送邮箱验证邮件
	 */
	public static void sendEmailVerifyMail(final String email,final NetRequestCallback callback){
		(new Thread(){
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"sendEmailVerifyMail");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				params.add(new BasicNameValuePair("email", email));
				// Sends the email with the current user's id; the result arrives through the
				// callback on this thread.
				sendReqCallback(callback, httpPost, params);
			}
			
		}).start();
	}

	/**
	 * 删除交互
	 */
	public static void delInteractive(final int commentid,final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"delInteractive");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				// commentid is an int sent as decimal text.
				params.add(new BasicNameValuePair("commentid", commentid+""));
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * 验证用户
	 */
	public static void verifyuser(final String username,final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"verifyuser");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends only username; no current-user id is read from AppContext.
				params.add(new BasicNameValuePair("username", username));
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}

	/**
	 * 设置推送通知
	 */
	public static void setUserSignToMessageConfig(final int sign,final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"setUserSignToMessageConfig");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				// sign is an int sent as decimal text, for example 0 gives sign=0.
				params.add(new BasicNameValuePair("sign", sign+""));
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * 取关客户
	 */
	public static void removeCustomerPB(final String customerid,final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"removeCustomerPB");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// No user id is sent; the customer is identified by customerid alone.
				params.add(new BasicNameValuePair("customerid", customerid));
				
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * 是否同意添加到团队
	 */
	public static void setLeaderIsAddAuto(final int ischeck,final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"setLeaderIsAddAuto");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				 params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				 // ischeck is an int sent as decimal text along with the current user's id.
				 params.add(new BasicNameValuePair("ischeck", ischeck+""));
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}
	
	
	/**
	 * 获取用户团队列表和相关信息
	 */
	public static void getUserLeaderListInfo(final int page,final int isme,final String keywords,final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"getUserLeaderListInfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				 // Same four fields as getUserRelationAllUserInfo, but the result is delivered
				 // through a callback; keywords is always sent.
				 params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				 params.add(new BasicNameValuePair("page", page+""));
				 params.add(new BasicNameValuePair("isme", isme+""));
				 params.add(new BasicNameValuePair("keywords", keywords));
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}
	
	
	/**
	 * 获取关注人列表与用户关注数量
	 */
	public static void getCRSListAndCount(final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"getCRSListAndCount");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				 // Takes only the current user's id.
				 params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}
	
	
	/**
	 * 同步数据
	 */
	public static void syncData(final String datatype,final NetRequestCallback callback){
		(new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(interfacePath+"syncData");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				 params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
				 // datatype is omitted when it is null or empty, and the form then carries only
				 // userid.
				 if(!TextUtils.isEmpty(datatype)){
					 params.add(new BasicNameValuePair("datatype", datatype));
				 }
				sendReqCallback(callback, httpPost, params);
				
			}
			
		}).start();
	}
	
	/**
	 * Receives the raw response body, or the fixed error JSON when no response arrived. It is
	 * called on the request thread and is never given the HTTP status.
	 */
	public interface NetRequestCallback{
		void onCallback(String result);
	}
}
