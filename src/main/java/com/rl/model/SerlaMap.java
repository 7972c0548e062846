/*
 * Wraps a Map so it can travel in an Intent as Serializable; writing it works only when the map
 * and all its keys and values are serializable.
 */
package com.rl.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 把列表的一行 Map 包起来，作为 Serializable 放进 Intent 传给编辑页。
 */
public class SerlaMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
