/*
 * Shows a page in a view, loading the address from the launching intent's "URL" extra with
 * JavaScript enabled. A PageLoadClient built with this activity is attached to the view, and a
 * SearchKeyProgressDialog is created for the show and dismiss helpers, which avoid acting twice on
 * the same dialog.
 */
package com.renvozo.kankan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.renvozo.kankan.tools.SearchKeyProgressDialog;

public class WebViewActivity extends MTBaseActivity {
    ProgressDialog progressDialog;

    /* Shows the loading dialog while a page is being loaded */
    void showProgressDialog() {
        // The null check covers calls made before onCreate creates the dialog, and the showing
        // check stops a second show.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle("\u7f51\u9875\u52a0\u8f7d\u4e2d");
            progressDialog.setMessage("\u8bf7\u7a0d\u7b49...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    void dismissProgressDialog() {
        // Dismissing only a showing dialog makes repeated calls harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        
        findViewById(R.id.Button_Back).setOnClickListener(new ButtonClickListener(this));
        // Created before loadUrl, so the helpers already find a dialog when loading starts.
        progressDialog=new SearchKeyProgressDialog(this);
        String url=getIntent().getStringExtra("URL");
        WebView bWebView = (WebView) findViewById(R.id.WebView01);  
  
        WebSettings webSettings = bWebView.getSettings();  
        webSettings.setJavaScriptEnabled(true);  
  
        // Set before loadUrl so the client sees this first load.
        bWebView.setWebViewClient(new PageLoadClient(this));  
        bWebView.loadUrl(url);
    }
}
