/*
 * Empty entity class with no fields or methods.
 */
package com.minovex.business.pay.entity;

public class GoodsOrderInfo {

}
