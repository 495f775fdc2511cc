/*
 * Holds one picture's name, thumbnail path, full path and selection flag.
 */
package com.norvizo.watchfield.view.picchoose;

import java.io.Serializable;

public class PicItem implements Serializable {
	public String name;
	public String thumbPath;
	public String path;
	public boolean selected=false;
}
