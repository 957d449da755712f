/*
 * Carries one search hit of any kind, with id, name, description, sex, chat type, contact type and
 * online type. Identity rests on contactId alone: equals and hashCode both use it, so in a HashSet
 * or as a map key two hits for the same id collapse into one whatever their other fields.
 */
package com.calsalia.ecloud.model;

/**
 * A search result: contactType 0 favourite, 1 contact, 2 group chat. Equal when contactId is equal.
 */
public class ContactSearchModel {

	private String contactId;
	private String contactName;
	private String description;
	private int sex;
	private int chatType;
	private int contactType;
	private int onLineType;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public int getOnLineType() {
		return onLineType;
	}

	public void setOnLineType(int onLineType) {
		this.onLineType = onLineType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ContactSearchModel)) {
			return false;
		}
		// Fields other than contactId are ignored, so a favourite and a contact with the same id
		// are equal.
		String other = ((ContactSearchModel) o).contactId;
		// Two models with null ids are equal, which matches hashCode giving 0 for both.
		return contactId == null ? other == null : contactId.equals(other);
	}

	@Override
	public int hashCode() {
		// Must stay in step with equals: equal ids give equal hashes, and null gives 0.
		return contactId == null ? 0 : contactId.hashCode();
	}
}
