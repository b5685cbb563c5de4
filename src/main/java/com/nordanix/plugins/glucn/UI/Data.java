/*
 * Maps a product ID to a price string, a localized product-name string and a single-pay flag, then
 * fills two localized format strings with those values for the purchase screen. The constructor
 * does every lookup once, so the getters only read stored fields.
 */
package com.nordanix.plugins.glucn.UI;

import com.nordanix.plugins.glucn.Utils.Util;

public class Data {
	private String iapPrice;
	/**
	 * Localized text read from the glucn_productName_N string resource, with N counting 1 to 15
	 * down the chain of branches below.
	 */
	private String iapCount;
	/**
	 * True for six products, those priced 50 to 1000; PreDoBuyActivity uses it to pick its layout
	 * and leave out the SMS button.
	 */
	private boolean singlePay;
	
	/**
	 * productID must not be null, since each branch calls equals on it. Example: the ID ending in
	 * currencyd005 gives price "10", the fifth product-name string and singlePay false.
	 */
	public Data(String productID)
	{
		if(productID.equals("com.lormetro.dinerdashx.currencyd001"))
		{
			iapPrice = "1";
			iapCount = Util.getResString("glucn_productName_1");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd002"))
		{
			iapPrice = "2";
			iapCount = Util.getResString("glucn_productName_2");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd003"))
		{
			iapPrice = "5";
			iapCount = Util.getResString("glucn_productName_3");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd004"))
		{
			iapPrice = "8";
			iapCount = Util.getResString("glucn_productName_4");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd005"))
		{
			iapPrice = "10";
			iapCount = Util.getResString("glucn_productName_5");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd006"))
		{
			iapPrice = "15";
			iapCount = Util.getResString("glucn_productName_6");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd007"))
		{
			iapPrice = "20";
			iapCount = Util.getResString("glucn_productName_7");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd008"))
		{
			iapPrice = "30";
			iapCount = Util.getResString("glucn_productName_8");
			singlePay = false;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd009"))
		{
			iapPrice = "50";
			iapCount = Util.getResString("glucn_productName_9");
			singlePay = true;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd010"))
		{
			iapPrice = "100";
			iapCount = Util.getResString("glucn_productName_10");
			singlePay = true;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd020"))
		{
			iapPrice = "200";
			iapCount = Util.getResString("glucn_productName_11");
			singlePay = true;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd025"))
		{
			iapPrice = "300";
			iapCount = Util.getResString("glucn_productName_12");
			singlePay = true;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd030"))
		{
			iapPrice = "500";
			iapCount = Util.getResString("glucn_productName_13");
			singlePay = true;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd035"))
		{
			iapPrice = "1000";
			iapCount = Util.getResString("glucn_productName_14");
			singlePay = true;
		}
		else if(productID.equals("com.lormetro.dinerdashx.currencyd040"))
		{
			iapPrice = "5";
			iapCount = Util.getResString("glucn_productName_15");
			singlePay = false;
		}else{
			iapPrice = "";
			iapCount = "";
		}
	}
	
	public boolean getSinglePay()
	{
		return singlePay;
	}
	
	public String getTextBottom()
	{
		// The bottom format string receives the name first and the price second, and the button
		// format below takes them the other way round, so each resource must order its
		// placeholders to match.
		return String.format(Util.getResString("glucn_alipay_text_bottom"), iapCount,iapPrice );
	}
	
	public String getTextButton()
	{
		return String.format(Util.getResString("glucn_alipay_text_button"), iapPrice,iapCount );
	}
}
