/*
 * Holds the common response header fields parsed from a JSON reply.
 */
package melnodex.app.bean;

import melnodex.app.utils.JsonHelper;

public class ServerResBean {
	public int retcode;
	public String appver;
	public String systime;
	public String usertoken;
	public String verifycode;

	/**
	 * Maps only the "commresponse" part of the reply, not the whole string.
	 */
	public static ServerResBean getObj(String json) {
		String commresponse = JsonHelper.getJsonStrByName(json, "commresponse");

		ServerResBean obj = JsonHelper.jsonToObj(commresponse,
				ServerResBean.class);

		return obj;

	}

}
