/*
 * Holds the settings for one menu item, along with the level settings used when that item opens a
 * block. The settings are plain mutable fields with getters and setters and no validation.
 * GoldMenu reads an ordered list of these models. The flags rootFirst, haveSub and end decide
 * where block open and close calls go around each item. parentId links a non-root item to its
 * parent. The other fields are written positionally into the item and block calls, and any field
 * left unset keeps the default declared here.
 */
package com.ir.core.tapestry.jwc.goldmenu;

public class GoldMenuModel {
	
	/**
	 * Values for rawType. GoldMenu switches on exactly these three and also writes the chosen
	 * number as the first array slot of the item call.
	 */
	public static final int raw_type_str = 0;
	public static final int raw_type_html = 1;
	public static final int raw_type_img = 2;
	
	/**
	 * id becomes the item's own id in the script. parentId is read only for items whose rootFirst
	 * is false.
	 */
	private String id;
	private String parentId;
	/**
	 * All three flags default to false. rootFirst opens a block before the item and drops the
	 * parent id, haveSub opens a block after the item, and end writes one block close after it.
	 */
	private boolean rootFirst;
	private boolean end;
	private boolean haveSub;
	private int rawType = raw_type_str;
	private String rawName;
	private String rawImgUrlMouseAway;
	private String rawImgUrlMouseOver;
	/**
	 * The raw image width, height and border are written for every raw type, not only images.
	 * Width and height default to -1.
	 */
	private int rawImgWidth = -1;
	private int rawImgHeight = -1;
	private int rawImgBorder = 0;
	/**
	 * The link fields default to empty strings, so an unset link writes "" rather than null into
	 * the script. id, parentId, rawName and the raw image URLs have no such default.
	 */
	private String url = "";
	private String urlTarget = "";
	private String urlTitle = "";
	private String urlState = "";
	
	private String leftIconUrlMouseAway = "";
	private String leftIconUrlMouseOver = "";
	private int leftIconWidth = 0;
	private int leftIconHeight = 0;
	private int leftIconBorder = 0;
	/**
	 * While rightIconDefault stays true, GoldMenu substitutes its own asset URLs for both
	 * right-icon URLs. The URL fields below take effect only after it is set false. Width 6 and
	 * height 5 are written in either case.
	 */
	private boolean rightIconDefault = true;
	private String rightIconUrlMouseAway = "";
	private String rightIconUrlMouseOver = "";
	private int rightIconWidth = 6;
	private int rightIconHeight = 5;
	private int rightIconBorder = 0;
	
	/**
	 * Alignment constants. align and valign are written as bare numbers and both default to 1.
	 */
	public static final int align_left = 0;
	public static final int align_center = 1;
	public static final int align_right = 2;
	private int align = align_center;
	
	public static final int valign_top = 0;
	public static final int valign_center = 1;
	public static final int valign_button = 2;
	private int valign = valign_center; 
	
	/**
	 * Colors and font settings are written inside double quotes exactly as stored.
	 */
	private String bgColorMouseAway = "#FFFFFF";
	private String bgColorMouseOver = "#CC9933";
	
	/**
	 * Border style constants shared by borderType, shadowBorderType and levelBorderType. The item
	 * borders default to 0 and the level border type to 1.
	 */
	public static final int border_type_none = 0;
	public static final int border_type_default = 1;
	public static final int border_type_double = 2;
	public static final int border_type_dolt = 3;
	public static final int border_type_dashed = 4;
	private int borderType = border_type_none;
	private int shadowBorderType = border_type_none;
	private String borderColorMouseAway = "#CC9933";
	private String borderColorMouseOver = "#CC9933";

	private String fontColorMouseAway = "#996633";
	private String fontColorMouseOver = "#FFFFFF";
	private String fontSettingMouseAway = "bold 9pt Arial";
	private String fontSettingMouseOver = "bold 9pt Arial";
	
	/**
	 * width and height are the final two arguments of the item call and default to 0 and 20.
	 */
	private int width = 0;
	private int height = 20;
	
	/**
	 * Constants for lowerLeverPlace. This field and the following ones through shadowColor are
	 * read only when this item opens a block, never for the item call itself.
	 */
	public static final int lower_lever_place_init = 0;
	public static final int lower_lever_place_left = 1;
	public static final int lower_lever_place_right = 2;
	public static final int lower_lever_place_up = 3;
	public static final int lower_lever_place_below = 4;
	private int lowerLeverPlace = lower_lever_place_right;
	private int lowerLeverPosX = -5;
	private int lowerLeverPosY = -8;
	private int levelBorder = 0;
	private int levelBorderFill = 0;
	
	/**
	 * levelTransparence is written as a bare number, default 70. The two level colors are written
	 * inside single quotes.
	 */
	private int levelTransparence = 70;
	private int distanceLeft = 8;
	private int distanceRight = 5;
	private String levelBolderColor = "#CC9933";
	private String levelBolderOuterColor = "#CC9933";
	private int levelBorderType = border_type_default;
	private int levelBorderToPeriphery = 1;

	/**
	 * Shadow type constants. shadowType is written bare and shadowColor inside single quotes.
	 */
	public static final int shadow_type_none = 0;
	public static final int shadow_type_simple = 1;
	public static final int shadow_type_complex = 2;
	private int shadowType = shadow_type_simple;
	private String shadowColor = "#FFCA61";
	
	/**
	 * Values for type, which defaults to type_horizontal (1).
	 */
	public static final int type_vertically = 0;
	public static final int type_horizontal = 1;
	private int type = type_horizontal;
	
	public int getAlign() {
		return align;
	}
	public String getBgColorMouseAway() {
		return bgColorMouseAway;
	}
	public String getBgColorMouseOver() {
		return bgColorMouseOver;
	}
	public String getBorderColorMouseAway() {
		return borderColorMouseAway;
	}
	public String getBorderColorMouseOver() {
		return borderColorMouseOver;
	}
	public int getBorderType() {
		return borderType;
	}
	public int getDistanceLeft() {
		return distanceLeft;
	}
	public int getDistanceRight() {
		return distanceRight;
	}
	public String getFontColorMouseAway() {
		return fontColorMouseAway;
	}
	public String getFontColorMouseOver() {
		return fontColorMouseOver;
	}
	public String getFontSettingMouseAway() {
		return fontSettingMouseAway;
	}
	public String getFontSettingMouseOver() {
		return fontSettingMouseOver;
	}
	public int getHeight() {
		return height;
	}
	/**
	 * Returns null until setId is called.
	 */
	public String getId() {
		return id;
	}
	public int getLeftIconBorder() {
		return leftIconBorder;
	}
	public int getLeftIconHeight() {
		return leftIconHeight;
	}
	public String getLeftIconUrlMouseAway() {
		return leftIconUrlMouseAway;
	}
	public String getLeftIconUrlMouseOver() {
		return leftIconUrlMouseOver;
	}
	public int getLeftIconWidth() {
		return leftIconWidth;
	}
	public String getLevelBolderColor() {
		return levelBolderColor;
	}
	public String getLevelBolderOuterColor() {
		return levelBolderOuterColor;
	}
	public int getLevelBorder() {
		return levelBorder;
	}
	public int getLevelBorderFill() {
		return levelBorderFill;
	}
	public int getLevelBorderToPeriphery() {
		return levelBorderToPeriphery;
	}
	public int getLevelBorderType() {
		return levelBorderType;
	}
	public int getLevelTransparence() {
		return levelTransparence;
	}
	public int getLowerLeverPlace() {
		return lowerLeverPlace;
	}
	public int getLowerLeverPosX() {
		return lowerLeverPosX;
	}
	public int getLowerLeverPosY() {
		return lowerLeverPosY;
	}
	/**
	 * Read only for items that are not rootFirst, so it can stay null on root items.
	 */
	public String getParentId() {
		return parentId;
	}
	public int getRawImgBorder() {
		return rawImgBorder;
	}
	public int getRawImgHeight() {
		return rawImgHeight;
	}
	public String getRawImgUrlMouseAway() {
		return rawImgUrlMouseAway;
	}
	public String getRawImgUrlMouseOver() {
		return rawImgUrlMouseOver;
	}
	public int getRawImgWidth() {
		return rawImgWidth;
	}
	public String getRawName() {
		return rawName;
	}
	/**
	 * GoldMenu switches on this value to pick the first slots of the item array.
	 */
	public int getRawType() {
		return rawType;
	}
	public int getRightIconBorder() {
		return rightIconBorder;
	}
	public int getRightIconHeight() {
		return rightIconHeight;
	}
	public String getRightIconUrlMouseAway() {
		return rightIconUrlMouseAway;
	}
	public String getRightIconUrlMouseOver() {
		return rightIconUrlMouseOver;
	}
	public int getRightIconWidth() {
		return rightIconWidth;
	}
	public int getShadowBorderType() {
		return shadowBorderType;
	}
	public String getShadowColor() {
		return shadowColor;
	}
	public int getShadowType() {
		return shadowType;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public String getUrlState() {
		return urlState;
	}
	public String getUrlTarget() {
		return urlTarget;
	}
	public String getUrlTitle() {
		return urlTitle;
	}
	public int getValign() {
		return valign;
	}
	public int getWidth() {
		return width;
	}
	public boolean isEnd() {
		return end;
	}
	public boolean isHaveSub() {
		return haveSub;
	}
	/**
	 * True by default, which makes GoldMenu use its own right-icon assets.
	 */
	public boolean isRightIconDefault() {
		return rightIconDefault;
	}
	public boolean isRootFirst() {
		return rootFirst;
	}
	public void setAlign(int align) {
		this.align = align;
	}
	public void setBgColorMouseAway(String bgColorMouseAway) {
		this.bgColorMouseAway = bgColorMouseAway;
	}
	public void setBgColorMouseOver(String bgColorMouseOver) {
		this.bgColorMouseOver = bgColorMouseOver;
	}
	public void setBorderColorMouseAway(String borderColorMouseAway) {
		this.borderColorMouseAway = borderColorMouseAway;
	}
	public void setBorderColorMouseOver(String borderColorMouseOver) {
		this.borderColorMouseOver = borderColorMouseOver;
	}
	public void setBorderType(int borderType) {
		this.borderType = borderType;
	}
	public void setDistanceLeft(int distanceLeft) {
		this.distanceLeft = distanceLeft;
	}
	public void setDistanceRight(int distanceRight) {
		this.distanceRight = distanceRight;
	}
	/**
	 * Each true value adds exactly one block close after this item.
	 */
	public void setEnd(boolean end) {
		this.end = end;
	}
	public void setFontColorMouseAway(String fontColorMouseAway) {
		this.fontColorMouseAway = fontColorMouseAway;
	}
	public void setFontColorMouseOver(String fontColorMouseOver) {
		this.fontColorMouseOver = fontColorMouseOver;
	}
	public void setFontSettingMouseAway(String fontSettingMouseAway) {
		this.fontSettingMouseAway = fontSettingMouseAway;
	}
	public void setFontSettingMouseOver(String fontSettingMouseOver) {
		this.fontSettingMouseOver = fontSettingMouseOver;
	}
	/**
	 * When true, the models that follow in the list fall inside a new block opened right after
	 * this item. That block uses this item's level settings.
	 */
	public void setHaveSub(boolean haveSub) {
		this.haveSub = haveSub;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLeftIconBorder(int leftIconBorder) {
		this.leftIconBorder = leftIconBorder;
	}
	public void setLeftIconHeight(int leftIconHeight) {
		this.leftIconHeight = leftIconHeight;
	}
	public void setLeftIconUrlMouseAway(String leftIconUrlMouseAway) {
		this.leftIconUrlMouseAway = leftIconUrlMouseAway;
	}
	public void setLeftIconUrlMouseOver(String leftIconUrlMouseOver) {
		this.leftIconUrlMouseOver = leftIconUrlMouseOver;
	}
	public void setLeftIconWidth(int leftIconWidth) {
		this.leftIconWidth = leftIconWidth;
	}
	public void setLevelBolderColor(String levelBolderColor) {
		this.levelBolderColor = levelBolderColor;
	}
	public void setLevelBolderOuterColor(String levelBolderOuterColor) {
		this.levelBolderOuterColor = levelBolderOuterColor;
	}
	public void setLevelBorder(int levelBorder) {
		this.levelBorder = levelBorder;
	}
	public void setLevelBorderFill(int levelBorderFill) {
		this.levelBorderFill = levelBorderFill;
	}
	public void setLevelBorderToPeriphery(int levelBorderToPeriphery) {
		this.levelBorderToPeriphery = levelBorderToPeriphery;
	}
	public void setLevelBorderType(int levelBorderType) {
		this.levelBorderType = levelBorderType;
	}
	public void setLevelTransparence(int levelTransparence) {
		this.levelTransparence = levelTransparence;
	}
	public void setLowerLeverPlace(int lowerLeverPlace) {
		this.lowerLeverPlace = lowerLeverPlace;
	}
	public void setLowerLeverPosX(int lowerLeverPosX) {
		this.lowerLeverPosX = lowerLeverPosX;
	}
	public void setLowerLeverPosY(int lowerLeverPosY) {
		this.lowerLeverPosY = lowerLeverPosY;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setRawImgBorder(int rawImgBorder) {
		this.rawImgBorder = rawImgBorder;
	}
	public void setRawImgHeight(int rawImgHeight) {
		this.rawImgHeight = rawImgHeight;
	}
	public void setRawImgUrlMouseAway(String rawImgUrlMouseAway) {
		this.rawImgUrlMouseAway = rawImgUrlMouseAway;
	}
	public void setRawImgUrlMouseOver(String rawImgUrlMouseOver) {
		this.rawImgUrlMouseOver = rawImgUrlMouseOver;
	}
	public void setRawImgWidth(int rawImgWidth) {
		this.rawImgWidth = rawImgWidth;
	}
	public void setRawName(String rawName) {
		this.rawName = rawName;
	}
	/**
	 * Expects raw_type_str, raw_type_html or raw_type_img; no check is made here.
	 */
	public void setRawType(int rawType) {
		this.rawType = rawType;
	}
	public void setRightIconBorder(int rightIconBorder) {
		this.rightIconBorder = rightIconBorder;
	}
	/**
	 * Set false so that the right-icon URLs stored in this model are used.
	 */
	public void setRightIconDefault(boolean rightIconDefault) {
		this.rightIconDefault = rightIconDefault;
	}
	public void setRightIconHeight(int rightIconHeight) {
		this.rightIconHeight = rightIconHeight;
	}
	public void setRightIconUrlMouseAway(String rightIconUrlMouseAway) {
		this.rightIconUrlMouseAway = rightIconUrlMouseAway;
	}
	public void setRightIconUrlMouseOver(String rightIconUrlMouseOver) {
		this.rightIconUrlMouseOver = rightIconUrlMouseOver;
	}
	public void setRightIconWidth(int rightIconWidth) {
		this.rightIconWidth = rightIconWidth;
	}
	/**
	 * When true, this item is written with stm_ai, a block is opened before it from its level
	 * settings and its parentId is ignored.
	 */
	public void setRootFirst(boolean rootFirst) {
		this.rootFirst = rootFirst;
	}
	public void setShadowBorderType(int shadowBorderType) {
		this.shadowBorderType = shadowBorderType;
	}
	public void setShadowColor(String shadowColor) {
		this.shadowColor = shadowColor;
	}
	public void setShadowType(int shadowType) {
		this.shadowType = shadowType;
	}
	/**
	 * Stores the type. GoldMenu's block call writes type_horizontal instead of reading this value.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUrlState(String urlState) {
		this.urlState = urlState;
	}
	public void setUrlTarget(String urlTarget) {
		this.urlTarget = urlTarget;
	}
	public void setUrlTitle(String urlTitle) {
		this.urlTitle = urlTitle;
	}
	public void setValign(int valign) {
		this.valign = valign;
	}
	/**
	 * 0 is the default width and is written as the second-to-last item argument.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
