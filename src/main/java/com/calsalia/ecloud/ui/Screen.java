/*
 * Base of the screen interfaces; getUiScreen returns the object behind the screen.
 */
package com.calsalia.ecloud.ui;

public interface Screen {
    /**
     * screen 指向
     */
    Object getUiScreen();
}
