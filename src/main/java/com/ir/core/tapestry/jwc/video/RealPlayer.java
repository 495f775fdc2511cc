/*
 * Renders an inline script element that calls a client-side RealPlayer function, passing the
 * component id, a per-render element id, the width, the height and the media source read from the
 * abstract getters.
 */
package com.ir.core.tapestry.jwc.video;

import java.util.Random;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IScript;

public abstract class RealPlayer extends BaseComponent{

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

		Random r = new Random();
		// Appending a random int to the id path gives each render its own element id; nextInt can
		// be negative, so the id may contain a minus sign.
		String i = getIdPath()+Integer.toString(r.nextInt());
		
		writer.begin("script");
	    writer.attribute("javascript","javascript");
	    // Each value is placed between single quotes as a script string argument, in the order id,
	    // element id, width, height, source.
	    writer.print("RealPlayer('"+getId()+"', '"+i+"', '"+getWidth()+"', '"+getHeigth()+"', '"+getRmvbSrc()+"');"); 
	    writer.end("script");
		
	}
	public abstract String getRmvbSrc();
	public abstract int getWidth();
	public abstract int getHeigth();
	public abstract IScript getScript();
	
}
