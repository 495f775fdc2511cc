package com.norvizo.watchfield.view.picchoose;

import java.util.List;

/**
 * A folder of pictures; count is set separately from pics.
 */
public class PicFolder {
	public int count = 0;// item count
	public String name;// folder name
	public List<PicItem> pics;// item list

}
