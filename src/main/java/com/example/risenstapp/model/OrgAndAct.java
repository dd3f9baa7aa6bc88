/*
 * Holds one record of string properties named with crorg and cract prefixes, along with a nested
 * FEWKZ group and a selection flag. Most fields are public and are also wrapped by a getter and
 * setter that only read or write them, so code may use either route and the two always agree.
 * Nothing is validated, copied or computed, and no constructor is declared. A new instance
 * therefore starts with every string null, FEW null and the flag false.
 */
package com.example.risenstapp.model;

public class OrgAndAct {

    /**
     * These six fields are declared ahead of their accessors, while the rest are declared further
     * down. Field order has no effect on access in Java, so a new field may go anywhere in the
     * body.
     */
    public String cmmNodeType;
    public String crorgType;
    public String uuid;
    public String relevanceOrgPath;
    public String cractVirtualNum;
    public String crorgFullName;
    /**
     * Like every accessor here, this returns the raw field, so it yields null until a setter or a
     * direct assignment supplies a value.
     */
    public String getRelevanceOrgPath() {
        return relevanceOrgPath;
    }

    public void setRelevanceOrgPath(String relevanceOrgPath) {
        this.relevanceOrgPath = relevanceOrgPath;
    }

    public String getCractVirtualNum() {
        return cractVirtualNum;
    }

    public void setCractVirtualNum(String cractVirtualNum) {
        this.cractVirtualNum = cractVirtualNum;
    }

    public String getCrorgFullName() {
        return crorgFullName;
    }

    public String getCractOfficeShort() {
        return cractOfficeShort;
    }

    public void setCractOfficeShort(String cractOfficeShort) {
        this.cractOfficeShort = cractOfficeShort;
    }

    public void setCrorgFullName(String crorgFullName) {
        this.crorgFullName = crorgFullName;
    }

    /**
     * Declared between accessors, but still an ordinary public field; it is the one that
     * getCractOfficeShort above reads.
     */
    public String cractOfficeShort;
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCmmNodeType() {
        return cmmNodeType;
    }

    public void setCmmNodeType(String cmmNodeType) {
        this.cmmNodeType = cmmNodeType;
    }

    public String getCrorgType() {
        return crorgType;
    }

    public void setCrorgType(String crorgType) {
        this.crorgType = crorgType;
    }

    public String getCractSex() {
        return cractSex;
    }

    public void setCractSex(String cractSex) {
        this.cractSex = cractSex;
    }

    public String getCrorgParentUuid() {
        return crorgParentUuid;
    }

    public void setCrorgParentUuid(String crorgParentUuid) {
        this.crorgParentUuid = crorgParentUuid;
    }

    public String getCractPost() {
        return cractPost;
    }

    public void setCractPost(String cractPost) {
        this.cractPost = cractPost;
    }

    public String getCractOfficeNum() {
        return cractOfficeNum;
    }

    public void setCractOfficeNum(String cractOfficeNum) {
        this.cractOfficeNum = cractOfficeNum;
    }

    public String getCrActAndVirnum() {
        return crActAndVirnum;
    }

    public void setCrActAndVirnum(String crActAndVirnum) {
        this.crActAndVirnum = crActAndVirnum;
    }

    public String getCractCode() {
        return cractCode;
    }

    public void setCractCode(String cractCode) {
        this.cractCode = cractCode;
    }

    public String getCrorgLevelCode() {
        return crorgLevelCode;
    }

    public void setCrorgLevelCode(String crorgLevelCode) {
        this.crorgLevelCode = crorgLevelCode;
    }

    public String getParentOrg() {
        return parentOrg;
    }

    public void setParentOrg(String parentOrg) {
        this.parentOrg = parentOrg;
    }

    /**
     * The getters from here to getCractFullName have their matching setters further down, after
     * the field block, and each pair works on the same public field.
     */
    public String getCrorgUuid() {
        return crorgUuid;
    }

    public String getCractUuid() {
        return cractUuid;
    }



    /**
     * isAct is kept as a String, not a boolean, so callers must compare text, and an unset value
     * comes back as null rather than false.
     */
    public String getIsAct() {
        return isAct;
    }

    public String getCractCrorgUuid() {
        return cractCrorgUuid;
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

    /**
     * FEWKZ is a non-static inner class, so an instance can only be made through an existing
     * OrgAndAct, as in outer.new FEWKZ(). Its four public strings have no accessors and start
     * null.
     */
    public class FEWKZ {
       public String cractFixNum;
        public String cractVoice;
        public String cractOfficePhone;
        public String cractVirtual;

    }
    public String cractSex;
    public String cractPost;
    public String cractOfficeNum;
    public String crActAndVirnum;
    public String cractCode;
    public String crorgLevelCode;
    public  String parentOrg;
    public String crorgParentUuid;
    public String crorgUuid;
    /**
     * crorgShortName has no getter or setter, so it can be reached only through the public field.
     */
    public String crorgShortName;
    public String cractUuid;
    public String cractUnid;
    public String isAct;
    public String cractCrorgUuid;
    public String cractName;
    public String cractMobile;  // 手机号码
    public String cractEmail;
    /**
     * FEW has no accessor and stays null until it is assigned, so reading FEW.cractVoice on a
     * fresh instance throws NullPointerException.
     */
    public FEWKZ FEW;
    public String cractdepartment;  // 部门
    public String cractFullName;  //全称

    public void setCrorgUuid(String crorgUuid) {
        this.crorgUuid = crorgUuid;
    }

    public void setCractUuid(String cractUuid) {
        this.cractUuid = cractUuid;
    }

    public String getCractUnid() {
        return cractUnid;
    }

    public void setCractUnid(String cractUnid) {
        this.cractUnid = cractUnid;
    }

    public void setIsAct(String isAct) {
        this.isAct = isAct;
    }

    public void setCractCrorgUuid(String cractCrorgUuid) {
        this.cractCrorgUuid = cractCrorgUuid;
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

    /**
     * Unlike the other fields, ischecked is private, so the two accessors below are its only
     * route; it starts false.
     */
    private boolean ischecked;
    /**
     * The is-prefixed getter follows the JavaBean pattern for the boolean property ischecked,
     * which gives the name isIschecked.
     */
    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
