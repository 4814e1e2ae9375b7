/*
 * Wraps the in-app billing helper for the game activity. Construction starts asynchronous setup;
 * only once setup succeeds is the inventory queried for two subscription products and one
 * consumable. The inventory callback stores the result and calls the activity's disableAds for any
 * owned product. The one-year consumable is the exception: when its purchase is older than 367
 * days it is consumed instead. showItems builds a selection dialog from the stored inventory and
 * launches the matching purchase flow, whose success also disables ads. The activity must forward
 * its results through onActivityResult for that flow to finish.
 */
package com.allatra.GameEngine2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.allatra.util.IabHelper;
import com.allatra.util.IabResult;
import com.allatra.util.Inventory;
import com.allatra.util.Purchase;
import com.allatra.util.SkuDetails;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//Billing support for Android
public class BillingSupport {
	boolean isBillingSupported = false;
	/**
	 * Passed to every purchase flow launched from the item dialog.
	 */
	String payload = "";

	GameActivity activity;
	/**
	 * Subscription products; showItems lists them first, in this order.
	 */
	ArrayList<String> skuList;

	String SKU_MONTHLY = "adfree_month";
	String SKU_YEARLY = "adfree_1year";
	String SKU_CONSUMABLE_YEARLY = "one_year_consumable";
	/**
	 * The consumable product, kept apart so it can be queried and listed separately.
	 */
	ArrayList<String> skuList2;
	Bundle skuDetails;
	Bundle ownedItems;
	/**
	 * Null until the inventory query succeeds; showItems does nothing while it is null.
	 */
	Inventory inventory;

	// The helper object
	IabHelper mHelper;

	public BillingSupport(GameActivity a, String publicKey) {
		activity = a;
		mHelper = new IabHelper(a, publicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		skuList = new ArrayList<String>();
		skuList.add(SKU_MONTHLY);
		skuList.add(SKU_YEARLY);

		skuList2 = new ArrayList<String>();
		skuList2.add(SKU_CONSUMABLE_YEARLY);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh no, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				// Detail lookup is requested so showItems can later show each product's JSON; the
				// listener fills inventory and applies owned purchases.
				mHelper.queryInventoryAsync(true, skuList2, skuList, mGotInventoryListener);
			}
		});

	}

	// Passes activity results on to the billing helper
	boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper says whether it handled the result; purchase flows launched under RC_REQUEST
		// complete through this call.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * After this mHelper is null, so no billing call may follow.
	 */
	void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	void updateBillingSupported() {

	}

	boolean inAppSupported() {
		return isBillingSupported;
	}

	boolean adFree() {
		boolean rc = false;
		return rc;
	}

	void showItems() {
		if (inventory != null) {
			ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
			// Each product's detail JSON becomes one dialog row; a row that fails to parse is
			// skipped.
			for (String sku : skuList) {
				SkuDetails tmp = inventory.getSkuDetails(sku);
				try {
					JSONObject object = new JSONObject(tmp.getJSON());
					jsonList.add(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The consumable is added last, and only if its details were returned.
			SkuDetails tmp = inventory.getSkuDetails(SKU_CONSUMABLE_YEARLY);
			if (tmp != null) {
				try {
					JSONObject object = new JSONObject(tmp.getJSON());
					jsonList.add(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Rows are built from the collected JSON objects using their description and price
			// keys.
			final JSONAdapter adapter = new JSONAdapter(activity, jsonList, "description", "price");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Select term length:");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					JSONObject jo = (JSONObject) adapter.getItem(item);
					if (jo != null) {
						String sku;
						try {
							// The chosen row's productId selects the SKU; if the key is missing
							// the click is ignored.
							sku = jo.getString("productId");
						} catch (JSONException e1) {
							return;
						}
						SkuDetails details = inventory.getSkuDetails(sku);
						// Type "inapp" uses the one-time purchase flow and any other type the
						// subscription flow; both report to mPurchaseFinishedListener under
						// RC_REQUEST.
						if ("inapp".equals(details.getType()))
							mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
						else
							mHelper.launchSubscriptionPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
					}
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Failures are ignored without a message; any successful purchase, whatever its SKU,
		// disables ads.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				return;
			} else if (purchase != null) {
				activity.disableAds(true);
			}
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Only a failed consumption is reported to the user.
			if (!result.isSuccess()) {
				complain("Error while consuming: " + result);
			}
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			} else {
				// Stored on the outer object so showItems can later read product types and
				// details.
				BillingSupport.this.inventory = inventory;
				Purchase premiumPurchase = inventory.getPurchase(SKU_MONTHLY);
				if (premiumPurchase != null) {
					activity.disableAds(true);
				}

				premiumPurchase = inventory.getPurchase(SKU_YEARLY);
				if (premiumPurchase != null) {
					activity.disableAds(true);
				}
				
				// Each SKU is checked independently, so any one owned product is enough to disable
				// ads.
				premiumPurchase = inventory.getPurchase(SKU_CONSUMABLE_YEARLY);				
				if (premiumPurchase != null) {
					long startTime = premiumPurchase.getPurchaseTime();
					Date today = new Date();					
					long diff = today.getTime() - startTime;
					// Whole days since purchase, truncated. A purchase made 400.5 days ago gives
					// diff 34,603,200,000 ms and numDays 400, so it is consumed. One made 367.9
					// days ago truncates to 367 and still disables ads.
					long numDays = diff/(1000*60*60*24);
					// an expired one-year purchase is consumed so it can be bought again
					if (numDays > 367)
						mHelper.consumeAsync(inventory.getPurchase(SKU_CONSUMABLE_YEARLY), mConsumeFinishedListener);
					else
						activity.disableAds(true);					
				}
				
			}
		}
	};

	// Request code for purchase flow
	final static int RC_REQUEST = 10001;
	final static int buyingCode = 1412;
}
