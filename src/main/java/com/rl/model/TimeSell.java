package com.rl.model;

/**
 * Fields chooseId, limitedName, picUrl, time and prmApplyId match the extras TimeSellInfoFragment
 * reads.
 */
public class TimeSell {
	public String chooseId;
	public String discount;
	public String limitedName;
	public String picUrl;
	public long time;
	public String prmApplyId;

	public String startTime;
	public String endTime;

}
