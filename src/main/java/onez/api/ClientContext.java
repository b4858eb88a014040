/*
 * Holds one process-wide context, created lazily, that stores named business data in a map and
 * reads string settings from a Properties object that must be set first.
 */
package onez.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ClientContext {
	private Map<String,Object> businessData = new HashMap<String,Object>();
	private static ClientContext context ;
	private Properties configProperties;
	public void setConfigProperties(Properties pro) {
		configProperties = pro;
	}
	/**
	 * Synchronized so concurrent first calls cannot create two instances; every later call returns
	 * the same object.
	 */
	public  static synchronized ClientContext createClientContext() {
		if(context == null) {
			context = new ClientContext();
		}
		return context;
	} 
	public Object getBusinessData(String name) {
		return businessData.get(name);
	}
	public void addBusinessData(String name,Object data){
		businessData.put(name, data);
	}
	/**
	 * Call setConfigProperties first, because configProperties is null until then.
	 */
	public String getSystemProperty(String name) { 
		return configProperties.getProperty(name);
	}
}
