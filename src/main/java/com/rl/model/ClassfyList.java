/*
 * Plain holder for a category's id and display name, kept in public fields.
 */
package com.rl.model;

/**
 * 左侧一级分类：id 与名称。
 */
public class ClassfyList {
	public String id;
	public String name;
}
