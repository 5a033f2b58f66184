/*
 * Holds one arithmetic question as four int fields: the two operands, an operator code and the
 * result. The setters store values unchecked, and nothing here derives the result from the other
 * three.
 */
package cn.solrelin.application.memorytest;

/**
 * One calculation item: first ? second = result, made with the operator.
 */
public class CalculateItem {
	private int firstNumber;
	private int secondNumber;
	private int operator;
	private int result;
	
	public int getFirstNumber() {
		return firstNumber;
	}
	public void setFirstNumber(int firstNumber) {
		this.firstNumber = firstNumber;
	}
	public int getSecondNumber() {
		return secondNumber;
	}
	public void setSecondNumber(int secondNumber) {
		this.secondNumber = secondNumber;
	}
	public void setOperator(int operator) {
		this.operator = operator;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
}
