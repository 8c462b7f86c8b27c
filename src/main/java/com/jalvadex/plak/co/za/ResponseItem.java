/*
 * Holds one response entry as a label, an integer code and a note, set and read through plain
 * accessors.
 */
package com.jalvadex.plak.co.za;

public class ResponseItem {
	private String label;
	private int code;
	private String note;
	
	public String getLabel() {
		return label;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public int getCode() {
		return code;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getNote() {
		return note;
	}
}
