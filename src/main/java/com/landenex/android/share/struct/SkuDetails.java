/*
 * Plain holder for one store product's details; priceAmountMicros is in millionths, so 990000 goes
 * with a price of €0.99.
 */
package com.landenex.android.share.struct;

public class SkuDetails {
    public String productId;
    public String name;
    public String title;
    public String description;
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String type;
}
