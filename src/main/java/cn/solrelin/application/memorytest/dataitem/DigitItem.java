package cn.solrelin.application.memorytest.dataitem;

/**
 * One cell of the balloon grid: its position, its digit, its balloon image and its display flag.
 */
public class DigitItem {
	private int position;
	private int value;
	private int balloonId;
	private int flag;
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getBalloonId() {
		return balloonId;
	}
	public void setBalloonId(int balloonId) {
		this.balloonId = balloonId;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
