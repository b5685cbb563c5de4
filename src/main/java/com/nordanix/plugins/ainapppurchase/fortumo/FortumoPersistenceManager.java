/*
 * Keeps purchase statuses in a private SharedPreferences file as one Gson JSON list plus a SHA hex
 * digest of that JSON. insert and delete each read the whole list, change it and write it back,
 * under a lock shared by all instances. select checks the digest before parsing and clears both
 * keys when it does not match or the JSON cannot be parsed, so a damaged store yields an empty
 * list, not an error.
 */
package com.nordanix.plugins.ainapppurchase.fortumo;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

class FortumoPersistenceManager
{
  private static final int FORMAT_VERSION = 1;
  private static final String FORMAT_VERSION_KEY = "FORMAT_VERSION";
  /**
   * Static so that instances made by separate getInstance calls, such as the broadcast path and
   * the service, serialise against each other in the process.
   */
  private static final Object _guard = new Object();

  private static final String PENDING_TRANSACTIONS_DIGEST_KEY = "PENDING_TRANSACTIONS_DIGEST";
  private static final String PENDING_TRANSACTIONS_KEY = "PENDING_TRANSACTIONS";

  private final XLogger _log = XLoggerFactory.getXLogger(getClass());

  private final SharedPreferences _preferences;

  private FortumoPersistenceManager(final Context context)
  {
    _preferences = context.getSharedPreferences("AInAppPurchase.Fortumo", Context.MODE_PRIVATE);
  }

  private static void commit(final SharedPreferences.Editor editor)
  {
    // commit writes synchronously; a false result becomes a RuntimeException, so insert and delete
    // fail loudly.
    final boolean result = editor.commit();
    if (!result)
    {
      throw new RuntimeException("Failed to commit");
    }
  }

  private Gson createGson()
  {
    // Only fields with @Expose are written, further filtered by @Since/@Until against
    // FORMAT_VERSION.
    return new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .setVersion(FORMAT_VERSION)
        .create();
  }

  /**
   * Hashes a constant prefix plus the text with SHA-1 and formats each of the 20 bytes as two
   * lowercase hex digits, giving 40 characters.
   */
  private static String digest(final String text)
  {
    final byte[] bytesToDigest;
    final String textToDigest = Strings.nullToEmpty("android_id") + text;
    try
    {
      bytesToDigest = textToDigest.getBytes("UTF-8");
    }
    catch (final UnsupportedEncodingException e)
    {
      throw new UnsupportedOperationException("No UTF-8", e);
    }

    final MessageDigest messageDigest;
    try
    {
      messageDigest = MessageDigest.getInstance("SHA");
    }
    catch (final NoSuchAlgorithmException e)
    {
      throw new UnsupportedOperationException("No SHA digest", e);
    }

    final byte[] digest = messageDigest.digest(bytesToDigest);
    String result = "";
    for (final byte b : digest)
    {
      result += String.format("%02x", b);
    }
    return result;
  }

  public static FortumoPersistenceManager getInstance(final Context context)
  {
    // Builds a new instance on every call; all of them use the same preferences file and lock.
    return new FortumoPersistenceManager(context);
  }

  private void save(final Iterable<PurchaseStatus> purchaseStatuses)
  {
    final Gson gson = createGson();
    final String json = gson.toJson(purchaseStatuses, new TypeToken<Collection<PurchaseStatus>>()
    {
    }.getType());
    final String jsonDigest = digest(json);

    // JSON, digest and format version go in one editor and are committed together.
    final SharedPreferences.Editor editor = _preferences.edit();
    editor.putString(PENDING_TRANSACTIONS_KEY, json);
    editor.putString(PENDING_TRANSACTIONS_DIGEST_KEY, jsonDigest);
    editor.putInt(FORMAT_VERSION_KEY, FORMAT_VERSION);
    commit(editor);
  }

  public void destroy()
  {
    // Ignored
  }

  public void delete(String token)
  {
    synchronized (_guard)
    {
      final Iterable<PurchaseStatus> purchaseStatuses = select();

      final List<PurchaseStatus> remainingPurchaseStatuses = new ArrayList<PurchaseStatus>();
      for (final PurchaseStatus purchaseStatus : purchaseStatuses)
      {
        // Objects.equal matches null with null. Every entry with the token is removed; an unknown
        // token rewrites the list unchanged.
        final boolean shouldDelete = Objects.equal(purchaseStatus.getToken(), token);

        if (!shouldDelete)
        {
          remainingPurchaseStatuses.add(purchaseStatus);
        }
      }

      save(remainingPurchaseStatuses);
    }
  }

  public void insert(PurchaseStatus purchaseStatus)
  {
    synchronized (_guard)
    {
      final List<PurchaseStatus> newPurchaseStatusList = new ArrayList<PurchaseStatus>();

      for (final PurchaseStatus row : select())
      {
        newPurchaseStatusList.add(row);
      }

      // No duplicate check: inserting the same token twice stores two entries.
      newPurchaseStatusList.add(purchaseStatus);

      save(newPurchaseStatusList);
    }
  }

  public Iterable<PurchaseStatus> select()
  {
    synchronized (_guard)
    {
      final String json = _preferences.getString(PENDING_TRANSACTIONS_KEY, "");
      final String jsonDigest = _preferences.getString(PENDING_TRANSACTIONS_DIGEST_KEY, "");
      // On first use both keys are missing, so the empty JSON hashes to 40 characters that do not
      // match the empty stored digest, and the code clears the keys and returns an empty list.
      final String digest = digest(json);

      Collection<PurchaseStatus> result;
      try
      {
        if (digest.equalsIgnoreCase(jsonDigest))
        {
          final Gson gson = createGson();
          result = gson.fromJson(json, new TypeToken<Collection<PurchaseStatus>>()
          {
          }.getType());

          for (final PurchaseStatus purchaseStatus : result)
          {
            // Every loaded status is marked as a server notification, so sortPurchaseStatuses
            // keeps only billed or failed ones.
            purchaseStatus.setResponseOrigin(ResponseOrigin.SERVER_NOTIFICATION);
          }

          return result;
        }
      }
      catch (final JsonSyntaxException e)
      {
        _log.error(String.format("Failed to parse JSON: '%s'", json), e);
      }

      // Reached on a digest mismatch or a parse error; both keys are removed so the bad data is
      // not read again.
      final SharedPreferences.Editor editor = _preferences.edit();
      editor.remove(PENDING_TRANSACTIONS_KEY);
      editor.remove(PENDING_TRANSACTIONS_DIGEST_KEY);
      commit(editor);

      result = new ArrayList<PurchaseStatus>();
      return result;
    }
  }
}
