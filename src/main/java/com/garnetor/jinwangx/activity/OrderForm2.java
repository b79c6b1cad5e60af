package com.garnetor.jinwangx.activity;

/**
 * 订单确认（其他店铺）：与OrderForm相同，店铺由"shopId"给出。
 */
public class OrderForm2 extends OrderForm {
}
