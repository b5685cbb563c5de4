/*
 * Opens the platform's email chooser or SMS composer, prefilled with the given text, through the
 * context from the Cocos2d helper. Before sending, the first match of certain share-link variants
 * in the text is rewritten to the plain link form. If no app can handle the intent, the failure is
 * only logged and the caller is not told.
 */
package com.nordanix.plugins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CommunicationUtils {

    public static void sendEmail(String subject, String text) {
    	
    	Log.d("CommunicationUtils", "sendEmail");
    	// replaceFirst takes a regular expression, so each dot matches any character, and only the
    	// first match changes. A null text throws here, outside the try block.
    	text = text.replaceFirst("share.example/linkx", "share.example/link");
    	text = text.replaceFirst("share.example/linke", "share.example/link");
    	
		try {
			Context context = Cocos2dxHelper.getContext();
		    Intent i = new Intent(Intent.ACTION_SEND);
	        // The message/rfc822 type limits the chooser to apps that accept email-style messages.
	        i.setType("message/rfc822");

	        i.putExtra(Intent.EXTRA_SUBJECT, subject);
	        i.putExtra(Intent.EXTRA_TEXT   , text);
	        // A chooser is shown on every call, even when a default app is set.
	        context.startActivity(Intent.createChooser(i, "Send Email"));
	        Log.d("CommunicationUtils", "sendEmail Complete");
		} 
		catch (android.content.ActivityNotFoundException ex) {
		  Log.e("CommunicationUtils", "sendEmail Failed to send");
		}
    }
    public static void sendSMS(String text) {

    	Log.d("CommunicationUtils", "sendSMS");
    	// Only one link variant is rewritten here, while the email path rewrites two.
    	text = text.replaceFirst("share.example/linkx", "share.example/link");
    	
	    try {
	    	Context context = Cocos2dxHelper.getContext();
		    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		    // The smsto: URI has no number, so the user picks the recipient, and the body travels
		    // in the sms_body extra.
		    sendIntent.setData(Uri.parse("smsto:"));
		    sendIntent.putExtra("sms_body", text);
		    context.startActivity(sendIntent);
		    Log.d("CommunicationUtils", "sendSMS Complete");
	    } 
	    catch (android.content.ActivityNotFoundException ex) {
		  Log.e("CommunicationUtils", "sendSMS Failed to send");
		}
    }
}
