package com.rl.model;

import java.util.ArrayList;

public class TimeSellInfoTwo {
	/**
	 * Public and starts as an empty list, so it is non-null unless reassigned.
	 */
	public ArrayList<TimeSellInfo> datas = new ArrayList<TimeSellInfo>();
}
