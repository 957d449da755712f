/*
 * Response model for user medals: data holds one UserMedalModel per user code, and each of those
 * holds a list of MedalModel entries whose type, description and win time are all strings. Both
 * nested classes are static and Serializable.
 */
package com.calsalia.ecloud.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserMedalModelResponse extends BaseResponseModel {

    public static class UserMedalModel implements Serializable {
        private String usercode;
        /**
         * Null until set; the list is stored and returned by reference.
         */
        private List<MedalModel> medalBeans;
        public String getUsercode() {
            return usercode;
        }
        public void setUsercode(String usercode) {
            this.usercode = usercode;
        }
        public List<MedalModel> getMedalBeans() {
            return medalBeans;
        }
        public void setMedalBeans(List<MedalModel> medalBeans) {
            this.medalBeans = medalBeans;
        }
    }

    public static class MedalModel implements Serializable {

        private String medalType;

        private String medalDesc;

        /**
         * Kept as a string exactly as set; nothing here parses it as a date.
         */
        private String winningtime;

        public String getMedalType() {
			return medalType;
		}
		public void setMedalType(String medalType) {
			this.medalType = medalType;
		}
		public String getMedalDesc() {
			return medalDesc;
		}
		public void setMedalDesc(String medalDesc) {
			this.medalDesc = medalDesc;
		}
		
        public String getWinningtime() {
            return winningtime;
        }
        public void setWinningtime(String winningtime) {
            this.winningtime = winningtime;
        }

    }

    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList; null until
     * set.
     */
    private ArrayList<UserMedalModel> data;
    public void setData(ArrayList<UserMedalModel> data) {
        this.data = data;
    }

    public ArrayList<UserMedalModel> getData() {
        return data;
    }
}
