/*
 * Holds a shared completion message code and a generic list-result callback.
 */
package melnodex.app.bean;

import java.util.List;

public abstract class BaseBean{
	protected final static int GET_DATA_COMPELETE = 3;
	
	public interface IGetDataComplete<T>{
		public void OnResult(List<T> ts);
	}
}
