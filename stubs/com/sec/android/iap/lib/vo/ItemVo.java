// Stand-in for part of Samsung's IAP helper library (item groups): an item of an
// item group.
package com.sec.android.iap.lib.vo;

public class ItemVo {
	private final String mItemId;
	private final String mItemName;
	private final String mItemPriceString;
	private final String mItemDesc;

	public ItemVo(String itemId, String itemName, String itemPriceString, String itemDesc) {
		mItemId = itemId;
		mItemName = itemName;
		mItemPriceString = itemPriceString;
		mItemDesc = itemDesc;
	}

	public String getItemId() {
		return mItemId;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getItemPriceString() {
		return mItemPriceString;
	}

	public String getItemDesc() {
		return mItemDesc;
	}
}
