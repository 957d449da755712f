package com.calsalia.imagepicker.bean;

import java.io.Serializable;

/**
 * A picked picture: the picker hands a list of them back under "extra_result_items".
 */
public class ImageItem implements Serializable {

	public String path;
}
