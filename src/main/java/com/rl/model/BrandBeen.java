/*
 * Plain holder for a brand name and its first character.
 */
package com.rl.model;

public class BrandBeen {
	private String name;
	private String firstCharacter;

	public BrandBeen(String name, String first_character)

	{
		this.name = name;
		this.firstCharacter = first_character;
	}

	/**
	 * Sets only firstCharacter; name stays null until setName is called.
	 */
	public BrandBeen(String first_character)

	{
		this.firstCharacter = first_character;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setFirstCharacter(String first_character) {
		this.firstCharacter = first_character;
	}

	public String getFirstCharacter() {
		return firstCharacter;
	}
}
