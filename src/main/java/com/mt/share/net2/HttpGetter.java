package com.mt.share.net2;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Provides a method to send a GET request using http.
 */
public final class HttpGetter {
    
    public static String httpGet(String baseUrl,String params){
    	if(params!=null&&!params.equals("")){
    		baseUrl=baseUrl+"?"+params;
    	}
    	try {
    		// This instance is thrown away. It only surfaces TLS setup failures before the request
    		// is made.
    		new DefaultTrustSocketFactory(null);
    	} catch (Exception e) {
    		throw sneakyThrow(e);
    	}
    	HttpClient myClient= DefaultTrustSocketFactory.createHttpClient();  	
    	System.out.println("url"+baseUrl); 

    	// url with the query string added
    	HttpGet getRequest = new HttpGet(baseUrl);
    	int statusCode = 0;
    	try
    	{
    		HttpResponse getResponse = myClient.execute(getRequest);
    		System.out.println("getReasonPhrase "+getResponse.getStatusLine().getReasonPhrase());
    		statusCode = getResponse.getStatusLine().getStatusCode();
    		System.out.println("statusCode is"+statusCode);
    		if (statusCode == HttpStatus.SC_OK)
    		{
    			return EntityUtils.toString(getResponse.getEntity());
    		}
    		

    	} catch (Exception e) {
    		// The exception is wrapped in a plain Exception and rethrown unchecked, so callers get
    		// it without a throws clause.
    		throw sneakyThrow(new Exception(e));
    	}
    	
    	// A non-200 response is reported as an exception carrying its status code, rethrown
    	// unchecked like the other request failures.
    	throw sneakyThrow(new Exception("HTTP status " + statusCode));
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the checked throwable escapes without being
        // declared. The return type only lets callers write "throw".
        throw (T) thrown;
    }

}
