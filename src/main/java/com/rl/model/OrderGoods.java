/*
 * Serializable line-item record with plain getters and setters; nothing here derives one field
 * from another. price is a double and num an int, and no total is computed in this class.
 */
package com.rl.model;

import java.io.Serializable;

public class OrderGoods implements Serializable {
	private String subOrdId;// 子订单id
	private String cdtName;
	private String custDel;
	private String itemId;
	private String skuCode;
	private String skuId;
	private double price;
	private int num;
	private String picUrl;
	private String title;
	/**
	 * Stored as an int with no range checking; it defaults to 0.
	 */
	private int isComment;

	/**
	 * Independent of isSelect below. This one uses getSelected/setSelected and the other uses
	 * isSelect/setSelect, so setting one never changes the other.
	 */
	private boolean selected;

	private boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getItemId() {
		return itemId;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getSubOrdId() {
		return subOrdId;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}

	public int getNum() {
		return num;
	}

	public String getCdtName() {
		return cdtName;
	}

	public String getCustDel() {
		return custDel;
	}

	public int getIsComment() {
		return isComment;
	}

	public String getSkuCode() {
		return skuCode;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setSubOrdId(String subOrdId) {
		this.subOrdId = subOrdId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setCdtName(String cdtName) {
		this.cdtName = cdtName;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public void setCustDel(String custDel) {
		this.custDel = custDel;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
