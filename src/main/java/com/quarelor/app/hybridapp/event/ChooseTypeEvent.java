package com.quarelor.app.hybridapp.event;

/**
 * Posted when a station is picked from the list. It carries the station text, its list index as a
 * string, the main url, title and zwurl.
 */
public class ChooseTypeEvent extends BaseEvent {

	public String text;
	
	public String dicTypeId;

	private String url;

	private String title;

	private String zwurl;

	/**
	 * Values are stored exactly as given; none is checked for null.
	 */
	public ChooseTypeEvent(String text, String dicTypeId, String url,
			String title,String zwurl) {
		super();
		this.text = text;
		this.dicTypeId = dicTypeId;
		this.url = url;
		this.title = title;
		this.zwurl = zwurl;
	}
	
	

	public String getText() {
		return text;
	}



	public void setText(String text) {
		this.text = text;
	}



	public String getDicTypeId() {
		return dicTypeId;
	}



	public void setDicTypeId(String dicTypeId) {
		this.dicTypeId = dicTypeId;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public String getZwurl() {
		return zwurl;
	}

	public void setZwurl(String zwurl) {
		this.zwurl = zwurl;
	}
}
