/*
 * Screen that offers the premium purchase. onCreate applies the theme, creates a BillingManager
 * and starts binding the billing service without a purchase check, and the button starts the buy
 * flow for the premium sku. Play returns the result through onActivityResult with request code
 * 1001, the code BillingManager.buyItem passes, and a successful purchase sets
 * MainActivity.hasPremiumFeatures. onDestroy releases the binding.
 */
package com.melsalio.songbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

public class BillingActivity extends AppCompatActivity {

    //for handling IAB payments
    BillingManager billingManager;

    //item sku string
    String premiumSku = "premium";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(getThemeFromSettings());
        setContentView(R.layout.activity_billing);

        //custom toolbar
        Toolbar toolbar = findViewById(R.id.billing_toolbar);
        setSupportActionBar(toolbar);
        if (MainActivity.isLightTheme)
            toolbar.setTitleTextColor(Color.WHITE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
            int toolbarBackgroundColor = tv.data;
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarBackgroundColor));
        }

        //create manager
        billingManager = new BillingManager(this);
        // Passing false skips the ownership check, so this screen never needs a finishedListener.
        billingManager.setupServiceConnection(false);

        //start the purchase flow on click
        findViewById(R.id.iab_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buyItem relies on the service connection set up above; if billingService is
                // still null, the call fails inside buyItem's try block and no purchase starts.
                billingManager.buyItem(premiumSku);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code passed to startIntentSenderForResult in
        // BillingManager.buyItem.
        if (requestCode == 1001) {//billing result
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // Only RESULT_OK is handled; if the purchase JSON fails to parse, the exception is
            // caught and the premium flag stays unchanged.
            if (resultCode == Activity.RESULT_OK) {//success
                try {
                    JSONObject purchaseJsonObj = new JSONObject(purchaseData);
                    String sku = purchaseJsonObj.getString("productId");
                    Toast.makeText(this, sku + " was bought", Toast.LENGTH_LONG).show();
                    MainActivity.hasPremiumFeatures = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //unbind billing service
        billingManager.close();
    }

    //get the theme set by user
    private int getThemeFromSettings() {
        // Unlike the other theme helpers, this one also records MainActivity.isLightTheme, which
        // onCreate reads right afterwards to choose the title colour.
        int theme = R.style.AppThemeDark;
        String themeName = PreferenceManager.getDefaultSharedPreferences(this).getString("AppTheme", "Dark");
        switch (themeName) {
            case "Light":
                MainActivity.isLightTheme = true;
                theme = R.style.AppThemeLight;
                break;
            case "Dark":
                MainActivity.isLightTheme = false;
                theme = R.style.AppThemeDark;
                break;
        }
        return theme;
    }
}
