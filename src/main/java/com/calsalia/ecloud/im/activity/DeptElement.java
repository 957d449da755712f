/*
 * Models one node in a tree of departments, contacts, groups and labels for a list view. Each node
 * keeps a fixed id and type, a level, a fold and check state, and links to its parent and
 * children. Display fields such as sex, status, usercode and pinyin are filled through setters
 * after construction. Equality and hashing depend only on the id, so nodes can be looked up in
 * sets and maps by id alone.
 */
package com.calsalia.ecloud.im.activity;

import java.util.ArrayList;

public class DeptElement {
    /**
     * Codes for elementType; the constructor does not check that a type falls within 0 to 5.
     */
    public static final int   DEPT_TYPE =   0;
    public static final int CONTACT_TYPE =   1;
    public static final int RECENTGROUP_TYPE =   2;
    public static final int RECENTCONTACT_TYPE =   3;
    public static final int LABEL_TYPE =   4;
    public static final int GROUP_TYPE =5;
    private String   elementRemark;
    /**
     * The only field used by equals and hashCode, so a contact and a department with the same id
     * count as equal.
     */
    private final int  id;
    private int   elementLevel;  // 层级
    private String title;
    private final int  elementType; // 部门0，联系人1，最近群组2，最近联系人3，标签4，群组5
    /**
     * New nodes start unfolded.
     */
    private boolean fold = false; //展开或折叠状态
    private boolean checked;
    /**
     * Whether the node may be checked; it is kept apart from checked, and nothing in this class
     * keeps the two in step.
     */
    private boolean checkEnable = true;
    private  DeptElement parentElement;  //一个群组或联系人的父元素为部门
    /**
     * Stays null until setChildElements is called, so callers must handle a null child list on
     * leaf nodes.
     */
    private ArrayList<DeptElement> childElement;

    private String stringid;
    private int sex;//性别参数
    private int status = 0;

    private int hideType;//隐藏类型

    private boolean showUserDept = false;//判断是否显示人员部门 默认不显示

    private String usercode;

    private String pinyin;


    public void setElementLevel(int elementLevel) {
        this.elementLevel = elementLevel;
    }

    /**
     * Does not add this node to the parent's child list, and does not derive the level from the
     * parent; callers keep both directions of the link and the level consistent.
     */
    public DeptElement(int id, String title, int type, int level, DeptElement parentElement ) {
        this.id = id;
        this.title = title;
        this.elementLevel = level;
        this.elementType = type;
        this.parentElement = parentElement;
        this.showUserDept = false;
    }
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
    public int getId() {
        return id;
    }
    
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
    public int getElementType() {
        return elementType;
    }
    
    public int getElementLevel() {
        return elementLevel;
    }
    
    public boolean isFold() {
        return fold;
    }
    
    public void setFold(boolean fold) {
        this.fold = fold;
    }
    
    public String getElementRemark() {
        return elementRemark;
    }
    
    public void setElementRemark(String elementRemark) {
        this.elementRemark = elementRemark;
    }
    
    public ArrayList<DeptElement> getChildElement() {
        return childElement;
    }
    
    /**
     * Stores the caller's list reference as is and does not set each child's parentElement.
     */
    public void setChildElements(ArrayList<DeptElement> childElement) {
        this.childElement = childElement;
    }
    
    public DeptElement getParentElement() {
        return parentElement;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCheckEnable() {
        return checkEnable;
    }

    public void setCheckEnable(boolean checkEnable) {
        this.checkEnable = checkEnable;
    }
    
    public void setParentElement(DeptElement parentElement) {
        this.parentElement = parentElement;
    }


    public int getHideType() {
        return hideType;
    }

    public void setHideType(int hideType) {
        this.hideType = hideType;
    }

    public  String getStringid() {
        return stringid;
    }

    public void setStringid(String id) {
        this.stringid = id;
    }

    public boolean getShowUserDept() {
        return showUserDept;
    }

    public void setShowUserDept(boolean isShowUserDept) {
        this.showUserDept = isShowUserDept;
    }

    @Override
    public String toString() {
        // Leaves out the parent and children, so printing a node never walks the tree; level, fold
        // and check state are also left out.
        return "DeptElement{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", elementType=" + elementType +
                ", stringid='" + stringid + '\'' +
                ", sex=" + sex +
                ", hideType=" + hideType +
                ", showUserDept=" + showUserDept +
                ", usercode='" + usercode + '\'' +
                ", pingyin='" + pinyin + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to a DeptElement.
        if (o == null || getClass() != o.getClass()) return false;

        DeptElement that = (DeptElement) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Matches equals by returning the id itself; for example, id 42 hashes to 42.
        return id;
    }
}
