/*
 * Enum whose only constant, DEFAULT, supplies the image folder "img/".
 */
package com.rl.pic;

public enum ImageLoaderFile {

	DEFAULT {

		@Override
		public String getFolder() {

			return "img/";
		}
	};

	public abstract String getFolder();
}
