/*
 * Keeps two independent last-in-first-out stacks, one of OrgAndAct list snapshots and one of
 * BackupTxt entries. Each stack is created on its first push. Each getter pops the newest entry,
 * or returns null when nothing was pushed or the stack is empty.
 */
package com.example.risenstapp.util;

import com.example.risenstapp.model.OrgAndAct;

import java.util.List;
import java.util.Stack;

public class ListUtil {
	private Stack<List<OrgAndAct>> listbackup;
	private Stack<BackupTxt> backupTxt;
	
	/**
	 * Counts only the list stack.
	 */
	public int getSize() {
		return listbackup.size();
	}
	
	public void addList(List<OrgAndAct> laclist) {
		if (listbackup == null ) {
			listbackup = new Stack<List<OrgAndAct>>();
		}
		listbackup.add(laclist);
	}
	public void addbackupTxt(BackupTxt txt) {
		if (backupTxt == null ) {
			backupTxt = new Stack<BackupTxt>();
		}
		backupTxt.add(txt);
	}
	public BackupTxt getBackupTxt(){
		BackupTxt datatxt
		= null;
		try {
			if (backupTxt!=null) {
				datatxt = backupTxt.pop();
			}
		} catch (Exception e) {
			
		}
		return datatxt;
		
	}
	
	public List<OrgAndAct> getList(){
		List<OrgAndAct> datalist
		= null;
		try {
			if (listbackup!=null) {
				datalist
				= listbackup.pop();
			}
		} catch (Exception e) {
			
		}
		return datalist;
		 
		
	}

}
