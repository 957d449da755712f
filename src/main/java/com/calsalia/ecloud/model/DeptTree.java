/*
 * Builds a department tree in memory, where each node holds its own user count and online user ids
 * and reports totals over its whole subtree. The constructor only sets parent, so a caller must
 * also add the node to the parent's getChildren() list.
 */
package com.calsalia.ecloud.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 部门（树形结构）
 */
public class DeptTree {
	private int totalofuser;//部门用户数
	private final String deptname;//部门名称
	private final int deptid;//部门ID
	private Set<Integer> onlineuser = new HashSet<Integer>();
	private List<DeptTree> children = new ArrayList<DeptTree>();
	private DeptTree parent;
	
	public DeptTree(DeptTree parent,int deptid,String deptname){
		this.parent = parent;
		
		this.deptid = deptid;
		this.deptname = deptname;
	}
	/**
	 * 部门ID
	 * @return
	 */
	public int getDeptid() {
		return deptid;
	}
	
	/**
	 * 部门用户数，包含子部门的用户数
	 * @return
	 */
	public int getTotalofuser() {
		// A recursive sum: an own count of 3 with children totalling 2 and 5 returns 10.
		int total =0;
		for(DeptTree tree:children){
			total +=tree.getTotalofuser();
		}
		return totalofuser+total;
	}
	
	public int getTotalofOnline() {
		int total =0;
		for(DeptTree tree:children){
			total +=tree.getTotalofOnline();
		}
		return onlineuser.size()+total;
	}
	
	public void setTotalofuser(int totalofuser) {
		this.totalofuser = totalofuser;
	}
	
	/**
	 * 部门在线用户
	 * @return
	 */
	public Set<Integer> getOnlineuser() {
		return onlineuser;
	}
	public DeptTree getParent() {
		return parent;
	}
	public String getDeptname() {
		String str = deptname;
		if(parent!=null){
			// Appends ancestors after the node's own name: A under B under root C gives A/B/C.
			str = deptname+"/"+parent.getDeptname();
		}
		return str;
	}
	public List<DeptTree> getChildren() {
		return children;
	}
}
