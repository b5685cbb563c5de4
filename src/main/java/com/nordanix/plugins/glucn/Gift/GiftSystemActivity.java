/*
 * Shows a dialog where the user types a numeric gift code. OK starts a worker thread that sends
 * the code and the device id over HTTP through the configured proxy, stores the first reply line
 * in Config.m_strServerText, and posts message 0 to a main-thread handler. On a zero result, the
 * handler parses the reply, shows toasts, hands the goods ids to Config.m_goodsSender, and closes
 * the activity. Errors are turned into resource strings and posted as message 2, so their toasts
 * appear on the main thread. The worker writes m_resCheckCode and the server text, and the main
 * thread reads them.
 */
package com.nordanix.plugins.glucn.Gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordanix.plugins.glucn.Utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

public class GiftSystemActivity extends Activity {
	
	private AlertDialog alert;
	private EditText m_ctlEdit;
	public final int SUCCESS = 0;
	public final int FAILED = 1;
	HttpURLConnection m_urlConnection = null;
	URL url = null;
	Thread m_threadConnect = null;
	
	
	/**
	 * Bound to the main looper, so toasts and finish run on the UI thread whichever thread posts.
	 * what 0 means a check finished, and what 2 carries error text in obj.
	 */
	Handler m_mainHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){	//检查激活码
				// Only a zero result parses the reply and closes the screen. Any other result
				// keeps the dialog open for another try, and its error toast is already queued.
				if(m_resCheckCode == 0){
					ParseCode();
					finish();
				}
			}
			else if(msg.what == 2){	//出错信息
				String s = (String)msg.obj;
				ShowError_imp(s);
			}
			super.handleMessage(msg);
		}
    	
    };
    
	private int m_resCheckCode = 0;

	private void ShowError_imp(String error){
		// Uses the activity stored by GoodsHelper, so GoodsHelper.Init must have run.
		Toast.makeText(GoodsHelper.m_instance.m_activity, error, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs on the worker thread. It returns 0 on success, or a negative code after queuing an
	 * error message through ShowError. It clears the server text first, so a reply from an earlier
	 * attempt is never parsed.
	 */
	private int checkCode(String code){
		Config.m_strServerText = "";
		
		if(code.equals("") || code == null)
		{
			ShowError(-6);
			return -6;
		}
		
		try 
		{
			url = new URL("http://giftserv.example:8090/ActivityCode/AllActivityCode/com.nordanix.servlet.All_ActivityCode_Servlet?code=" + URLEncoder.encode(code, "UTF-8")+"&id="+Util.GetDeviceId());
		} catch (IOException e) {
			e.printStackTrace();
			ShowError(-8);
			return -8;
		}
		
		if(url == null)
			return -1;
		 /** 设置Http访问要使用的Proxy服务器地址 */
        Proxy proxy = new Proxy(Proxy.Type.HTTP,
        		new InetSocketAddress(Config.m_strProxyHost, Integer.parseInt(Config.m_strProxyPort)));
        try
        {
        	m_urlConnection = (HttpURLConnection) url.openConnection(proxy);
        } 
        catch (IOException e)
        {
        	e.printStackTrace();
        	ShowError(-2);
        	return -2;
        }
        	// Waits up to 60 × 1000 ms, which is 60 seconds, to connect.
        	m_urlConnection.setConnectTimeout(60*1000);
        	m_urlConnection.setDoOutput(true);
        	m_urlConnection.setDoInput(true);
        	m_urlConnection.setUseCaches(false);
			InputStreamReader in = null;
			try 
			{
				m_urlConnection.connect();
				int iRequestCode = m_urlConnection.getResponseCode();
				// A non-200 status disconnects and returns -3.
				if(iRequestCode != HttpURLConnection.HTTP_OK){
					m_urlConnection.disconnect();
					ShowError(-3);
					return -3;
				}
				
			} catch (IOException e) 
			{
				e.printStackTrace();
				m_urlConnection.disconnect();
				ShowError(-3);
				// A failure to reach the server also shows the -3 connection-timeout text, but it
				// returns -4.
				return -4;
			}
			
			try
			{
				in = new InputStreamReader(m_urlConnection.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				
				// Only the first reply line is kept. An empty reply queues the -7 text but still
				// returns 0, so the handler runs ParseCode, which finds nothing, and then closes
				// the screen.
				String serverReturn = buffer.readLine();
				if(serverReturn != null){
					Config.m_strServerText += serverReturn;
				}
				if(Config.m_strServerText.equals("")){
					ShowError(-7);
				}
				
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				m_urlConnection.disconnect();
				ShowError(-5);
				return -5;
			}
    		m_urlConnection.disconnect();
		
		return 0;
	}
	
	/**
	 * Permits only one request at a time: the thread clears the field after posting, and OK taps
	 * during a check are ignored.
	 */
	private void sendActiveCode()
	{
		if(m_threadConnect == null)
		{
			m_threadConnect = new Thread(){

				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					String code = m_ctlEdit.getText().toString();
					m_resCheckCode = checkCode(code);
					
					m_mainHandler.obtainMessage(0).sendToTarget();
					m_threadConnect = null;
					super.run();
				}
				
			};
			m_threadConnect.start();			
		}
	}
	
	/**
	 * Expects a reply of the form "status|...|id,id". "OK" shows the success text and continues.
	 * "ACTIVATY" and "NULL" show their text plus the exchange-failed text and return false. Any
	 * other status shows nothing and continues. For example, "OK|x|12,34" delivers {12,34}, while
	 * "OK|x" has only two fields, so it has no ids and fails.
	 */
	public boolean ParseCode(){
		String openCode = "OK";
		String errorCode = "ACTIVATY";
		String invalidCode = "NULL";
		
		String successString = Util.getResString("code_successful");
		String failString = Util.getResString("code_used");
		String errorString = Util.getResString("code_invalid");
		
		String exchangeSuccessful = Util.getResString("exchange_successful");
		String exchangeFailed = Util.getResString("exchange_failed");
		
		String [] codeString;
		String [] goodsString;
		String [] goodsId;
		String [] exchangeString = new String[]{exchangeSuccessful, exchangeFailed};
		
		codeString = new String[]{openCode,errorCode,invalidCode};
		// Marks which status indexes allow delivery; it lines up index by index with codeString
		// and goodsString.
		boolean [] bFinished = new boolean[]{
				true,
				false,
				false
		};
		goodsString = new String[]{successString, failString, errorString};
		
		if(Config.m_strServerText == null || Config.m_strServerText.equals(""))
			return false;
		
		// Escaped because split takes a regex, in which an unescaped pipe means alternation.
		String [] s = Config.m_strServerText.split("\\|");		
		//status code | ... | comma-separated goods ids

		if(s.length >= 1){
			for(int i = 0; i < codeString.length; i++){
				if(codeString[i].equals(s[0])){
					Toast.makeText(GoodsHelper.m_instance.m_activity, goodsString[i], Toast.LENGTH_SHORT).show();
					if(!bFinished[i]){
						Toast.makeText(GoodsHelper.m_instance.m_activity, exchangeString[1], Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		else{
			return false;
		}
		
		goodsId = s.length > 2 ? s[2].split(",") : new String[0];
		if(goodsId.length <= 0){
			Toast.makeText(GoodsHelper.m_instance.m_activity,  exchangeString[1], Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Returns true only when a sender was registered and has received the ids.
		if(Config.m_goodsSender != null){
			Config.m_goodsSender.sendGoods(goodsId);
		}
		else
			return false;
		
		return true;
	}

	/**
	 * Maps negative codes to resource strings, and -2 falls to the unknown-error default. A
	 * SUCCESS argument also runs ParseCode on the calling thread. The text is posted as message 2,
	 * so this is safe to call from the worker thread.
	 */
	public void ShowError(int error){
		String errorInfo = "";
		switch(error){
		case -1:
			errorInfo = Util.getResString("unknown_error");
			break;
		case -3:
			errorInfo = Util.getResString("connection_timeout");
			break;
		case -4:
			errorInfo = Util.getResString("unknown_error");
			break;
		case -5:
			errorInfo = Util.getResString("unknown_error");
			break;
		case -6:
			errorInfo = Util.getResString("input_code");
			break;
		case -7:
			errorInfo = Util.getResString("code_data_error");
			break;
		case -8:
			errorInfo = Util.getResString("connection_error");
			break;
		case SUCCESS:
			errorInfo = Util.getResString("connection_successful");
			ParseCode();
			break;
		default:
			errorInfo = Util.getResString("unknown_error");
			break;
		}
		
		Message msg = m_mainHandler.obtainMessage(2);
		msg.obj = errorInfo;
		msg.sendToTarget();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){			
		super.onCreate(savedInstanceState);
		
		// The dialog is shown first, and its window's content is then set from the layout; the
		// views below are looked up in that window.
		alert = new AlertDialog.Builder(this).create();
		LayoutInflater factory = getLayoutInflater();
		View giftLayout = factory.inflate(Util.getResID(this, "glucn_ui_gift", "layout"), null);
		alert.setView(giftLayout);
		
		alert.show();
		
		// The edit field gets half the screen width and each button a quarter, so a 1280 px width
		// gives 640 and 320.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Window window = alert.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(Util.getResID(this, "glucn_ui_gift", "layout"));
		
		m_ctlEdit = (EditText)window.findViewById(Util.getResID(this, "glucn_ui_gift_edit", "id"));
		// Restricts input to digits.
		m_ctlEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		m_ctlEdit.setLayoutParams(layoutParams);
		
		Button okButton = (Button)window.findViewById(Util.getResID(this, "glucn_ui_gift_ok", "id"));
		Button cancelButton = (Button)window.findViewById(Util.getResID(this, "glucn_ui_gift_cancel", "id"));
		layoutParams = new LinearLayout.LayoutParams(width / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		okButton.setLayoutParams(layoutParams);
		cancelButton.setLayoutParams(layoutParams);
		
		((Button)window.findViewById(Util.getResID(this, "glucn_ui_gift_ok", "id"))).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				sendActiveCode();
			}			
		});
		
		((Button)window.findViewById(Util.getResID(this, "glucn_ui_gift_cancel", "id"))).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}			
		});
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so its window does not outlive the activity.
		alert.dismiss();
		super.onDestroy();
	}
}
