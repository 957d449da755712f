/*
 * Holds a company's id, name and English name together with a set of int time values, one for each
 * kind of company data, each starting at 0. Accessors are named get or set followed by the field
 * name in its own case, such as getcompanyid, so tools that look for getCompanyid-style bean names
 * will not match them.
 */
package com.calsalia.ecloud.model;

public class CompanyInfo 
{
	/**
	 * A public field with no accessor, kept apart from the private dupdatetime; as an int it
	 * starts at 0 without an initializer.
	 */
	public int		dupdatetime_server;
	private int		companyid	= 0;
	private String 	name		= "";
	private int		eupdatetime	= 0;
	private int		dupdatetime	= 0;
	/**
	 * The field and its accessors share the spelling uupdatetme, so a rename must change all three
	 * together.
	 */
	private int		uupdatetme	= 0;
	private int		duupdatetime= 0;
	private int     contacttime = 0;
	private int		albumtime 	= 0;
	private int		infotime 	= 0;
	private	int		companytime	= 0;
	private int		eranktime	= 0;
	private int		positiontime= 0;
	private int		regiontime 	= 0;
	/**
	 * Defaults to an empty string like name, so getname_en returns non-null until it is set to
	 * null.
	 */
	private String 	name_en		= "";
	public void setcompanyid(int companyid) {
		this.companyid = companyid;
	}
	
	public int getcompanyid() {
		return this.companyid;
	}
	
	public void setname(String name) {
		this.name = name;
	}
	
	public String getname() {
		return this.name;
	}
	
	public void seteupdatetime(int eupdatetime) {
		this.eupdatetime = eupdatetime;
	}
	
	public int geteupdatetime() {
		return this.eupdatetime;
	}
	
	public void setdupdatetime(int dupdatetime) {
		this.dupdatetime = dupdatetime;
	}
	
	public int getdupdatetime() {
		return this.dupdatetime;
	}

	public void setuupdatetme(int uupdatetme) {
		this.uupdatetme = uupdatetme;
	}
	
	public int getuupdatetme() {
		return this.uupdatetme;
	}
	
	public void setduupdatetime(int duupdatetime) {
		this.duupdatetime = duupdatetime;
	}
	
	public int getduupdatetime() {
		return this.duupdatetime;
	}	
	
	public void setcontacttime(int contacttime) {
		this.contacttime = contacttime;
	}
	
	public int getcontacttime() {
		return this.contacttime;
	}
	
	public void setalbumtime(int albumtime) {
		this.albumtime = albumtime;
	}
	
	public int getalbumtime() {
		return this.albumtime;
	}
	
	public void setinfotime(int infotime) {
		this.infotime = infotime;
	}
	
	public int getinfotime() {
		return this.infotime;
	}
	
	public void setcompanytime(int companytime) {
		this.companytime = companytime;
	}
	
	public int getcompanytime() {
		return this.companytime;
	}
	
	public void seteranktime(int eranktime) {
		this.eranktime = eranktime;
	}
	
	public int geteranktime() {
		return this.eranktime;
	}
	
	public void setpositiontime(int positiontime) {
		this.positiontime = positiontime;
	}
	
	public int getpositiontime() {
		return this.positiontime;
	}
	
	public void setregiontime(int regiontime) {
		this.regiontime = regiontime;
	}
	
	public int getregiontime() {
		return this.regiontime;
	}
	
	public void setname_en(String name_en) {
		this.name_en = name_en;
	}
	
	public String getname_en() {
		return this.name_en;
	}
}
