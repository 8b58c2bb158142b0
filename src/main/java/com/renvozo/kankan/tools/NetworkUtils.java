/*
 * Reports the state of the active network as an int code, fetches the device's public IP over
 * HTTP, and shows a dialog whose settings button opens the system screen that matches a code.
 * getNetworkType returns 1 for usable, -1 for not connected, -3 for no active network, -4 on an
 * exception, and -5 when the extra info contains "wap". showNetworkErrorDialog takes these codes
 * and passes them to NetworkSettingsClickListener, which sends -5 to the APN settings.
 */
package com.renvozo.kankan.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.renvozo.kankan.mtxx.DebugLog;

public final class NetworkUtils {
    /**
     * 判断是否有可用网络.
     * 
     * @param context
     *            the context
     * @return the network type
     */
    public static int getNetworkType(final Context context) {
        int netType = 0;
        try {
            // The manager and the network info go into static fields shared by all calls, so each
            // call overwrites the values left by the previous one.
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                DebugLog.markBegin();
                netType = -3;
            } else {
                String netInfo = "netTypeName()="
                        + networkInfo.getTypeName() + " netExtraInfo()="
                        + networkInfo.getExtraInfo() + " netisConnected()="
                        + networkInfo.isConnected();
                DebugLog.markBegin();
                if (!networkInfo.isConnected()) {
                    netType = -1;
                } else if (!StringUtils.isEmpty(networkInfo.getExtraInfo())
                        && networkInfo.getExtraInfo().toLowerCase().indexOf(
                                "wap") > 0) {// wap
                    // The match must start after position 0: extra info "mywap" gives index 2 and
                    // so -5, while "wap" alone gives 0 and falls through to 1.
                    netType = -5;// 需要wap
                } else {
                    netType = 1;// 正常使用，wifi或者cmwnet
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            netType = -4;// 未知异常
        }
        return netType;
    }

    /**
     * 获取公网ip.
     * 
     * @return the string
     */
    public static String fetchPublicIp() {
        // Stays null when the status is not 200 and becomes "" on an IOException; other runtime
        // exceptions propagate to the caller.
        String result = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("http://api.example/1/"
                    + "getIP.php");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent(), "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line1 = "";
                while ((line1 = in.readLine()) != null) {
                    // Lines are joined without separators, so a body of several lines comes back
                    // as one line.
                    sb.append(line1);
                }
                result = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Show network error dialog.
     * 
     * @param context
     *            the context
     * @param errorCode
     *            the error code
     */
    public static void showNetworkErrorDialog(final Context context,
            final int errorCode) {
        try {
            // A context that is not an Activity throws here; the catch logs it and no dialog is
            // shown.
            Activity activityNetwork = (Activity) context;
            // Codes -2, -3 and -4 get their own titles; every other code, including -1 and -5,
            // keeps this default.
            String strTitle = "无可用网络";
            if (errorCode == -2) {
                strTitle = "网络连接失败,请检测网络";
            } else if (errorCode == -3) {
                strTitle = "未开启移动网络或WLAN";
            } else if (errorCode == -4) {
                strTitle = "检测网络出现异常";
            }
            new AlertDialog.Builder(activityNetwork).setTitle(strTitle)
                    .setMessage("是否进行网络设置").setPositiveButton("设置",
                            new NetworkSettingsClickListener(errorCode,
                                    activityNetwork)).setNeutralButton(
                            "取消", null).show();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private static ConnectivityManager connectivityManager;

    private static NetworkInfo networkInfo;
}
