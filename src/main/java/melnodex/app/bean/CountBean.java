/*
 * Public-field holder for a status code and a count string.
 */
package melnodex.app.bean;

//用于获取日历首页三个数量的bean
public class CountBean {
	public int statuscode;
	public String count; //根据count的数量来适配日历本上面三个的值 
}
