/*
 * Holds one ad response as plain strings: the ad URL, an error value, a display type, and a height
 * and width. Every field is set through the constructor or later through a setter, and is read
 * back through a getter. No value is parsed or checked, so the sizes stay text and any field may
 * be null.
 */
package com.tornedor.hns_endad.Data;

public class HNSADData {
	private String ad_url;
	private String error;
	private String display_type;
	private String display_size_h;
	private String display_size_w;
	
	/**
	 * Arguments are stored as given, with height passed before width.
	 */
	public HNSADData(String ad_url, String error, String display_type, String display_size_h, String display_size_w)
	{
		this.ad_url = ad_url;
		this.error = error;
		this.display_type = display_type;
		this.display_size_h = display_size_h;
		this.display_size_w = display_size_w;
	}
	
	public String getAd_url() {
		return ad_url;
	}
	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getDisplay_type() {
		return display_type;
	}
	public void setDisplay_type(String display_type) {
		this.display_type = display_type;
	}
	public String getDisplay_size_h() {
		return display_size_h;
	}
	public void setDisplay_size_h(String display_size_h) {
		this.display_size_h = display_size_h;
	}
	public String getDisplay_size_w() {
		return display_size_w;
	}
	public void setDisplay_size_w(String display_size_w) {
		this.display_size_w = display_size_w;
	}
	
}
