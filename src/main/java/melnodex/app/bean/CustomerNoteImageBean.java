/*
 * Holds one image attached to a customer note, plus static helpers. One sets a single field by
 * reflection, one copies a bean, and a Handler turns a JSON reply into a list of these beans and
 * passes it to a static callback when one is set.
 */
package melnodex.app.bean;

import android.os.Handler;
import android.os.Message;

import melnodex.app.utils.JsonHelper;

import java.lang.reflect.Method;
import java.util.List;

public class CustomerNoteImageBean {

	private String save;
	private String update_time;
	private String image;
	public String id;
	
	private String customer_notes_id;
	
	private static final int GET_DATA_COMPELETE = 3;
	
	
	public String getSave() {
		return save;
	}
	public void setSave(String save) {
		this.save = save;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getCustomer_notes_id() {
		return customer_notes_id;
	}
	public void setCustomer_notes_id(String customer_notes_id) {
		this.customer_notes_id = customer_notes_id;
	}
	
	@Override
	public String toString() {
		return "CustomerNoteImageBean [save=" + save + ", update_time="
				+ update_time + ", image=" + image + ", customer_notes_id="
				+ customer_notes_id + "]";
	}
	
	//set一个属性值
	public static void saveValue(CustomerNoteImageBean info,String fieldName,String value){
		Class clazz = info.getClass();
		
		String firstLetter = fieldName.substring(0, 1).toUpperCase();
		String set = "set"+firstLetter+fieldName.substring(1);
		
		try {
			Method m = clazz.getDeclaredMethod(set, new Class[]{String.class});
			m.invoke(info, new Object[]{value});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	//静态处理类
	private static Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Expects msg.obj to hold the JSON reply string; the "customer_notes_image" entry
			// inside it becomes the list passed on.
			case GET_DATA_COMPELETE:
				String listStr = JsonHelper.getJsonStrByName((String) msg.obj, "customer_notes_image");
				List<CustomerNoteImageBean> temp = JsonHelper.jsonToList(listStr,CustomerNoteImageBean.class);
				
				if(callBack != null)
					callBack.OnResult(temp);
				break;
			}
		}
	};
	public interface IGetNotesImageComplete{
		public void OnResult(List<CustomerNoteImageBean> notes);
	}
	
	private static IGetNotesImageComplete callBack = null;
	
	
	//方法:复制出一个新的CustomerNoteImageBean
	public static CustomerNoteImageBean copyImageClass(CustomerNoteImageBean img){
		
		// Copies the four private fields only; the public id stays null on the copy.
		CustomerNoteImageBean b = new CustomerNoteImageBean();
		b.setCustomer_notes_id(img.getCustomer_notes_id());
		b.setImage(img.getImage());
		b.setSave(img.getSave());
		b.setUpdate_time(img.getUpdate_time());
		
		return b;
	}
	
}
