/*
 * A mutable pair of an int index and a DeviceFlags item, read and set through package-private
 * accessors.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

class Slot {
	private int index;
	private DeviceFlags item;

	void setIndex(int index) {
		this.index = index;
	}

	int getIndex() {
		return index;
	}

	void setItem(DeviceFlags item) {
		this.item = item;
	}

	DeviceFlags getItem() {
		return item;
	}
}
