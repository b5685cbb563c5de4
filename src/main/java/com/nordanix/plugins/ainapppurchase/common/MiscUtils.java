/*
 * Maps the generic INAPPPURCHASE type to its managed or unmanaged variant by the flag and returns
 * every other type unchanged.
 */
package com.nordanix.plugins.ainapppurchase.common;

import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;

public class MiscUtils
{
  public static InAppPurchaseType adjustType(InAppPurchaseType type, boolean isManaged)
  {
    if (InAppPurchaseType.INAPPPURCHASE == type)
    {
      type = isManaged
        ? InAppPurchaseType.INAPPPURCHASE_MANAGED
        : InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
    }

    return type;
  }
}
