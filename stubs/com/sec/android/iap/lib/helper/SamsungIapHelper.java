// Stand-in for Samsung's IAP service as its helper library reaches it (item groups), in this
// process; each answer comes on the main thread through the listener given. Binding succeeds. Every
// item group holds the items numbered from the list's start to its end (ids of six digits, e.g.
// "000001"), each at $0.99. A payment is cancelled unless setPaid(true); a paid one joins the
// account's inbox. The mode is kept and changes none of this. The records belong to one installed
// app: a new application (each test) starts with none, unpaid.
package com.sec.android.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SamsungIapHelper {
	public static final int IAP_MODE_COMMERCIAL = 0;
	public static final int IAP_MODE_TEST_SUCCESS = 1;
	public static final int IAP_MODE_TEST_FAIL = -1;

	public static final int IAP_RESPONSE_RESULT_OK = 0;

	public static final int IAP_ERROR_NONE = 0;
	public static final int IAP_PAYMENT_IS_CANCELED = 1;

	public static final String ITEM_TYPE_ALL = "10";

	public interface OnIapBindListener {
		void onBindIapFinished(int result);
	}

	public interface OnGetItemListListener {
		void onGetItemList(ErrorVo errorVo, ArrayList<ItemVo> itemList);
	}

	public interface OnGetInboxListListener {
		void onGetItemInboxList(ErrorVo errorVo, ArrayList<PurchaseVo> inboxList);
	}

	public interface OnPaymentListener {
		void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
	}

	private static SamsungIapHelper sInstance;

	private final Context mApplication;
	private final List<PurchaseVo> mInbox = new ArrayList<PurchaseVo>();
	private int mMode;
	private boolean mPaid;

	private SamsungIapHelper(Context application) {
		mApplication = application;
	}

	public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
		Context application = context.getApplicationContext();
		if (sInstance == null || sInstance.mApplication != application) {
			sInstance = new SamsungIapHelper(application);
		}
		sInstance.mMode = mode;
		return sInstance;
	}

	/** Tests only: payments of the current app from now on are paid (true) or cancelled (false). */
	public static synchronized void setPaid(boolean paid) {
		if (sInstance != null) {
			sInstance.mPaid = paid;
		}
	}

	public void bindIapService(final OnIapBindListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBindIapFinished(IAP_RESPONSE_RESULT_OK);
			}
		});
	}

	public void getItemList(String itemGroupId, int startNum, int endNum, String itemType,
			final OnGetItemListListener listener) {
		final ArrayList<ItemVo> items = new ArrayList<ItemVo>();
		for (int i = startNum; i <= endNum; ++i) {
			String itemId = String.format(Locale.ENGLISH, "%06d", i);
			items.add(new ItemVo(itemId, "Item " + itemId, "$0.99", "Item " + itemId + " of " + itemGroupId));
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetItemList(new ErrorVo(IAP_ERROR_NONE, ""), items);
			}
		});
	}

	public synchronized void getItemInboxList(String itemGroupId, int startNum, int endNum, String startDate,
			String endDate, final OnGetInboxListListener listener) {
		final ArrayList<PurchaseVo> inbox = new ArrayList<PurchaseVo>(
				mInbox.subList(Math.min(startNum - 1, mInbox.size()), Math.min(endNum, mInbox.size())));
		post(new Runnable() {
			@Override
			public void run() {
				listener.onGetItemInboxList(new ErrorVo(IAP_ERROR_NONE, ""), inbox);
			}
		});
	}

	public synchronized void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog,
			final OnPaymentListener listener) {
		final ErrorVo error;
		final PurchaseVo purchase;
		if (mPaid) {
			purchase = new PurchaseVo(itemId, "purchase." + (mInbox.size() + 1));
			mInbox.add(purchase);
			error = new ErrorVo(IAP_ERROR_NONE, "");
		} else {
			purchase = null;
			error = new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment canceled");
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onPayment(error, purchase);
			}
		});
	}

	public void dispose() {
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
