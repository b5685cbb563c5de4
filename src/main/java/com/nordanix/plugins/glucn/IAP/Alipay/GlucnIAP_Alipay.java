/*
 * Runs an in-app purchase through a mobile secure-pay app. BuyProduct checks that the helper
 * detects the pay app, then starts one background thread that gets signed order text from a
 * billing server through getPayInfo and passes it to MobileSecurePayer together with mHandler. The
 * handler reads resultStatus from the reply and reports success or cancel for m_strProduct to
 * Cocos2dAGlucnIAP.Instance. m_strProduct and singlePay are shared between the caller and that
 * thread, and m_threadConnect blocks a second purchase while one is running. The constructor
 * registers a package-install receiver that UnInit must later unregister.
 */
package com.nordanix.plugins.glucn.IAP.Alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.IAP.Configs;
import com.nordanix.plugins.glucn.Utils.Debug;
import com.nordanix.plugins.glucn.Utils.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GlucnIAP_Alipay {
	private Activity mActivity = null;
    private ProgressDialog mProgress = null;
    private Thread m_threadConnect = null;
    public String m_strProduct;
    public boolean singlePay;
    
    public GlucnIAP_Alipay() {
    	
    	mActivity = Util.GetGameActivity();
    	
    	IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    	filter.addDataScheme("package");
		// mPackageInstallationListener is already set here because instance field initializers run
		// before the constructor body; the registration stays active until UnInit.
		mActivity.registerReceiver(mPackageInstallationListener, filter);
    }
    
    //BroadcastReceiver that listens for when the MobileSecurePay app is installed
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// getDataString returns the package as a URI, so the comparison includes the
			// "package:" prefix.
			String packageName = intent.getDataString();
			if (TextUtils.equals(packageName, "package:com.alipay.android.app"))
			{
			}
		}
	};
    
    /**
     * Returns the first response line with sign and sign_type fields appended; any network or read
     * failure returns an empty string.
     */
    private String getPayInfo(String product, String Channel, String runningSdk, String debug) {
        String orderInfo = null;

        try {
        	String paybill = String.format("http://paybill.example:8098/AppBackTest/servlet/RSATrade?productID=%s&channel=%s&runningSDK=%s&version=%s&debug=%s",
        			product, Channel, runningSdk, Util.GetVersionName(), debug);
        	URL url = new URL(paybill);
    		Debug.LogDebug(url.toString());
    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    		// Only the connect wait is limited, to 60000 ms; the call blocks, which is why
    		// BuyProduct calls this on a worker thread.
    		conn.setConnectTimeout(1000*60);
    		conn.setDoOutput(true);
    		conn.setDoInput(true);
    		conn.setUseCaches(false);
    		conn.connect(); 
    		InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
    		BufferedReader reader = new BufferedReader(streamReader);
    		orderInfo = reader.readLine();
    		Debug.LogDebug("\u5bf0\ufffd\u7edb\u60e7\ufffd\ufffd\ufffd\ufffd\ufffd\u701b\ufffd\u7ed7\ufffd\u6d93\ufffd   orderInfo="+orderInfo);
    		
    		String rsa_private = reader.readLine();
    		Debug.LogDebug("\u7035\u572d\ufffd\u60e7\ufffd\ufffd\u6769\ufffd\u741b\ufffd\u7f02\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd rsa_private = "+rsa_private);
    		// Example: a first line a=1 and a second line XYZ give a=1&sign="XYZ"&sign_type="RSA";
    		// if there is no second line, the text null is appended.
    		orderInfo += "&sign=\"" + rsa_private + "\"&" + this.getSignType();
    		
        } catch (Exception e) {
        	e.printStackTrace();
            return "";
        }
        
        return orderInfo;
    }
    private String getSignType() {
	    return "sign_type=\"RSA\"";
    }
	/**
	 * Handler() binds to the looper of the thread that builds this object, so the object must be
	 * built on a looper thread such as the UI thread, and results are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String result = (String) msg.obj;
				Debug.LogDebug("result =" + result);
				switch (msg.what) {
				case 1: {
					closeProgress();
					try {
						// Takes the text between "resultStatus={" and "};memo=", so
						// resultStatus={9000};memo={} yields 9000. If "};memo=" is missing, the
						// end index is -1, substring throws, and the catch shows the raw result in
						// a dialog.
						String resultStatus = result.substring(result
								.indexOf("resultStatus=")
								+ "resultStatus={".length(), result
								.indexOf("};memo="));

						// Only 9000 counts as success; any other status is reported as a cancel.
						if (resultStatus.equals("9000")) {
							Cocos2dAGlucnIAP.Instance.onPurchaseSuccessful(m_strProduct);
						} else {
							Cocos2dAGlucnIAP.Instance
									.onPurchaseCanceled(m_strProduct);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(
								mActivity,
								"\ufffd\ufffd\ufffd\u7ec0\ufffd",
								result,
								Util.getResID(mActivity, "infoicon", "drawable"));
					}

					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
    /**
     * Does nothing when the helper does not detect the pay app or a purchase thread is still
     * running; the product and flag go into fields first so the thread can read them.
     */
    public void BuyProduct(String strProduct, boolean _singlePay)
    {
    	m_strProduct = strProduct;
    	singlePay = _singlePay;
        
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
		if (mspHelper.detectMobile_sp())
		{
	        if (m_threadConnect == null) {
	        
	        	m_threadConnect = new Thread() {
	        		@Override
	        		public void run() {
	    				try {
	    					String orderInfo = null; 
	    					// singlePay picks the runningSDK value ALIPAY or CMCC; debug is always
	    					// 0.
	    					if (singlePay) { 
	    						orderInfo = getPayInfo(m_strProduct, Cocos2dAGlucnIAP.CurrentChannel, "ALIPAY", "0");
							}
							else {
								orderInfo = getPayInfo(m_strProduct, Cocos2dAGlucnIAP.CurrentChannel, "CMCC", "0");
							}
							Debug.LogDebug("\u7f01\ufffd\u7441\ufffd\u6fc2\u85c9\ufffd\ufffd\ufffd\ufffd\u626e\ufffd\u3126\ufffd\u30e8\ufffd\ufffd\ufffd\ufffd\ufffdpay\ufffd\ufffd\u89c4\ufffd\ufffd info:"+ orderInfo);
							MobileSecurePayer msp = new MobileSecurePayer();
							// The 1 is the message code that mHandler handles in its case 1.
							msp.pay(orderInfo, mHandler, 1, mActivity);
	    				}
	    				catch (Exception ex)
	    		    	{
	    		    		Toast.makeText(mActivity, Util.getResID(mActivity, "remote_call_failed", "string"), Toast.LENGTH_SHORT).show();
	    		    	}
	    				// Runs after both the success and the exception path, so the next
	    				// BuyProduct can start a new thread.
	    				m_threadConnect = null;
	    		        super.run();
	        	    }
	            };
	            
	            m_threadConnect.start();
	        }
		}
    }
    
    /**
     * Returns the last index in Configs.ProductIDs equal to ItemName, or -1 if none matches;
     * ItemName must not be null.
     */
    public int GetBillingIndex(String ItemName) 
	{
		int index = -1;

		for (int i = 0; i < Configs.ProductIDs.length; i++) {
			if (ItemName.equals(Configs.ProductIDs[i])) {
				index = i;
			}
		}
		return index;
	}
    
   
    public void UnInit() {
    	// Call once per instance; unregistering a receiver that is not registered throws
    	// IllegalArgumentException.
    	mActivity.unregisterReceiver(mPackageInstallationListener);
    }
    
    void closeProgress() {
	    try {
		    // Nulling after dismiss makes repeated calls no-ops; dismiss errors are only printed.
		    if (mProgress != null) {
			    mProgress.dismiss();
			    mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();	
			}
	}

    /**
	 * cancel the dialog.
	 *
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;
		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
        	// Turns the cancel into a back-key press with a null KeyEvent, so the activity's
        	// onKeyDown must accept a null event.
        	mcontext.onKeyDown (KeyEvent.KEYCODE_BACK, null);
		}
	}
}
