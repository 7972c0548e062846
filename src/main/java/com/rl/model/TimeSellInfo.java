package com.rl.model;

/**
 * One item of the 620 response. Each field holds the value as text, or "null".
 */
public class TimeSellInfo {
	public String startTime;
	public String endTime;
	public String shpId;
	public String skuId;
	public String originalPrice;
	public String prmPrice;
	public String limitedName;
	public String commodityName;
	public String skuTitle;
	public String skuNum;
	public String skuPic;
	public String skuListPrice;
	public String skuFlashSalePrice;
}
