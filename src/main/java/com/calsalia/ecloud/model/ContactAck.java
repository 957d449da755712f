package com.calsalia.ecloud.model;

/**
 * 通讯通讯录数据交互下载内容;
 *
 */
public class ContactAck {
	/**
	 * Three parallel groups for users, departments and department users, each with time, type,
	 * URL, key and download flag. Only a flag of exactly 1 means download; unset ints are 0 and
	 * strings null.
	 */
	public int timeUser;//用户信息更新时间
	public int typeUser;//下载方式  
	public String pathUser;//用户内容下载URL
	public String psdUser;//用户包下载秘钥
	public int downLoadUser;//用户包是否下载，值为1时标识需要下载，不为1时，则不需要下载
	
	public int timeDept;//岗位部门信息更新时间
	public int typeDept;//下载方式  
	public String pathDept;//岗位部门内容下载URL
	public String psdDept;//岗位部门包下载秘钥
	public int downLoadDept;//岗位部门包是否下载，值为1时标识需要下载，不为1时，则不需要下载
	
	public int timeDeptUser;//岗位部门用户信息更新时间
	public int typeDeptUser;//下载方式  
	public String pathDeptUser;//岗位部门用户内容下载URL
	public String psdDeptUser;//岗位部门用户包下载秘钥
	public int downLoadDeptUser;//岗位部门用户包是否下载，值为1时标识需要下载，不为1时，则不需要下载
}
