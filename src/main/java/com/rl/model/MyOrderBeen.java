/*
 * Serializable order record with one getter and one setter per field, and no logic between fields.
 * Every field is a String, an int, a double or a boolean, so the whole object can be serialized,
 * for example as an Intent or Bundle extra. The string state and the int status are separate
 * fields; nothing here keeps them in step. Amounts are stored exactly as given: shippingFee as an
 * int, and contractedAmount, freeComment and payedComment as doubles.
 */
package com.rl.model;

import java.io.Serializable;

public class MyOrderBeen implements Serializable {
	private String id;
	private String deliveryNumber;
	private String orderId;
	private int shippingFee;
	private String placedTime;
	private double contractedAmount;
	private String title;
	private String shpName;
	private String state;

	/**
	 * Defaults to 0 until setStatus is called, while the String fields default to null.
	 */
	private int status;

	private String isPreOrder;

	/**
	 * Reached through isSelect() and setSelect(), the boolean accessor naming; defaults to false.
	 */
	private boolean isSelect;

	private double freeComment;

	private String statueName;

	private double payedComment;

	/**
	 * Has a getter and setter like the others, and is set independently of statueName.
	 */
	private String reStateName;

	public String getReStateName() {
		return reStateName;
	}

	public void setReStateName(String reStateName) {
		this.reStateName = reStateName;
	}

	public double getPayedComment() {
		return payedComment;
	}

	public void setPayedComment(double payedComment) {
		this.payedComment = payedComment;
	}

	public String getStatueName() {
		return statueName;
	}

	public void setStatueName(String statueName) {
		this.statueName = statueName;
	}

	public double getFreeComment() {
		return freeComment;
	}

	public void setFreeComment(double freeComment) {
		this.freeComment = freeComment;
	}

	public String getIsPreOrder() {
		return isPreOrder;
	}

	public String getState() {
		return state;
	}

	public int getStatus() {
		return status;
	}

	public String getId() {
		return id;
	}

	public String getDeliveryNumber() {
		return deliveryNumber;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getShippingFee() {
		return shippingFee;
	}

	public String getPlacedTime() {
		return placedTime;
	}

	public double getContractedAmount() {
		return contractedAmount;
	}

	public String getTitle() {
		return title;
	}

	public String getShpName() {
		return shpName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDeliveryNumber(String deliveryNumber) {
		this.deliveryNumber = deliveryNumber;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setShippingFee(int shippingFee) {
		this.shippingFee = shippingFee;
	}

	public void setPlacedTime(String placedTime) {
		this.placedTime = placedTime;
	}

	public void setContractedAmount(double contractedAmount) {
		this.contractedAmount = contractedAmount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShpName(String shpName) {
		this.shpName = shpName;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsPreOrder(String isPreOrder) {
		this.isPreOrder = isPreOrder;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
