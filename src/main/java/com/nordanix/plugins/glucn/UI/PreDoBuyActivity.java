/*
 * Shows a fullscreen landscape purchase prompt for one product and hands the user's choice to a
 * payment call. onCreate reads productID and runningSDK from the launching Intent, builds a Data
 * for the product and picks one of two layouts by its single-pay flag. It then binds buttons in
 * registerUI and sets the texts and a logo. onClick tells buttons apart by an Integer tag and
 * finishes the activity after each choice.
 */
package com.nordanix.plugins.glucn.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.Utils.Debug;
import com.nordanix.plugins.glucn.Utils.Util;

public class PreDoBuyActivity extends Activity implements View.OnClickListener
{
	/**
	 * Tag values stored on the buttons in registerUI and matched in onClick; they must stay
	 * distinct.
	 */
	private final int CANCEL = 1;
	private final int SMS_PAY = 2;
	private final int ALIPAY = 3;
	private boolean singlePay;
	private Resources resources;
	private Button cancel;
	private Button sms_pay;
	private Button Alipay;
	private TextView bottom_context;
	private ImageView logo;
	private String textButton;
	private String textBottom;
	private String runningSDK;
	private String productID;
	private Data data;
	
	private void registerUI()
	{
		cancel = (Button) findViewById(Util.getResID(this, "glucn_ui_cancel", "id"));
		Alipay = (Button) findViewById(Util.getResID(this, "glucn_ui_alipay", "id"));
		bottom_context = (TextView) findViewById(Util.getResID(this, "glucn_ui_bottom_context", "id"));
		logo = (ImageView) findViewById(Util.getResID(this, "glucn_ui_logo", "id"));

		cancel.setTag(CANCEL);
		cancel.setOnClickListener(this);

		Alipay.setTag(ALIPAY);
		Alipay.setOnClickListener(this);
		
		// The SMS button is looked up only for the non-single-pay layout, so sms_pay stays null
		// when singlePay is true and every use must check the flag first.
		if( !singlePay )
		{
    			sms_pay = (Button) findViewById(Util.getResID(this, "glucn_ui_sms", "id"));
    			sms_pay.setTag(SMS_PAY);
    			sms_pay.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// setTag boxed the constant to an Integer; unboxing it lets the switch compare it with the
		// int cases.
		switch ((Integer) v.getTag())
		{
			case CANCEL:
			{
				finish();
				break;
			}
			case SMS_PAY:
			{
				Cocos2dAGlucnIAP.BuyProduct(productID);
				Debug.LogError("PreDoBuyActivity SMS_PAY");
				finish();
				break;
			}
			case ALIPAY:
			{
				Debug.LogError("PreDoBuyActivity ALIPAY");
				// Unlike the SMS path, this call also receives singlePay.
				Cocos2dAGlucnIAP.alipay.BuyProduct(productID, singlePay);
				finish();
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Intent intent = getIntent();
		productID = intent.getStringExtra("productID");
		runningSDK = intent.getStringExtra("runningSDK");

		Debug.LogError("PreDoBuyActivity productID = " + productID);
		Debug.LogError("PreDoBuyActivity runningSDK = " + runningSDK);
		// Data must exist before setContentView because its flag decides which layout to inflate,
		// and registerUI must follow setContentView so findViewById can find the views.
		data = new Data(productID);
		textButton = data.getTextButton();
		textBottom = data.getTextBottom();
		singlePay = data.getSinglePay();
		if(singlePay)
		{
            		setContentView(Util.getResID(this, "glucn_ui_single_pay", Util.RES_LAYOUT));
		}
		else
		{
		     setContentView(Util.getResID(this, "glucn_ui", Util.RES_LAYOUT));
		}
		resources = getApplicationContext().getResources();
		registerUI();
		
		if( !singlePay )
		{
		     sms_pay.setText(textButton);
		}
		bottom_context.setText(textBottom);

		// These codes match those UserSIM.getSPType returns; any other value, such as its "unkown
		// sim" or "not in china", falls back to the cm logo. A null runningSDK would throw here.
		if (runningSDK.equals("cm"))
		{
			logo.setBackgroundDrawable(resources.getDrawable(Util.getResID(this, "glucn_ui_cm", Util.RES_DRAWABLE)));
		}
		else if (runningSDK.equals("cu"))
		{
			logo.setBackgroundDrawable(resources.getDrawable(Util.getResID(this, "glucn_ui_cu", Util.RES_DRAWABLE)));
		}
		else if (runningSDK.equals("ct"))
		{
			logo.setBackgroundDrawable(resources.getDrawable(Util.getResID(this, "glucn_ui_ct", Util.RES_DRAWABLE)));
		}
		else
			logo.setBackgroundDrawable(resources.getDrawable(Util.getResID(this, "glucn_ui_cm", Util.RES_DRAWABLE)));
	}
}
