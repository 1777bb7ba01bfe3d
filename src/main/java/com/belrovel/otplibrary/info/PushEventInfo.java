/*
 * Holds the values of one push event: two integer codes, type and format, plus eight text fields
 * for user, domain, title, code, sign text and password values. It is a plain holder with a getter
 * and setter for each field and no checks.
 */
package com.belrovel.otplibrary.info;

public class PushEventInfo {
	/**
	 * type and format are stored as given, and no range is enforced here.
	 */
	int type;
	int format;
	String userName;
	String corpDomain;
	String cellDomain;
	String title_1;
	String title_2;
	String corpCode;
	String signText;
	String password;

	
	/**
	 * Every text field starts as "" rather than null, so getters on an object built this way
	 * return non-null values until a setter stores a null.
	 */
	public PushEventInfo(int type, int format) {
		super();
		this.type = type;
		this.format = format;

		this.userName = "";
		this.corpDomain = "";
		this.cellDomain = "";
		this.title_1 = "";
		this.title_2 = "";
		this.corpCode = "";
		this.signText = "";
		this.password = "";
	}
	/**
	 * Arguments are stored as given, so any null passed in comes back from the matching getter.
	 */
	public PushEventInfo(int type, int format, String userName, String corpDomain, String cellDomain, String title_1, String title_2, String corpCode, String signText, String password) {
		super();
		this.type = type;
		this.format = format;
		this.userName = userName;
		this.corpDomain = corpDomain;
		this.cellDomain = cellDomain;
		this.title_1 = title_1;
		this.title_2 = title_2;
		this.corpCode = corpCode;
		this.signText = signText;
		this.password = password;
	}
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getFormat() {
		return format;
	}
	public void setFormat(int format) {
		this.format = format;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCorpDomain() {
		return corpDomain;
	}
	public void setCorpDomain(String corpDomain) {
		this.corpDomain = corpDomain;
	}
	public String getCellDomain() {
		return cellDomain;
	}
	public void setCellDomain(String cellDomain) {
		this.cellDomain = cellDomain;
	}
	public String getTitle_1() {
		return title_1;
	}
	public void setTitle_1(String title_1) {
		this.title_1 = title_1;
	}
	public String getTitle_2() {
		return title_2;
	}
	public void setTitle_2(String title_2) {
		this.title_2 = title_2;
	}
	public String getCorpCode() {
		return corpCode;
	}
	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}
	public String getSignText() {
		return signText;
	}
	public void setSignText(String signText) {
		this.signText = signText;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	 
}
