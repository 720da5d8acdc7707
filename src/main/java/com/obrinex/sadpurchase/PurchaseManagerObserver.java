/*
 * Typed purchase results: one purchase's status, the refreshed product list, and the statuses from
 * a status update or a restore.
 */
package com.obrinex.sadpurchase;

import com.obrinex.sadpurchase.structs.PurchaseProduct;
import com.obrinex.sadpurchase.structs.PurchaseStatus;

import java.util.List;

public interface PurchaseManagerObserver {
    void purchaseDidComplete(PurchaseStatus status);

    void updatePurchaseProduct(List<PurchaseProduct> list);

    void updateStatusDidComplete(List<PurchaseStatus> list);

    void restoreDidComplete(List<PurchaseStatus> list);
}
