/*
 * Shows a full-screen landscape splash logo chosen by a substring of the package name. A
 * background thread sleeps three seconds, launches DinerDashX, and finishes this activity.
 * onDestroy interrupts that thread; if it is still sleeping, the interruption skips the launch, so
 * a splash closed early does not start the game.
 */
package com.nordanix.plugins.glucn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordanix.plugins.glucn.Utils.Debug;
import com.lormetro.dinerdashx.DinerDashX;

public class LogoActivity extends Activity {

	ImageView m_mainView = null;
	Thread	m_timer = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        int resID;
        
        LinearLayout layout = new LinearLayout(this); 
        LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams); 

        setContentView(layout); 
        
        LinearLayout.LayoutParams imageParams = new  LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
        
        m_mainView = new ImageView(this);
        m_mainView.setLayoutParams(imageParams);
        
        Resources resource = getApplicationContext().getResources();
        
        String packageName = getPackageName();
        String bgName = "";
        
        Debug.LogDebug("packageName = " + packageName);
        // The first matching substring wins, in this order, so a package containing both "cncu"
        // and "baidu" gets logo_cu. When nothing matches, the lookup finds no drawable and returns
        // 0.
        if (packageName.contains("cncu")) {
        	bgName = "logo_cu";
        } else if (packageName.contains("cnct")) {
        	bgName = "logo_ct";
        } else if (packageName.contains("cn360")) {
        	bgName = "logo_qihoo";
        } else if (packageName.contains("baidu")) {
        	bgName = "logo_baidu";
        } else if (packageName.contains("wdj")) {
        	bgName = "logo_wdj";
        }
        
        
        resID = resource.getIdentifier(bgName, "drawable", getPackageName());
        m_mainView.setImageResource(resID);
        
        layout.addView(m_mainView);
        
        // Hides the status bar so the logo fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                                                              
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Forces landscape here, and onResume applies it again each time the activity returns.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        
        m_timer = new Thread(){
        	@Override
        	public void run()
        	{
        		try
        		{
        			// 3000 ms is the three-second splash time; an interrupt here jumps to the
        			// catch and skips the launch.
        			sleep(3000);
        			
        			Intent launchIntent = new Intent(LogoActivity.this, DinerDashX.class);
	                startActivity(launchIntent);

    				finish();
        		}
        		catch(InterruptedException e)
        		{
        			e.printStackTrace();
        		}
        	}
        };        
        m_timer.start();
	}
	
	@Override
	protected void onResume() 
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// Stops a pending launch if the splash is destroyed before the timer ends.
		m_timer.interrupt();
		super.onDestroy();
	}
}
