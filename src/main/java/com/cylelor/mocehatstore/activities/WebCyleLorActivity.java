package com.cylelor.mocehatstore.activities;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.cylelor.R;
import com.cylelor.mocehatstore.utils.MyHelper;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class WebCyleLorActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_xampr);

        scannerToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(scannerToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.scancode));
        layout =(RelativeLayout)findViewById(R.id.qrLayout);
        QrScanner();
    }

    public void QrScanner() {
        // The scanner view is created in code and placed inside qrLayout.
        mScannerView = new ZXingScannerView(WebCyleLorActivity.this);
        layout.addView(mScannerView);
        // The handler is set before onResume starts the camera, so the first decode reaches handleResult.
        mScannerView.setResultHandler(WebCyleLorActivity.this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Takes the camera each time the screen comes to the foreground.
        mScannerView.startCamera();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // A null result is ignored, and the screen stays open.
        if(rawResult != null){
            MyHelper.log("handler", rawResult.getText());
            // The scanned text is opened as a URL in a Custom Tab, or shown when no app opens it.
            // The camera then stops and the screen closes, so one scan opens one page.
            redirectUsingCustomTab(rawResult.toString());
            mScannerView.stopCamera();
            finish();
        }

    }

    private void redirectUsingCustomTab( String url) {
        Uri uri = Uri.parse(url);

        // create an intent builder
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        // The tab toolbar uses the app theme colour.
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.AppthemeColor));

        // build custom tabs intent
        CustomTabsIntent customTabsIntent = intentBuilder.build();

        // and finally, launch the Url
        try {
            customTabsIntent.launchUrl(WebCyleLorActivity.this, uri);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, url, Toast.LENGTH_LONG).show();
        }
    }
    private Toolbar scannerToolbar;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
