package com.minovex.purchase.model;

import java.util.List;

/**
 * The products the app sells, asked for by PurchaseHelper.init.
 */
public interface InitCallback {

    List<String> getSubscribeSkuList();

    List<String> getInAppSkuList();
}
