/*
 * Serializable record for one node of the contacts tree, holding either a person or an
 * organisation in plain String fields with no validation. ContactsItemClickListener reads
 * cmmNodeType to tell the two apart. It uses uuid either to open the person or to load the node's
 * children. The other fields are stored and returned as set.
 */
package com.lorvinia.modle;

import java.io.Serializable;

public class ActAndXiHUOrg implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -1005968671158656905L;
	
	/**
	 * Passed as the "Uuid" extra for a person, or used as the parent uuid when a node's children
	 * are loaded.
	 */
	private String uuid;
	private String crorgLevelCode;
	private String crorgFullName;
	/**
	 * The list click handler treats "U" and "0" as people and any other value as a node to drill
	 * into. It must be non-null whenever a row is tapped.
	 */
	private String cmmNodeType;
	private String cractName;
	private String cractMobile;
	private String cractEmail;
	private String cractdepartment;
	// 全称
	private String cractFullName;
	private String cractVirtualNum;
    private String cractCode;
    private String cractOfficeNum;
    
    private String cractCrorgUuid;
    
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String addTime;
    private String relevanceOrgPath;
    
    
	

	/**
	 * @return the relevanceOrgPath
	 */
	public String getRelevanceOrgPath() {
		return relevanceOrgPath;
	}

	/**
	 * @param relevanceOrgPath the relevanceOrgPath to set
	 */
	public void setRelevanceOrgPath(String relevanceOrgPath) {
		this.relevanceOrgPath = relevanceOrgPath;
	}

	/**
	 * @return the cractOfficeNum
	 */
	public String getCractOfficeNum() {
		return cractOfficeNum;
	}

	/**
	 * @param cractOfficeNum the cractOfficeNum to set
	 */
	public void setCractOfficeNum(String cractOfficeNum) {
		this.cractOfficeNum = cractOfficeNum;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCrorgLevelCode() {
		return crorgLevelCode;
	}

	public String getCrorgFullName() {
		return crorgFullName;
	}

	public String getCmmNodeType() {
		return cmmNodeType;
	}

	public String getCractName() {
		return cractName;
	}

	public String getCractMobile() {
		return cractMobile;
	}

	public String getCractEmail() {
		return cractEmail;
	}

	public String getCractdepartment() {
		return cractdepartment;
	}

	public String getCractFullName() {
		return cractFullName;
	}

	public String getCractVirtualNum() {
		return cractVirtualNum;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCrorgLevelCode(String crorgLevelCode) {
		this.crorgLevelCode = crorgLevelCode;
	}

	public void setCrorgFullName(String crorgFullName) {
		this.crorgFullName = crorgFullName;
	}

	public void setCmmNodeType(String cmmNodeType) {
		this.cmmNodeType = cmmNodeType;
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

	public void setCractdepartment(String cractdepartment) {
		this.cractdepartment = cractdepartment;
	}

	public void setCractFullName(String cractFullName) {
		this.cractFullName = cractFullName;
	}

	public void setCractVirtualNum(String cractVirtualNum) {
		this.cractVirtualNum = cractVirtualNum;
	}

	/**
	 * Leaves every field null until the setters run.
	 */
	public ActAndXiHUOrg() {
		super();
	}

	public String getCractCode() {
		return cractCode;
	}

	public void setCractCode(String cractCode) {
		this.cractCode = cractCode;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getCractCrorgUuid() {
		return cractCrorgUuid;
	}

	public void setCractCrorgUuid(String cractCrorgUuid) {
		this.cractCrorgUuid = cractCrorgUuid;
	}

	
}
