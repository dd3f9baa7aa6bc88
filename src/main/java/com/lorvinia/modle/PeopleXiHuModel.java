/*
 * Plain data holder for a person's contact details: six private String fields with getters and
 * setters, all null until set. It does not implement Serializable, so unlike ActAndXiHUOrg it
 * cannot go through Java serialization.
 */
package com.lorvinia.modle;

@SuppressWarnings("serial")
public class PeopleXiHuModel  {
	
	private String cractName;
	private String cractMobile;
	private String cractEmail;
	private String cractCrorgUuid;
	private String cractCode;
	private String cractUnid;
	public String getCractName() {
		return cractName;
	}
	public String getCractMobile() {
		return cractMobile;
	}
	public String getCractEmail() {
		return cractEmail;
	}
	public String getCractCrorgUuid() {
		return cractCrorgUuid;
	}
	
	public void setCractName(String cractName) {
		this.cractName = cractName;
	}
	public void setCractMobile(String cractMobile) {
		this.cractMobile = cractMobile;
	}
	public void setCractEmail(String cractEmail) {
		this.cractEmail = cractEmail;
	}
	public void setCractCrorgUuid(String cractCrorgUuid) {
		this.cractCrorgUuid = cractCrorgUuid;
	}

	/**
	 * Declared below the first accessors but used like the other fields; its getter and setter
	 * follow directly.
	 */
	private String cractdepartment;
	
	
	
	public String getCractdepartment() {
		return cractdepartment;
	}
	public void setCractdepartment(String cractdepartment) {
		this.cractdepartment = cractdepartment;
	}
	
	/**
	 * Only calls Object's constructor, so every field stays null until a setter runs.
	 */
	public PeopleXiHuModel() {
		super();
	}
	public String getCractCode() {
		return cractCode;
	}
	public String getCractUnid() {
		return cractUnid;
	}
	public void setCractCode(String cractCode) {
		this.cractCode = cractCode;
	}
	public void setCractUnid(String cractUnid) {
		this.cractUnid = cractUnid;
	}
	
}
