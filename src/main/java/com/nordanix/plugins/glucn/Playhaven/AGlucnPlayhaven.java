/*
 * Wraps the PlayHaven SDK through two static entry points that both use Util.GetGameActivity().
 * StartSession stores the token and secret in the SDK's global config and sends an open request.
 * ShowPlacement requests and shows content for one placement. Purchases offered by that content
 * are written to the "aglucnplayhaven" shared preferences.
 */
package com.nordanix.plugins.glucn.Playhaven;

import android.app.Activity;
import android.content.SharedPreferences;

import com.nordanix.plugins.glucn.Utils.Debug;
import com.nordanix.plugins.glucn.Utils.Util;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

public class AGlucnPlayhaven {

	public static AGlucnPlayhaven instance;
	
	/**
	 * 在后台线程中请求并显示指定位置的内容，购买信息保存到SharedPreferences
	*/
	public static void ShowPlacement(final String placement) {
		Debug.LogDebug("PlayHaven ShowPlacement = "+placement);
		Util.GetGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The UI thread only starts a worker thread, which builds the request and calls
				// send(), so send() runs off the UI thread. The try/catch covers only creating and
				// starting the thread; exceptions thrown inside its run() are not caught here.
				try {
					new Thread() {
						public void run() {
							
							PHPublisherContentRequest content = new PHPublisherContentRequest(Util.GetGameActivity(), placement);
							content.setOverlayImmediately(true);
							content.setOnPurchaseListener(new PHPublisherContentRequest.PurchaseDelegate() {
								
								@Override
								public void shouldMakePurchase(	PHPublisherContentRequest request, PHPurchase purchase) {									

									Debug.LogDebug("PlayHaven.Show() in setOnPurchaseListener");
									// Each purchase overwrites the same phvgp_ keys, so only the
									// latest one is kept. commit() writes the values
									// synchronously.
									SharedPreferences sp = Util.GetGameActivity().getSharedPreferences("aglucnplayhaven", Activity.MODE_PRIVATE);
									SharedPreferences.Editor spEditor = sp.edit();
									spEditor.putString("phvgp_product", purchase.product);
		                            spEditor.putString("phvgp_intent", purchase.contentview_intent);
		                            spEditor.putString("phvgp_name", purchase.name);
		                            spEditor.putInt("phvgp_quantity", purchase.quantity);
		                            spEditor.putString("phvgp_receipt", purchase.receipt);
		                            spEditor.putString("phvgp_callback", purchase.callback);
		                            spEditor.commit();
								}
							});
							
							content.send();
						}
					}.start();
				} catch (Exception e) {
					Debug.LogDebug(e.toString());
				}
			}
		});
	}
	
	/**
	 * 设置Token和secret，并发送Open请求
	*/
	public static void StartSession(final String token, final String secret) {
		
		Debug.LogDebug("PlayHaven token = "+token);
		// If either value is null or empty, the method returns silently and no open request is
		// sent.
		if(token == null || token.equals("") || secret == null || secret.equals("")) {
			return;			
		}
		Util.GetGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// These are the SDK's static PHConfig fields, not this package's PHConfig class.
				// They must be set before the open request is built and sent.
				com.playhaven.src.common.PHConfig.token = token;
				com.playhaven.src.common.PHConfig.secret = secret;
				PHPublisherOpenRequest openRequest = new PHPublisherOpenRequest(Util.GetGameActivity());
				Debug.LogDebug("PlayHaven.Init() - Open Request called");
				openRequest.send();
			}
		});
	}
}
