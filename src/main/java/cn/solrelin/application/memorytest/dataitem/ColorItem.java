package cn.solrelin.application.memorytest.dataitem;

/**
 * One colour question: the word (a string id), its letters' colour and that colour's name, and
 * the fish behind it (a drawable id).
 */
public class ColorItem {
	private String strTextColor;
	private int text;
	private int textColor;
	private int backColor;
	
	public String getStrTextColor() {
		return strTextColor;
	}
	public void setStrTextColor(String strTextColor) {
		this.strTextColor = strTextColor;
	}
	public int getText() {
		return text;
	}
	public void setText(int text) {
		this.text = text;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getBackColor() {
		return backColor;
	}
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	
}
