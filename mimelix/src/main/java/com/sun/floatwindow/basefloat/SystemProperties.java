/*
 * Reads Android system properties by calling the static get(String) method of
 * android.os.SystemProperties through reflection. The Method is looked up once when the class
 * loads and is kept in a static field. If the lookup fails, the field stays null and both public
 * getters return their fallback instead of throwing.
 */
package com.sun.floatwindow.basefloat;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProperties {

	private static final Method getStringProperty;

    static{
    	Method getMethod = null;
    	// If the class or its method cannot be found, getStringProperty is left null.
    	Class c = getClass("android.os.SystemProperties");
    	if (c != null) {
    		try {
    			getMethod = getMethod(c);
    		} catch (Exception e) {
    			getMethod = null;
    		}
		}
    	getStringProperty = getMethod;
    }
    
    private static Class<?> getClass(String classType) {
    	Class c = null;
    	try {//第一种方法  
    		c = Class.forName(classType);
    		if (c == null) {
    			throw new ClassNotFoundException();
    		}
    	} catch (ClassNotFoundException e) {//第二种方法  
    		// If Class.forName fails, the system class loader is tried before giving up with null.
    		try {  
    			c = ClassLoader.getSystemClassLoader().loadClass(classType);  
    		} catch (ClassNotFoundException e1) {
    			c = null;
    		}
    	}  
    	return c;
    }
    
	private static Method getMethod(Class<?> clz) {
    	Method m = null;
    	if (clz != null) {
    		try {
    			m = clz.getMethod("get", new Class[] { String.class });
    		} catch (Exception e) {
    			m = null;
    		}
    	}
    	return m;
    }
    
    /**
     * Returns the trimmed value; it is "" when reflection is unavailable, the property is null, or
     * the call throws.
     */
    public static String get(String key) {
    	String value = "";
        try {
        	if (getStringProperty != null) {
        		// The receiver is null because the reflected get is static.
        		Object name = getStringProperty.invoke(null, new Object[] { key });
        		value = name == null ? "" : trimToEmpty(name.toString());
			}
        } catch (Exception localException) {
        }
        return value;
    }
    
    public static String get(String key, String def) {
        if (getStringProperty != null) {
        	try {
        		// Whitespace-only or empty values become null, so def is used; e.g. "  x " returns
        		// "x" and "   " returns def.
        		String name = defaultString(trimToNull((String)getStringProperty.invoke(null, new Object[] { key })), def);
            	if (name != null) {
            		return name;
            	}
            } catch (Exception e) {
            }
		}
        return def;
    }
    
    
    private static String defaultString(String str, String defaultStr) {
    	return str != null ? str : defaultStr;
    }
    
    private static String trimToNull(String str) {
        String ts = trim(str);
        return TextUtils.isEmpty(ts) ? null : ts;
    }

    private static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    private static String trim(String str) {
        return str == null ? null : str.trim();
    }

}
