/*
 * Runs the share code's pure helpers on fixed inputs: byte-length counting of post text, pulling
 * tokens and ids out of sign-in redirect addresses and query strings, and OAuth 1.0 HMAC-SHA1
 * signing with its percent encoding. No call here touches the network, so each assertion is a
 * plain input-to-output check.
 */
package com.renvozo.kankan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mt.share.Parameter;
import com.mt.share.net.QueryUtils;
import com.mt.share.net2.OAuthSigner;
import com.mt.share.net2.QueryParser;
import com.renvozo.kankan.mtxx.SharePicToTencentActivity;
import com.renvozo.kankan.tools.StringUtils;
import com.renvozo.kankan.web.WebUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules beneath the share sites that need no server: text lengths, sign-in answers, signatures. */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    @Test
    public void textLengthsCountAWideCharacterAsTwo() {
        // Sina's and Tencent's counters halve these, so 140 Chinese characters fill the 140
        assertEquals(6, StringUtils.getByteLength("ab中文"));
        // Full-width punctuation counts as wide as well: two wide marks and one ASCII letter give
        // 2 + 1 + 2 = 5.
        assertEquals(5, StringUtils.getByteLength("＃a，"));
        assertEquals(0, StringUtils.getByteLength(null));
        // The picture-share screen keeps its own counter, and it must agree with StringUtils,
        // including 0 for null.
        assertEquals(6, SharePicToTencentActivity.byteLength("ab中文"));
        assertEquals(0, SharePicToTencentActivity.byteLength(null));
    }

    @Test
    public void signInRedirectsGiveTheTokenTheUserAndTheVerifier() {
        String sina = "http://callback.example/#access_token=2.00Tok&remind_in=157679999&expires_in=157679999&uid=1404376560";
        // Token and uid are read from the fragment after the #. The token stops before the next &,
        // and the uid, the last field, runs to the end.
        assertEquals("2.00Tok", WebUtils.extractAccessToken(sina));
        assertEquals("1404376560", WebUtils.extractUid(sina));
        // An error redirect carries no access_token, and the result is null.
        assertNull(WebUtils.extractAccessToken("http://callback.example/?error_code=21330"));

        assertEquals("QzTok", QueryUtils.parseAccessToken("http://callback.example/android#access_token=QzTok"));
        // The token ends at the next & when more fields follow, and runs to the end when it is the
        // last field.
        assertEquals("QzTok", QueryUtils.parseAccessToken("http://callback.example/android#access_token=QzTok&expires_in=7776000"));
        assertNull(QueryUtils.parseAccessToken("http://callback.example/android#error=access_denied"));
        assertNull(QueryUtils.parseAccessToken(null));

        QueryParser page = new QueryParser("https://open.t.qq.com/cgi-bin/authorize?oauth_token=ReqTok&v=731096&x=");
        // QueryParser reads a full URL from after its ?, and also a bare form-encoded answer as in
        // the next lines.
        assertEquals("731096", page.getParam("v"));
        QueryParser answer = new QueryParser("oauth_token=AccTok&oauth_token_secret=AccSecret&name=someone");
        assertEquals("AccTok", answer.getParam("oauth_token"));
        assertEquals("AccSecret", answer.getParam("oauth_token_secret"));
        // A name that is absent gives null.
        assertNull(answer.getParam("v"));
    }

    @Test
    public void oauthSignatureIsTheSpecsHmacSha1LeavingOutThePicture() throws Exception {
        // the example request of the OAuth 1.0 specification, appendix A.5
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("file", "vacation.jpg"));
        params.add(new Parameter("size", "original"));
        params.add(new Parameter("oauth_consumer_key", "dpf43f3p2l4k3l03"));
        params.add(new Parameter("oauth_token", "nnpp935s01sl7vtp"));
        params.add(new Parameter("oauth_signature_method", "HMAC-SHA1"));
        params.add(new Parameter("oauth_timestamp", "1191242096"));
        params.add(new Parameter("oauth_nonce", "kllo9940pd9333jh"));
        params.add(new Parameter("oauth_version", "1.0"));
        String url = "http://photos.example.net/photos";

        // computeSignature takes the method, the URL, the parameters, the consumer secret and the
        // token secret, and returns the Base64 HMAC-SHA1 signature expected for these inputs.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=",
                OAuthSigner.computeSignature("GET", url, params, "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));
        // the picture of a multipart upload is not signed
        params.add(new Parameter("pic", "/sdcard/a.jpg"));
        // Adding pic leaves the signature unchanged, so that parameter is kept out of the signed
        // string.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=",
                OAuthSigner.computeSignature("GET", url, params, "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));
        // UTF-8 bytes are percent-encoded; a space becomes %20, not +, * is encoded and ~ is left
        // as it is.
        assertEquals("%E4%B8%AD%20a%2A~", OAuthSigner.percentEncode("中 a*~"));
    }
}
