/*
 * Row data for SelectListAdapter: name is fixed at construction, while selected can be flipped
 * later through setSelected.
 */
package com.calsalia.ecloud.ec.activity.adapter.holder;

/**
 * 单选列表的一行：名称及是否选中
 */
public class SelectItemHolder {
	private String name;
	private boolean selected;

	public SelectItemHolder(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
