/*
 * Runs Tencent authorization in the background behind a non-cancelable progress dialog and turns
 * its integer result into feedback. doInBackground returns -3 when the network type is not 1, and
 * otherwise returns the value of TencentWeiboApi.authorize. onPostExecute dismisses the dialog and
 * then acts on the result: it toasts for -2 and for unknown values, sends 262 with the network
 * type for -3, sends 280 for 0 and -1, and does nothing more for 1.
 */
package com.renvozo.kankan.mtxx;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.net2.TencentWeiboApi;

final class TencentTokenTask extends AsyncTask {
    private ProgressDialog progressDialog;
    final SysEditActivity activity;
    private final SysEditActivity context;
    /**
     * This holds the network type, not the authorize result. It is written in doInBackground and
     * read in onPostExecute for the arg1 of message 262.
     */
    int resultCode;

    public TencentTokenTask(SysEditActivity sysEditActivity, SysEditActivity sysEditActivity2)
    {
        super();
        resultCode = 0;
        activity = sysEditActivity;
        context = sysEditActivity2;
    }

    protected final Object doInBackground(Object params[])
    {
        System.out.println("doInBackground run");
        resultCode = NetworkUtils.getNetworkType(context);
        if (resultCode != 1)
        {
            // -3 marks the no-network case, which onPostExecute turns into message 262.
            return Integer.valueOf(-3);
        } else
        {
            int ret = TencentWeiboApi.authorize(SharePicToTencentActivity.shareClient, context, 1);
            return Integer.valueOf(ret);

        }
    }

    protected final void onCancelled()
    {
        super.onCancelled();
    }

    protected final void onPostExecute(Object result)
    {
        System.out.println("onPostExecute run");
        super.onPostExecute(result);
        // The cast relies on doInBackground returning an Integer, which both of its branches do.
        int ret = ((Integer)result).intValue();
        // The dialog is dismissed before the switch, so every result code closes it.
        progressDialog.dismiss();
        switch (ret)
        {

        default:
            activity.toaster.showMessage("未知错误，请稍后再试", Toast.LENGTH_SHORT);
            break;

        case -2:
            activity.toaster.showMessage("请求RequestToken失败，请稍后再试", Toast.LENGTH_SHORT);
            break;

        case -3:
        {
            android.os.Message msg = new android.os.Message();
            msg.what = 262;
            msg.arg1 = resultCode;
            activity.handler.sendMessage(msg);
            break;
        }

        case 1:
            break;

        // 0 falls through to -1, so both send message 280.
        case 0:

        case -1:
        {
            android.os.Message msg = new android.os.Message();
            msg.what = 280;
            activity.handler.sendMessage(msg);
            break;
        }
        }
    }

    protected final void onPreExecute()
    {
        System.out.println("onPreExecute run");
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("加载页面中...");
        progressDialog.setIcon(null);
        progressDialog.setMessage("请稍等...");
        progressDialog.setIndeterminate(false);
        // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    protected final void onProgressUpdate(Object params[])
    {
        System.out.println("onProgressUpdate run");
        super.onProgressUpdate(params);

    }
}
