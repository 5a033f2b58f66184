/*
 * Mutable holder for one picture entry: position, rotation degrees, two int values, a flag and a
 * colour list, set and read without validation.
 */
package cn.solrelin.application.memorytest.dataitem;

import java.util.ArrayList;

public class PictureItem {
	private int position;
	private float degrees;
	private int rectOne;
	private int rectTwo;
	private boolean difFlag;
	/**
	 * Package-private, so same-package code can bypass the accessors.
	 */
	ArrayList<Integer> arrColors;
	
	public ArrayList<Integer> getArrColors() {
		return arrColors;
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show through
	 * getArrColors.
	 */
	public void setArrColors(ArrayList<Integer> arrColors) {
		this.arrColors = arrColors;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public float getDegrees() {
		return degrees;
	}
	public void setDegrees(float degrees) {
		this.degrees = degrees;
	}
	public int getRectOne() {
		return rectOne;
	}
	public void setRectOne(int rectOne) {
		this.rectOne = rectOne;
	}
	public int getRectTwo() {
		return rectTwo;
	}
	public void setRectTwo(int rectTwo) {
		this.rectTwo = rectTwo;
	}
	public boolean isDifFlag() {
		return difFlag;
	}
	public void setDifFlag(boolean difFlag) {
		this.difFlag = difFlag;
	}
	
}
