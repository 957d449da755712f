/*
 * Login form contract: callers read and set the user name, the password and the save-password
 * flag, and move focus between the two fields.
 */
package com.calsalia.ecloud.ui;

public interface LoginScreen extends Screen {

    void setUserNameEditFocus();

    void setPasswordEditFocus();

    void setSavePassword(boolean savePassword);

    String getUsername();

    String getPassword();

    boolean isSavePassword();

    void setUsername(String name);

    void setPassword(String pass);
}
