/*
 * Runs Fortumo payments behind the AInAppPurchase callback interface as a Guava idle service.
 * requestPurchase takes a single-permit semaphore and launches the Fortumo payment activity.
 * Results come back through onActivityResult or, from the broadcast receiver, through
 * onBroadcastedPurchaseResult, which persists each status and adds it to a shared queue.
 * processPurchaseStatusQueue drains that queue only after requestPurchase or queryOwnedItems has
 * opened it and while no purchase is open, keeps one status per token, and reports pending, billed
 * or failed. Saved statuses are reloaded into the queue at startUp and deleted by confirm.
 * queryOwnedItems runs purchase-history lookups for managed items on a five-thread pool.
 */
package com.nordanix.plugins.ainapppurchase.fortumo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentRequest;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.AInAppPurchaseCallbacks;
import com.nordanix.plugins.ainapppurchase.AInAppPurchasePlatformEnvironment;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Fortumo in-app purchase implementation.
 */
public class FortumoIAP extends AbstractIdleService implements AInAppPurchase
{
  /**
   * Passed as the timeout argument of every purchase-history lookup in queryOwnedItems.
   */
  private static final int GET_PURCHASE_HISTORY_TIMEOUT_MS        = 5000;
  /**
   * Size of the fixed lookup pool, so at most five history lookups run at once and further items
   * wait in the pool's queue.
   */
  private static final int MAX_CONCURRENT_QUERY_OWNED_ITEMS_REQUEST_COUNT = 5;
  /**
   * Request code for startActivityForResult; onActivityResult ignores results that carry any other
   * code.
   */
  private static final int REQUEST_CODE = 0x1803;

  /**
   * Link from the static broadcast path to the running instance, set in startUp and cleared in
   * shutDown, and read and written only under the FortumoIAP.class lock; being weak, it does not
   * keep the instance reachable.
   */
  private static WeakReference<FortumoIAP> _instance;

  /**
   * Queue gate: false until requestPurchase or queryOwnedItems sets it and never reset, so
   * statuses loaded at start-up are held until one of those is called.
   */
  private boolean _canProcessPurchaseStatusQueue;

  private final XLogger _log = XLoggerFactory.getXLogger(getClass());

  private final AInAppPurchasePlatformEnvironment _platformEnvironment;

  /**
   * Keyed by SKU; a later item with the same SKU replaces an earlier one.
   */
  private final Map<String, FortumoItemInfo> _itemInfoMap;

  private final AInAppPurchaseCallbacks _callbacks;

  private final boolean _debug;

  private final FortumoPersistenceManager _persistenceManager;

  /**
   * Filled by startUp, onActivityResult and the broadcast path, and emptied only by
   * processPurchaseStatusQueue.
   */
  private final Queue<PurchaseStatus> _purchaseStatusQueue;

  /**
   * One permit, held from a successful tryAcquire in requestPurchase until onActivityResult sees
   * REQUEST_CODE or the launch throws; while it is held, queue processing is put off.
   */
  private final Semaphore _purchasingSemaphore;

  /**
   * Not final because shutDown sets it to null after shutting the pool down.
   */
  private ListeningExecutorService _queryOwnedItemsExecutor;

  public FortumoIAP(AInAppPurchasePlatformEnvironment platformEnvironment, AInAppPurchaseCallbacks callbacks, List<FortumoItemInfo> itemInfoList, boolean debug)
  {
    _platformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
    _callbacks = Preconditions.checkNotNull(callbacks, "callbacks == null");
    Preconditions.checkNotNull(itemInfoList, "itemInfoList == null");
    _itemInfoMap = new HashMap<String, FortumoItemInfo>();
    for (final FortumoItemInfo itemInfo : itemInfoList)
    {
      _itemInfoMap.put(itemInfo.getSku(), itemInfo);
    }
    _debug = debug;
    _queryOwnedItemsExecutor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(MAX_CONCURRENT_QUERY_OWNED_ITEMS_REQUEST_COUNT));
    _purchasingSemaphore = new Semaphore(1);
    // Needs the platform environment to return a usable activity already at construction, since
    // the preferences are opened from it here.
    _persistenceManager = FortumoPersistenceManager.getInstance(_platformEnvironment.getCurrentActivity());
    _purchaseStatusQueue = new ConcurrentLinkedQueue<PurchaseStatus>();
  }

  /**
   * Thread safe.
   */
  private synchronized void addToPurchaseStatusQueue(final PurchaseStatus purchaseStatus)
  {
    // While not running, the status is dropped from the in-memory queue; the copies the
    // persistence manager saved are queued again at the next startUp.
    if (isRunning())
    {
      _purchaseStatusQueue.add(purchaseStatus);
      processPurchaseStatusQueue();
    }
  }

  private void assertRunning()
  {
    // Throws IllegalStateException before init has finished starting and after destroy; the public
    // entry points call this first.
    Preconditions.checkState(isRunning(), "Not running");
  }

  /**
   * Thread safe.
   */
  private Optional<FortumoItemInfo> findItemByServiceId(final String serviceId)
  {
    // Linear scan over all configured items. A null ID or no match gives absent, and callers then
    // report a null item ID; if two items share a service ID, whichever the HashMap yields first
    // wins.
    if (null != serviceId)
    {
      for (final FortumoItemInfo itemInfo : _itemInfoMap.values())
      {
        if (serviceId.equals(itemInfo.getServiceId()))
        {
          return Optional.of(itemInfo);
        }
      }
    }

    return Optional.absent();
  }

  // Billing status values: 1 = pending, 2 = billed, 3 = failed.
  private static boolean isBilledOrFailed(final PurchaseStatus purchaseStatus)
  {
    final boolean result;
    // Any other value, pending included, gives false.
    switch (purchaseStatus.getBillingStatus())
    {
      case 2:
      case 3:
        result = true;
        break;
      default:
        result = false;
        break;
    }
    return result;
  }

  private static boolean isPending(final PurchaseStatus purchaseStatus)
  {
    return 1 == purchaseStatus.getBillingStatus();
  }

  private static boolean isSupported(final PurchaseStatus purchaseStatus)
  {
    // True only for 1, 2 or 3; statuses with any other value are dropped by sortPurchaseStatuses.
    return isBilledOrFailed(purchaseStatus) || isPending(purchaseStatus);
  }

  /**
   * Static so the broadcast receiver can reach it with its own Context. The status is saved
   * through a fresh manager first, so it survives even when no instance is running, and is then
   * handed to the live instance if there is one.
   */
  static void onBroadcastedPurchaseResult(final Context context, final PurchaseStatus purchaseStatus)
  {
    final FortumoPersistenceManager manager = FortumoPersistenceManager.getInstance(context);
    try
    {
      manager.insert(purchaseStatus);
    }
    finally
    {
      manager.destroy();
    }

    FortumoIAP instance = null;
    // Only the snapshot is taken under the class lock. shutDown holds the instance monitor and
    // then takes the class lock, so calling the synchronized instance method while holding the
    // class lock would take the two locks in the opposite order.
    synchronized (FortumoIAP.class)
    {
      if (null != _instance)
      {
        // The referent may already be collected, which leaves instance null and skips delivery.
        instance = _instance.get();
      }
    }

    if (null != instance)
    {
      instance.addToPurchaseStatusQueue(purchaseStatus);
    }
  }

  private synchronized void processPurchaseStatusQueue()
  {
    // Two gates: processing must have been opened, and no purchase activity may be open, since its
    // result could still change the set of statuses.
    if (_canProcessPurchaseStatusQueue && (_purchasingSemaphore.availablePermits() != 0))
    {
      final List<PurchaseStatus> purchaseStatusList = new ArrayList<PurchaseStatus>();
      while (!_purchaseStatusQueue.isEmpty())
      {
        purchaseStatusList.add(_purchaseStatusQueue.poll());
      }

      if (!purchaseStatusList.isEmpty())
      {
        _log.debug("processPurchaseStatusQueue: {}", purchaseStatusList);

        // Collapses the batch to one status per token before anything is reported.
        final List<PurchaseStatus> sortedPurchaseStatusList = sortPurchaseStatuses(purchaseStatusList);
        _log.debug("processPurchaseStatusQueue: sorted - {}", sortedPurchaseStatusList);

        // Callbacks run on the calling thread while this object's monitor is held.
        for (final PurchaseStatus purchaseStatus : sortedPurchaseStatusList)
        {
          // A status whose service ID matches no configured item is still reported, with a null
          // item ID and UNKNOWN type.
          final Optional<FortumoItemInfo> itemInfo = findItemByServiceId(purchaseStatus.getServiceId());
          String itemId = null;
          InAppPurchaseType type = InAppPurchaseType.UNKNOWN;
          if (itemInfo.isPresent())
          {
            itemId = itemInfo.get().getSku();
            type = itemInfo.get().getType();
          }
          switch (purchaseStatus.getBillingStatus())
          {
            // Pending statuses reach this point only from purchase requests, because
            // sortPurchaseStatuses accepts server notifications only when billed or failed.
            case 1:
            {
              _callbacks.onPurchasePending(purchaseStatus.getToken(), itemId, purchaseStatus.getResponseOrigin());
              break;
            }
            case 2:
            {
              final Receipt receipt = purchaseStatus.asReceipt(itemId, type);
              _callbacks.onPurchaseSuccessful(receipt, purchaseStatus.getResponseOrigin());
              break;
            }
            case 3:
            {
              _callbacks.onPurchaseFailed(new RequestFailedException("Failed"), purchaseStatus.getToken(), itemId, purchaseStatus.getResponseOrigin());
              break;
            }
            default:
            {
              // Not reached through sortPurchaseStatuses, which keeps only statuses 1 to 3.
              throw new AssertionError(String.format("Unexpected status %d", purchaseStatus.getBillingStatus()));
            }
          }
        }
      }
    }
  }

  /**
   * Sort purchase statuses so that for the same token state overwrites are only possible in the order:
   *   PENDING -> (BILLED | FAILED)
   */
  private static List<PurchaseStatus> sortPurchaseStatuses(final List<PurchaseStatus> purchaseStatusList)
  {
    // Two passes put purchase-request statuses in first and server notifications second, and the
    // LinkedHashMap keeps each token's first position. Statuses of any other origin are dropped.
    // Example: input [notification billed T, request pending T] stores pending T in the first
    // pass, and the second pass replaces it with billed T, giving [billed T].
    final Map<String, PurchaseStatus> purchaseStatusesMap = new LinkedHashMap<String, PurchaseStatus>();
    for (final PurchaseStatus purchaseStatus : purchaseStatusList)
    {
      if ((ResponseOrigin.PURCHASE_REQUEST == purchaseStatus.getResponseOrigin()) && isSupported(purchaseStatus))
      {
        final String token = purchaseStatus.getToken();
        purchaseStatusesMap.put(token, updateStatus(purchaseStatusesMap.get(token), purchaseStatus));
      }
    }
    for (final PurchaseStatus purchaseStatus : purchaseStatusList)
    {
      if ((ResponseOrigin.SERVER_NOTIFICATION == purchaseStatus.getResponseOrigin()) && isBilledOrFailed(purchaseStatus))
      {
        final String token = purchaseStatus.getToken();
        purchaseStatusesMap.put(token, updateStatus(purchaseStatusesMap.get(token), purchaseStatus));
      }
    }

    final List<PurchaseStatus> result = new ArrayList<PurchaseStatus>();
    result.addAll(purchaseStatusesMap.values());
    return result;
  }

  private static PurchaseStatus updateStatus(final PurchaseStatus oldPurchaseStatus, final PurchaseStatus newPurchaseStatus)
  {
    PurchaseStatus result;
    // Keeps the old status when it is already billed or failed, or when the new one is not. So
    // pending then pending keeps the first, pending then billed takes billed, and billed then
    // failed keeps billed: the first final status wins.
    if ((null != oldPurchaseStatus) && (isBilledOrFailed(oldPurchaseStatus) || !isBilledOrFailed(newPurchaseStatus)))
    {
      result = oldPurchaseStatus;
    }
    else
    {
      result = newPurchaseStatus;
    }
    return result;
  }

  /**
   * Deletes every saved entry with this token, so it is not queued again at the next startUp.
   */
  public void confirm(final String token, final String itemId, final InAppPurchaseType type)
  {
    assertRunning();

    // Mark transaction as handled by the game.
    _persistenceManager.delete(token);
  }

  public void destroy()
  {
    // Returns at once; shutDown runs later through the Guava service machinery.
    stopAsync();
  }

  public String getUserId()
  {
    return null;
  }

  public XLogger getXLogger()
  {
    return _log;
  }

  public void init()
  {
    // A Guava service can start only from NEW, so a second init fails here with
    // IllegalStateException.
    Preconditions.checkState(state() == State.NEW, "Can initialize only once");

    // Registered before startAsync so the running or failed transition cannot be missed;
    // directExecutor runs it on the thread that makes the transition.
    addListener(new Listener()
    {
      public void failed(final State from, final Throwable throwable)
      {
        _callbacks.onFailed(throwable);
      }

      public void running()
      {
        _callbacks.onConnected();
      }
    }, MoreExecutors.directExecutor());
    startAsync();
  }

  public boolean isSupported(final StoreCapability storeCapability)
  {
    boolean result;
    switch (storeCapability)
    {
      case QUERY_STORE_ITEMS:
      case SUBSCRIPTIONS:
      {
        result = false;
        break;
      }
      case USER_CAN_CHOOSE_AMOUNT:
      {
        result = true;
        break;
      }
      default:
      {
        // Any capability other than the three listed throws.
        throw new UnsupportedOperationException(String.format("Unsupported capability: %s", storeCapability));
      }
    }
    return result;
  }

  public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data)
  {
    if (REQUEST_CODE == requestCode)
    {
      // Released for any result with this code before the data is looked at, so a later
      // requestPurchase can proceed even when this result is a failure.
      _purchasingSemaphore.release();
      if (null == data)
      {
        _callbacks.onPurchaseFailed(new RequestFailedException("No data"), null, null, ResponseOrigin.PURCHASE_REQUEST);
      }
      else
      {
        final PurchaseStatus purchaseStatus = PurchaseStatus.from(new PaymentResponse(data));
        _log.debug("PurchaseStatus: {}", purchaseStatus);
        switch (resultCode)
        {
          case Activity.RESULT_OK:
          {
            // Only billed results are saved here; pending or failed results from the activity are
            // just queued.
            if (2 == purchaseStatus.getBillingStatus())
            {
              _persistenceManager.insert(purchaseStatus);
            }
            // Queued rather than reported directly, so it is merged with broadcast statuses for
            // the same token.
            addToPurchaseStatusQueue(purchaseStatus);
            break;
          }
          case Activity.RESULT_CANCELED:
          {
            String itemId = null;
            final Optional<FortumoItemInfo> itemInfo = findItemByServiceId(purchaseStatus.getServiceId());
            if (itemInfo.isPresent())
            {
              itemId = itemInfo.get().getSku();
            }
            // Cancellation is reported at once and never goes through the queue.
            _callbacks.onPurchaseCancelled(itemId);
            break;
          }
        }
      }
      // With the permit free again, statuses queued while the activity was open, such as
      // broadcasts, are delivered now.
      processPurchaseStatusQueue();
    }
  }

  public void queryOwnedItems()
  {
    assertRunning();

    // Opens the queue and flushes anything already waiting before the lookups start.
    _canProcessPurchaseStatusQueue = true;
    processPurchaseStatusQueue();

    final List<FortumoItemInfo> nonConsumableItemInfoList = new ArrayList<FortumoItemInfo>();
    for (final FortumoItemInfo itemInfo : _itemInfoMap.values())
    {
      // Only INAPPPURCHASE_MANAGED items are looked up, so consumable items never appear in the
      // result.
      if (InAppPurchaseType.INAPPPURCHASE_MANAGED == itemInfo.getType())
      {
        nonConsumableItemInfoList.add(itemInfo);
      }
    }

    if (nonConsumableItemInfoList.isEmpty())
    {
      // With nothing to look up, success is reported at once, on the calling thread, with empty
      // lists.
      _callbacks.onQueryOwnedItemsSuccessful(
        new ArrayList<Receipt>(),
        new ArrayList<Throwable>()
      );
    }
    else
    {
      // Synchronized because the failure callbacks below can run on several pool threads at once.
      final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());

      final List<ListenableFuture<Receipt>> futures = new ArrayList<ListenableFuture<Receipt>>();
      // Used only to number the log lines; the lock keeps each increment together with its log
      // line.
      final AtomicInteger requestCount = new AtomicInteger();
      final int nonConsumableItemInfoCount = nonConsumableItemInfoList.size();
      for (final FortumoItemInfo itemInfo : nonConsumableItemInfoList)
      {
        final ListenableFuture<Receipt> future = _queryOwnedItemsExecutor.submit(new Callable<Receipt>()
        {
          public Receipt call()
          {
            Receipt receipt = null;

            final Activity currentActivity = _platformEnvironment.getCurrentActivity();
            synchronized (requestCount)
            {
              _log.debug("getPurchaseHistory({}) [{}/{}]",
                  itemInfo.getSku(),
                  requestCount.incrementAndGet(),
                  nonConsumableItemInfoCount
              );
            }

            // Blocking call on a pool thread, bounded by the timeout constant.
            final Iterable<PaymentResponse> responses = Fortumo.getPurchaseHistory(currentActivity, itemInfo.getServiceId(), itemInfo.getInApplicationSecret(), GET_PURCHASE_HISTORY_TIMEOUT_MS);
            for (final PaymentResponse response : responses)
            {
              final PurchaseStatus purchaseStatus = PurchaseStatus.from(response);

              if (_log.isDebugEnabled())
              {
                _log.debug("{}", purchaseStatus.toString());
              }

              // Entries for another service ID are logged and skipped.
              if (!itemInfo.getServiceId().equals(response.getServiceId()))
              {
                _log.error("getPurchaseHistory({}) Requested service ID '{}', got service ID '{}'", itemInfo.getSku(), itemInfo.getServiceId(), response.getServiceId());
                continue;
              }

              // Only a billed entry yields a receipt, and the first one found ends the loop;
              // pending and failed entries are ignored.
              switch (response.getBillingStatus())
              {
                case 2:
                {
                  receipt = purchaseStatus.asReceipt(itemInfo.getSku(), itemInfo.getType());
                  break;
                }
              }

              if (null != receipt)
              {
                break;
              }
            }

            if (null == receipt)
            {
              _log.debug("getPurchaseHistory({}) - don't own", itemInfo.getSku());
            }

            // A null result means the item is not owned; the combined callback filters it out.
            return receipt;
          }
        });
        futures.add(future);

        // successfulAsList puts null in place of a failed future, so the cause is kept here
        // instead and passed on with the receipts.
        Futures.addCallback(future, new FutureCallback<Receipt>()
        {
          public void onFailure(Throwable t)
          {
            errors.add(t);
          }

          public void onSuccess(Receipt result)
          {
            // Ignored
          }
        }, MoreExecutors.directExecutor());
      }

      // Fires once every lookup has finished or failed, on the thread that completes the last one.
      Futures.addCallback(Futures.successfulAsList(futures), new FutureCallback<List<Receipt>>()
      {
        public void onFailure(Throwable t)
        {
          _callbacks.onQueryStoreItemsFailed(t);
        }

        public void onSuccess(final List<Receipt> results)
        {
          final List<Receipt> receipts = new ArrayList<Receipt>();
          for (final Receipt receipt : results)
          {
            if (null != receipt)
            {
              receipts.add(receipt);
            }
          }

          _callbacks.onQueryOwnedItemsSuccessful(receipts, errors);
        }
      }, MoreExecutors.directExecutor());
    }
  }

  public void queryStoreItems(final List<String> skuList)
  {
    assertRunning();

    // Always reported through the failure callback instead of being thrown, once the running check
    // has passed.
    final UnsupportedOperationException exception = new UnsupportedOperationException("queryStoreItems() is not supported");
    _callbacks.onQueryStoreItemsFailed(exception);
  }

  public void requestPurchase(final String sku, final InAppPurchaseType type, final String payload)
  {
    assertRunning();
    // Checked in order: running, non-null SKU, not a subscription, then a known SKU; each failure
    // throws.
    Preconditions.checkNotNull(sku, "sku == null");
    if (InAppPurchaseType.SUBSCRIPTION == type)
    {
      throw new UnsupportedOperationException("Subscriptions are not supported");
    }

    final FortumoItemInfo itemInfo = _itemInfoMap.get(sku);
    Preconditions.checkState(null != itemInfo, String.format("Unknown SKU '%s'", sku));

    // A second call while a purchase activity is open gets a failure callback instead of an
    // exception.
    if (!_purchasingSemaphore.tryAcquire())
    {
      _callbacks.onPurchaseFailed(
        new IllegalStateException("There can be only one ongoing requestPurchase() at a time"),
        null,
        sku,
        ResponseOrigin.PURCHASE_REQUEST
      );
    }
    else
    {
      try
      {
        // Opens the queue; it still stays held by the semaphore until the activity result arrives.
        _canProcessPurchaseStatusQueue = true;

        final Activity currentActivity = _platformEnvironment.getCurrentActivity();
        final PaymentRequestBuilder builder = new PaymentRequestBuilder();
        builder.setService(itemInfo.getServiceId(), itemInfo.getInApplicationSecret());
        if (null != itemInfo.getDisplayString())
        {
          builder.setDisplayString(itemInfo.getDisplayString());
        }
        // Every type other than INAPPPURCHASE_MANAGED, including INAPPPURCHASE and UNKNOWN, is
        // sent as consumable.
        builder.setConsumable(itemInfo.getType() != InAppPurchaseType.INAPPPURCHASE_MANAGED);
        if (null != itemInfo.getProductName())
        {
          builder.setProductName(itemInfo.getProductName());
        }
        // An icon ID of 0 is taken to mean no icon.
        if (0 != itemInfo.getIconId())
        {
          builder.setIcon(itemInfo.getIconId());
        }

        final PaymentRequest request = builder.build();
        _platformEnvironment.getCurrentActivity().startActivityForResult(request.toIntent(currentActivity), REQUEST_CODE);
      }
      catch (final RuntimeException e)
      {
        // Without this release a failed launch would leave the permit taken and block every later
        // purchase; the exception is then rethrown unchanged.
        _purchasingSemaphore.release();
        throw e;
      }
      catch (final Error e)
      {
        _purchasingSemaphore.release();
        throw e;
      }
    }
  }

  @Override
  protected synchronized void shutDown()
  {
    // Broadcasts are switched off and the instance link cleared first, so later broadcast statuses
    // are only saved, not delivered.
    Fortumo.disablePaymentBroadcast(_platformEnvironment.getCurrentActivity());
    synchronized (FortumoIAP.class)
    {
      _instance = null;
    }
    _persistenceManager.destroy();

    final ListeningExecutorService queryOwnedItemsExecutor = _queryOwnedItemsExecutor;
    _queryOwnedItemsExecutor = null;
    if (null != queryOwnedItemsExecutor)
    {
      // shutdownNow interrupts lookups that are running and drops those still waiting.
      queryOwnedItemsExecutor.shutdownNow();
    }
  }

  @Override
  protected synchronized void startUp()
  {
    final Activity currentActivity = _platformEnvironment.getCurrentActivity();
    final boolean isActivityAlive = true;
    if (isActivityAlive)
    {
      Fortumo.setLoggingEnabled(_debug);
      synchronized (FortumoIAP.class)
      {
        // Registered before broadcasts are enabled, so the first broadcast can already reach this
        // instance.
        _instance = new WeakReference<FortumoIAP>(this);
      }
      // Saved statuses come back marked as server notifications and wait in the queue until
      // requestPurchase or queryOwnedItems opens it.
      final Iterable<PurchaseStatus> purchaseStatusList = _persistenceManager.select();
      for (final PurchaseStatus purchaseStatus : purchaseStatusList)
      {
        _purchaseStatusQueue.add(purchaseStatus);
      }
      Fortumo.enablePaymentBroadcast(currentActivity, "com.nordanix.plugins.ainapppurchase.PAYMENT_BROADCAST_PERMISSION");
    }
  }

  public void validateSkus(final List<String> skus)
  {
    assertRunning();
    Preconditions.checkNotNull(skus, "skus == null");

    final List<String> unknownSkus = new ArrayList<String>();

    int i = 0;
    for (final String sku : skus)
    {
      // Null entries throw NullPointerException naming their index.
      Preconditions.checkNotNull(sku, String.format("skus[%d] == null", i));
      ++i;

      if (!_itemInfoMap.containsKey(sku))
      {
        unknownSkus.add(sku);
      }
    }

    // Collects every unknown SKU before throwing once. Example: with only "a" configured, ["a",
    // "x", "y"] gives "Unknown SKUs: x, y".
    if (!unknownSkus.isEmpty())
    {
      final String joinedSku = Joiner.on(", ").join(unknownSkus);
      throw new IllegalStateException("Unknown SKUs: " + joinedSku);
    }
  }
}
