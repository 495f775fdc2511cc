/*
 * Renders a menu by turning an ordered list of GoldMenuModel items into JavaScript call strings.
 * It passes those strings, the optional handle ids and a position to an injected IScript during
 * rendering. translateModelList walks the models in list order, and three flags decide the output.
 * An item with rootFirst set opens a block with getStartStr before its own call, an item with
 * haveSub set opens a block after its own call, and an item with end set is followed by getEndStr.
 * Each call string is positional, so the order of appended arguments is what the script relies on.
 */
package com.ir.core.tapestry.jwc.goldmenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IScript;
import org.apache.tapestry.PageRenderSupport;
import org.apache.tapestry.TapestryUtils;

public abstract class GoldMenu extends BaseComponent {

	/**
	 * Builds the block-opening call from the level settings of the given model, with fixed id
	 * 'p0'. The first argument is always the constant type_horizontal (1), numbers are written
	 * bare and colors go inside single quotes. Arguments are positional, so adding or moving one
	 * append shifts every later argument.
	 */
	private String getStartStr(GoldMenuModel model) {
		StringBuffer buffer = new StringBuffer();
		buffer.
			append("stm_bp('p0',[").append(GoldMenuModel.type_horizontal).append(",")
								   .append(model.getLowerLeverPlace()).append(",")
								   .append(model.getLowerLeverPosX()).append(",")
								   .append(model.getLowerLeverPosY()).append(",")
								   .append(model.getLevelBorder()).append(",")
								   .append(model.getLevelBorderFill()).append(",")
								   .append(model.getDistanceLeft()).append(",")
								   .append(model.getDistanceRight()).append(",")
								   .append(model.getLevelTransparence()).append(",")
								   .append("'revealTrans(Transition=23,enabled=0,Duration=0.60)'").append(",")		   
								   .append("23").append(",")
								   .append("'revealTrans(Transition=23,enabled=0,Duration=0.60)'").append(",")
								   .append("23").append(",")
								   .append("80").append(",")
								   .append(model.getShadowType()).append(",")
								   .append("4").append(",")
								   .append("'").append(model.getShadowColor()).append("'").append(",")
								   .append("'").append(model.getLevelBolderColor()).append("'").append(",")
								   .append("''").append(",")
								   .append("5").append(",")
								   .append(model.getLevelBorderType()).append(",")
								   .append(model.getLevelBorderToPeriphery()).append(",")
								   .append("'").append(model.getLevelBolderOuterColor()).append("'")
						.append("]);");
		return buffer.toString();
	}
	
	private String getEndStr() {
		return "stm_ep();";
	}
	
	/**
	 * Builds one item call. A rootFirst item uses stm_ai with its id only, and any other item uses
	 * stm_aix with its id and parentId. For example, id "m1" and parentId "m0" give
	 * stm_aix("m1","m0",[... A null id or parentId is concatenated as the text null.
	 */
	private String translateModel(GoldMenuModel model) {
		String buff ;
		if(model.isRootFirst()){
			buff = "stm_ai(\"" + model.getId() + "\",";
		}else{
			buff = "stm_aix(\"" + model.getId() + "\",\"" + model.getParentId() + "\",";
		}
		// The raw type fills the first array slots. For text and html these are the type number,
		// the quoted rawName and two empty strings. For an image they are an empty name and then
		// the two image URLs. A value other than 0, 1 or 2 adds nothing here, not even the opening
		// bracket.
		switch(model.getRawType()) {
			case GoldMenuModel.raw_type_str:
				buff += "[" + GoldMenuModel.raw_type_str + ",";
				buff += "\"" + model.getRawName() + "\",";
				buff += "\"\",\"\",";
				break;
			case GoldMenuModel.raw_type_html:
				buff += "[" + GoldMenuModel.raw_type_html + ",";
				buff += "\"" + model.getRawName() + "\",";
				buff += "\"\",\"\",";
				break;
			case GoldMenuModel.raw_type_img:
				buff += "[" + GoldMenuModel.raw_type_img + ",";
				buff += "\"\",";
				buff += "\"" + model.getRawImgUrlMouseAway() + "\",";
				buff += "\"" + model.getRawImgUrlMouseOver() + "\",";
				break;
		}
		buff += model.getRawImgWidth() + "," + model.getRawImgHeight() + "," + model.getRawImgBorder() + ",";
		buff += "\"" + model.getUrl() + "\",";
		buff += "\"" + model.getUrlTarget() + "\",";
		buff += "\"" + model.getUrlState() + "\",";
		buff += "\"" + model.getUrlTitle() + "\",";
		buff += "\"" + model.getLeftIconUrlMouseAway() + "\",";
		buff += "\"" + model.getLeftIconUrlMouseOver() + "\",";
		buff += model.getLeftIconWidth() + "," + model.getLeftIconHeight() + "," + model.getLeftIconBorder() + ",";
		
		// When rightIconDefault is true, which is the model default, the model's two right-icon
		// URLs are ignored and the URLs built from this component's assets are written instead.
		String rightIcon = model.getRightIconUrlMouseAway();
		rightIcon = model.isRightIconDefault()?getRightIconMouseAway().buildURL():rightIcon;
		buff += "\"" + rightIcon + "\",";
		rightIcon = model.getRightIconUrlMouseOver();
		rightIcon = model.isRightIconDefault()?getRightIconMouseOver().buildURL():rightIcon;
		buff += "\"" + rightIcon + "\",";
		
		buff += model.getRightIconWidth() + "," + model.getRightIconHeight() + "," + model.getRightIconBorder() + ",";
		buff += model.getAlign() + ",";
		buff += model.getValign() + ",";
		buff += "\"" + model.getBgColorMouseAway() + "\",";
		buff += "0,";
		buff += "\"" + model.getBgColorMouseOver() + "\",";
		buff += "0,";
		buff += "\"\",";
		buff += "\"\",";
		// These fixed values are written for every item between the background colors and the
		// border type.
		buff += 3 + "," + 3 + ",";
		buff += model.getBorderType() + ",";
		buff += model.getShadowBorderType() + ",";
		buff += "\"" + model.getBorderColorMouseAway() + "\",";
		buff += "\"" + model.getBorderColorMouseOver() + "\",";
		buff += "\"" + model.getFontColorMouseAway() + "\",";
		buff += "\"" + model.getFontColorMouseOver() + "\",";
		buff += "\"" + model.getFontSettingMouseAway() + "\",";
		buff += "\"" + model.getFontSettingMouseOver() + "\",";
		// Closes the argument array, then width and height follow as the last two call arguments.
		// With model defaults this ends ...0,0],0,20);
		buff += "0,0],";
		buff += model.getWidth() + "," + model.getHeight() + ");";
		return buff;
	}
	
	/**
	 * Produces the script lines in model order. For example, [A rootFirst+haveSub, B end, C end]
	 * gives: start(A), stm_ai(A), start(A), stm_aix(B), stm_ep, stm_aix(C), stm_ep. Opens and
	 * closes only balance if the flags are set that way. An empty list gives an empty result, and
	 * a null list throws NullPointerException in the loop.
	 */
	private List<String> translateModelList() {
		List<String> result = new ArrayList<String>();
		List<GoldMenuModel> modelList = getModelList();
		for(GoldMenuModel model :modelList) {
			if(model.isRootFirst())
				result.add(this.getStartStr(model));
			result.add(this.translateModel(model));
			if(model.isHaveSub())
				result.add(this.getStartStr(model));
			if(model.isEnd())
				result.add(this.getEndStr());
		}
		return result;
	}
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		PageRenderSupport support = TapestryUtils.getPageRenderSupport(cycle,this);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id",this.getId());
		params.put("onload",this.isOnload());
		params.put("scriptStrList",this.translateModelList());

		params.put("showMenuHandle", this.getShowMenuHandleId()!=null);
		params.put("showMenuHandleId", this.getShowMenuHandleId());
		
		params.put("closeMenuHandle", this.getCloseMenuHandleId()!=null);
		params.put("closeMenuHandleId", this.getCloseMenuHandleId());
		
		params.put("reloadMenuHandle", this.getReloadMenuHandleId()!=null);
		params.put("reloadMenuHandleId", this.getReloadMenuHandleId());
		
		params.put("posX", this.getPosX());
		params.put("posY", this.getPosY());

		IScript script = getScript();
		script.execute(cycle,support,params);
	}

	/**
	 * Abstract accessors that the framework implements for the component's parameters, script and
	 * assets.
	 */
	public abstract List<GoldMenuModel> getModelList();
	
	public abstract String getCloseMenuHandleId();

	public abstract String getReloadMenuHandleId();

	public abstract IScript getScript();

	public abstract int getPosX();
	
	public abstract int getPosY();
	
	public abstract String getShowMenuHandleId();
	
	public abstract int getSpeed();
	
	/**
	 * These assets supply the right-icon URLs used for every item whose rightIconDefault is true.
	 */
	public abstract IAsset getRightIconMouseAway();
	
	public abstract IAsset getRightIconMouseOver();

	public abstract boolean isOnload();
}
