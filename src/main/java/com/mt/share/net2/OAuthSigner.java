/*
 * Builds OAuth 1.0 HMAC-SHA1 signed query strings. buildSignedQuery collects the protocol
 * parameters, with a timestamp taken from a remote server's Date header and a random nonce, then
 * passes the list to computeSignature. That method sorts the list in place, builds the signature
 * base string and signs it with the consumer and token secrets. The signature is appended last, so
 * the returned query lists the other parameters in sorted order followed by oauth_signature.
 * percentEncode is the shared encoder for the base string and for query values.
 */
package com.mt.share.net2;

import com.mt.share.Parameter;
import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public final class OAuthSigner {
    public static String currentTimestamp() {
        long ts;
        try {
            URL url = new URL("http://open.baidu.com/static/time/beijingtime.html");
            URLConnection uc = url.openConnection();
            uc.connect();
            // getDate reads the response's Date header in milliseconds, and the division below
            // turns it into seconds, so the timestamp follows the server clock rather than the
            // device clock.
            ts = uc.getDate();
            System.out.println("time is " + ts);
            ts = ts / 1000;
        } catch (IOException e) {
            // Any connection failure falls back to the local clock, also in seconds.
            ts = System.currentTimeMillis() / 1000;
            e.printStackTrace();
        }
        return String.valueOf(ts);
    }

    public static String percentEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, so spaces become '+', '*' stays literal and '~'
            // becomes %7E; the replacements convert these to OAuth style, e.g. "a b*~" becomes
            // "a%20b%2A~".
            return URLEncoder.encode(s, "UTF-8")
            // OAuth encodes some characters differently:
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~").replace("#", "%23");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String buildSignedQuery(String url,String method,String callback,String tokenSecret,String token,String verifier,boolean formatJson) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException{
		List<Parameter> params=new ArrayList<Parameter>();
		String timestamp = OAuthSigner.currentTimestamp();
		String randomNonce = OAuthSigner.generateNonce();
        params.add(new Parameter("oauth_consumer_key", "YOUR_CONSUMER_KEY"));
        params.add(new Parameter("oauth_signature_method", "HMAC-SHA1"));
        params.add(new Parameter("oauth_timestamp", timestamp));
        params.add(new Parameter("oauth_nonce",randomNonce));
        params.add(new Parameter("oauth_version", "1.0"));

        // The callback is encoded here and again in computeSignature, so it appears double-encoded
        // in the base string and single-encoded in the query.
        if(!StringUtils.isEmpty(callback))
        	params.add(new Parameter("oauth_callback", OAuthSigner.percentEncode(callback)));
    	
    	// Verifier and token go into the query without encoding.
    	if(!StringUtils.isEmpty(verifier))
    		params.add(new Parameter("oauth_verifier", verifier));
    	if(!StringUtils.isEmpty(token))
    		params.add(new Parameter("oauth_token", token));
    	
    	if(formatJson){
    		params.add(new Parameter("format","json"));
    	}
    	// computeSignature sorts params in place, so the loop below emits them in sorted order.
    	String signature=OAuthSigner.computeSignature(method, url, params, "YOUR_CONSUMER_SECRET", tokenSecret);
    	System.out.println("signature is"+signature); 
    	params.add(new Parameter("oauth_signature",OAuthSigner.percentEncode(signature)));
    	StringBuilder query=new StringBuilder();
    	for(Parameter param:params){
    		query.append(param.getName());
    		query.append("=");
    		query.append(param.getValue());
    		query.append("&");
    	}
    	// Drops the trailing '&'; the list holds at least six entries by now, so the builder is
    	// never empty.
    	query.deleteCharAt(query.length()-1); 

    	String content="params="+query.toString();
		DebugLog.trace();
    	
    	return query.toString();
    	
	}
    
    /**
     * Computes the Base64-encoded HMAC-SHA1 OAuth signature of the request.
     * The signing key is the encoded consumer secret and the encoded token secret joined by "&".
     */
    public static String computeSignature(String method,String baseUrl, List params,
                                          String consumerSecret, String tokenSecret)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        StringBuilder base = new StringBuilder();
        base.append(method.toUpperCase() + "&");
        // Only the scheme and host are lowercased; the path keeps its case, as the server expects.
        int pathStart = baseUrl.indexOf('/', baseUrl.indexOf("://") + 3);
        String normalizedUrl = pathStart < 0 ? baseUrl.toLowerCase()
                : baseUrl.substring(0, pathStart).toLowerCase() + baseUrl.substring(pathStart);
        String encodedUrl=OAuthSigner.percentEncode(normalizedUrl);
        base.append(encodedUrl+ "&");
        // parameters must be sorted before the signature base is built
        Collections.sort(params);
        
        for (Object param : params){
        	Parameter p=(Parameter)param;
  
            String key = OAuthSigner.percentEncode(p.getName());
            // Parameters named pic are left out of the signature base.
            if(key.equalsIgnoreCase("pic"))
            	continue;
            String value = OAuthSigner.percentEncode(p.getValue());
            base.append(key);
            base.append("%3D");
            base.append(value);
            base.append("%26");
        }
        // Removes the final "%26" left by the loop; this needs at least one signed parameter,
        // which buildSignedQuery always supplies.
        base.delete(base.length()-3, base.length());
        String signatureBase = base.toString();
        System.out.println("signatureBase is "+signatureBase);
        String key ;
        // With no token secret the key still ends in "&", e.g. consumer secret "cs" gives the key
        // "cs&".
        if(tokenSecret==null||tokenSecret.equals(""))
        	key= OAuthSigner.percentEncode(consumerSecret)+"&";
        else
        	key = OAuthSigner.percentEncode(consumerSecret)+"&"+OAuthSigner.percentEncode(tokenSecret);
        
        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKey secret = new SecretKeySpec(key.getBytes("US-ASCII"), "HmacSHA1");
        mac.init(secret);
        byte[] digest = mac.doFinal(signatureBase.getBytes("US-ASCII"));
        // The Base64 text is returned unencoded; buildSignedQuery percent-encodes it before adding
        // it to the query.
        String result = new String(Base64.encodeBase64(digest), "US-ASCII");
        return result;
    }

    public static String generateNonce() {
        // nextInt(9876599) yields 0 to 9876598, so the nonce ranges from 123400 to 9999998, six or
        // seven digits.
        return String.valueOf((new Random()).nextInt(9876599) + 123400);
    }
}
