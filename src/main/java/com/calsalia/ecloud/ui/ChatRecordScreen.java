/*
 * Marker type that adds nothing beyond Screen's getUiScreen.
 */
package com.calsalia.ecloud.ui;

public interface ChatRecordScreen extends Screen {
}
