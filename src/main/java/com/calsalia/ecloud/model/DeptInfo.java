/*
 * Holds one department record, with its name in two forms, parent id, edit type, update time,
 * order and phone, plus links for building a tree in memory: a parent department and lists of
 * child departments and users. The numeric parentid and the parentDept link are set separately,
 * and nothing here keeps them in agreement.
 */
package com.calsalia.ecloud.model;

import java.util.ArrayList;

public class DeptInfo {
	//部门ID
	private int deptid;
	//部门名称
	private String deptname;
    //部门英文名称	
    private String deptname_en;
    //父部门ID
	private int parentid;
	//该数据被POA服务器操作
	//1表示新增信息；2修改了已有信息；3删除了信息
	private int edittype;
	//部门信息被修改时的时间戳
	private int updatetime;
	//部门移动端显示用的序号，相对于父部门
	private int sequence;
	//部门电话
	private String deptphone;
	
	/**
	 * Null until setChildrenDept is called; the getter returns the stored list itself, so adding
	 * to it changes this department.
	 */
	private ArrayList<DeptInfo> childrenDept;
	private DeptInfo parentDept;
	private ArrayList<UserShortInfo> childrenUser;
	
	public int getDeptid() {
		return deptid;
	}
	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getDeptname_en() {
		return deptname_en;
	}
	public void setDeptname_en(String deptname_en) {
		this.deptname_en = deptname_en;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public int getEdittype() {
		return edittype;
	}
	/**
	 * Accepts any int; nothing restricts it to the three edit codes listed above.
	 */
	public void setEdittype(int edittype) {
		this.edittype = edittype;
	}
	public int getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public String getDeptphone() {
		return deptphone;
	}
	public void setDeptphone(String deptphone) {
		this.deptphone = deptphone;
	}
	public ArrayList<DeptInfo> getChildrenDept() {
		return childrenDept;
	}
	public void setChildrenDept(ArrayList<DeptInfo> childrenDept) {
		this.childrenDept = childrenDept;
	}
	public DeptInfo getParentDept() {
		return parentDept;
	}
	public void setParentDept(DeptInfo parentDept) {
		this.parentDept = parentDept;
	}
	
	public ArrayList<UserShortInfo> getChildrenUser() {
		return childrenUser;
	}
	public void setChildrenUser(ArrayList<UserShortInfo> childrenUser) {
		this.childrenUser = childrenUser;
	}

	
}
