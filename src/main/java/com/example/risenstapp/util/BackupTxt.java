/*
 * Holds four values, tittle, actAndOrgUuid, pageIndex and listViewState, each read and written
 * only through its getter and setter. There are no checks, and the defaults are Java's null and
 * zero.
 */
package com.example.risenstapp.util;

public class BackupTxt {
	private String tittle;
	private String actAndOrgUuid;
	private int pageIndex;
	private int listViewState;

	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public String getActAndOrgUuid() {
		return actAndOrgUuid;
	}
	public void setActAndOrgUuid(String actAndOrgUuid) {
		this.actAndOrgUuid = actAndOrgUuid;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getListViewState() {
		return listViewState;
	}
	public void setListViewState(int listViewState) {
		this.listViewState = listViewState;
	}
}
