/*
 * Wraps the Play in-app billing service for one activity. setupServiceConnection binds the
 * service; once it connects, billingService is stored and, if requested, ownership of premium is
 * checked, reported to finishedListener, and the binding closed. buyItem needs that connection: it
 * fetches the details for a sku and, for a matching productId, gets a buy intent and launches it
 * with request code 1001, so the result reaches the activity's onActivityResult. close unbinds the
 * service.
 */
package com.melsalio.songbook;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

class BillingManager {

    //for handling establishment of connection to billing service
    private Activity activity;
    private ServiceConnection serviceConnection;

    //developer payload string
    private String developerPayload;

    //google service api
    private IInAppBillingService billingService;

    //handle in app billing
    BillingManager(Activity activity) {
        this.activity = activity;
        developerPayload = "YOUR_DEVELOPER_PAYLOAD";
    }

    //notified once the purchase check has finished
    IABFinishedListener finishedListener;

    //connects to google iab service and finished task with interface
    void setupServiceConnection(final boolean checkPurchases) {

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Converts the binder into the billing interface that buyItem and
                // hasPurchasedPremium use.
                billingService = IInAppBillingService.Stub.asInterface(iBinder);

                if (checkPurchases) {
                    finishedListener.onSetupFinished(hasPurchasedPremium(billingService));

                    // When the check ran, the service is unbound as soon as the result is
                    // reported.
                    close();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                billingService = null;
            }
        };

        //bind in app billing service
        activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").
                        setPackage("com.android.vending"),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //get info on whether user has premium
    private boolean hasPurchasedPremium(IInAppBillingService billingService) {
        try {
            // Uses billing API version 3 and the "inapp" item type; a RESPONSE_CODE of 0 means
            // success.
            Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", developerPayload);
            int responseCode = ownedItems.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                //get owned items
                ArrayList<String> responseList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (responseList != null) {
                    // Any owned in-app item counts as premium, whatever its sku; a non-zero code,
                    // a missing list or an exception all give false.
                    return responseList.size() > 0; //return if user has item
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    //execute the buystring
    void buyItem(String skuToBuy) {
        //add sku to bundle
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(skuToBuy);
        Bundle skuBundle = new Bundle();
        skuBundle.putStringArrayList("ITEM_ID_LIST", skuList);

        //buy the item
        try {
            // Asks for the details of the single sku placed in skuBundle; each entry in
            // DETAILS_LIST is a JSON string.
            Bundle skuDetails = billingService.getSkuDetails(3, activity.getPackageName(), "inapp", skuBundle);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) { //if SKU is valid
                //process the details list
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                if (responseList != null) {
                    for (String currentResponse : responseList) {
                        JSONObject jsonObjectDetails = new JSONObject(currentResponse);
                        String productId = jsonObjectDetails.getString("productId");

                        //compare to user sku
                        if (productId.equals(skuToBuy)) {
                            Bundle buyIntent = billingService.getBuyIntent(3, activity.getPackageName(),
                                    skuToBuy, "inapp", developerPayload);
                            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");

                            //start purchase flow
                            if (pendingIntent != null)
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001, new Intent(), 0, 0, 0);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //clean up when called
    void close() {
        // Skips unbinding when setupServiceConnection was never called.
        if (serviceConnection != null)
            activity.unbindService(serviceConnection);
    }


}
