/*
 * Placement record holding position, size, label and description.
 */
package com.obleno.obfuscated.ads;

public class AdSlot {
	public int left;
	public int width;
	public int height;
	public String label;
	public int top;
	public String description;
}
