package com.calsalia.ecloud.model;

import java.util.List;

/**
 * Answer of the phone search (user/getUserList), filled by Gson: {"data":[{"empId":..,"name":..,
 * "phone":..,"sex":..,"deptname":..}]}.
 */
public class PhoneUserResponse {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	/**
	 * One user found. Equal when empId is equal, so a HashSet drops repeated users.
	 */
	public static class DataBean {

		private int empId;
		private String name;
		private String phone;
		private Integer sex;
		private String deptname;

		public int getEmpId() {
			return empId;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public Integer getSex() {
			return sex;
		}

		public String getDeptname() {
			return deptname;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof DataBean && ((DataBean) o).empId == empId;
		}

		@Override
		public int hashCode() {
			return empId;
		}
	}
}
