/*
 * A string-to-string Hashtable with helpers that read values as ints and store ints as their
 * decimal text, so numeric header fields need no manual conversion.
 */
package velsato.framework.webservices.communication;

import java.util.Hashtable;
import java.util.Map;

/**
 * Extension for Interface Map to use with strings and integers easily
 *
 */
public class ExtendedMap<T1, T2> extends Hashtable<String, String> implements Map<String,String> {

	private static final long serialVersionUID = 1L;

	
	public final String getString(String index){
		return get(index);
	}
	
	/**
	 * Returns 0 when the key is missing or its value is not a decimal int, because parseInt throws
	 * NumberFormatException for both null and bad text; "abc" and "12.5" both give 0.
	 */
	public final int getInt(String index){
		int value=0;
		try{
			value=Integer.parseInt(get(index));
		}catch (NumberFormatException e) {
			
		}
		return value;
	}
	
	public final void put(String index, int value){
		put(index, String.valueOf(value));
	}
}
