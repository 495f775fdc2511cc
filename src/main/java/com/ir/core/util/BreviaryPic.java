/*
 * Computes a thumbnail size that fits an image inside a maximum width and height while keeping its
 * aspect ratio, then draws the image at that size and writes it as a JPEG. init loads the source
 * and sets the target size, and ZoomPic must be called after it to use that image and size.
 */
package com.ir.core.util;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

public class BreviaryPic {

	  /**
	   * Source image loaded by init; it stays null until init has read a file.
	   */
	  Image src;
	  int wideth;
	  int height;
	  int srcwideth;
	  int srcheight;
	  /**
	   * Bounds kept separately from wideth and height, which init overwrites with each computed
	   * size.
	   */
	  private int maxWideth;
	  private int maxHeight;

	  public BreviaryPic(int height, int wideth, String path) {
		  init(height, wideth, path);
	  }
	  /**
	   * Stores only the bounds; call init(path) before ZoomPic so an image is loaded.
	   */
	  public BreviaryPic(int height, int wideth){
		  this.height = height;
		  this.wideth = wideth;
		  this.maxHeight = height;
		  this.maxWideth = wideth;
	  }
	  public void ZoomPic(String DestPath) {
	    try {
	      // The canvas is the computed size, and drawImage scales the whole source into it.
	      BufferedImage Itag = new BufferedImage(wideth, height,
	          BufferedImage.TYPE_INT_RGB);
	      Itag.getGraphics().drawImage(src, 0, 0, wideth, height, null);
	      FileOutputStream newimage = new FileOutputStream(DestPath);
	      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(newimage);
	      encoder.encode(Itag);
	      newimage.close();
	    }
	    catch (Exception ex) {
	      System.out.println(ex);
	    }
	  }
	  
	  public int getHeight(){
		  return this.height;
	  }
	  public int getWideth(){
		  return this.wideth;
	  }
	  /**
	   * Reuses the stored bounds, so one instance can size successive images.
	   */
	  public void init(String path){
		  init(this.maxHeight, this.maxWideth, path);
	  }

	  // 按最大高宽等比缩放，原图不超出时保持原尺寸
	  private void init(int height, int wideth, String path){
		  this.maxHeight = height;
		  this.maxWideth = wideth;
		  File imgFile =  new File(path);
		  // A missing file leaves src and the size from any earlier call unchanged.
		  if(imgFile.exists()){
			  try{
				  src = ImageIO.read(imgFile);
				  srcwideth = src.getWidth(null);
				  srcheight = src.getHeight(null);
				  // The side with the larger source-to-bound ratio limits the size; with bounds
				  // 100 by 100, a 400 by 200 source gives 4 against 2, so width 100 and height
				  // ceil(200/400*100) = 50.
				  if ( ((double) srcwideth / wideth) >= ((double) srcheight / height)) {
					  if (srcwideth > wideth) {
						  this.wideth = wideth;
						  this.height = (int) Math.ceil((double) srcheight / srcwideth * wideth);
					  }
					  else {
						  // A source already inside the bounds, such as 50 by 80, keeps its own
						  // size.
						  this.height = srcheight;
						  this.wideth = srcwideth;
					  }
				  }
				  else {
					  if (srcheight > height) {
						  this.height = height;
						  this.wideth = (int) Math.ceil((double) srcwideth / srcheight * height);
					  }
					  else {
						  this.height = srcheight;
						  this.wideth = srcwideth;
					  }
				  }
			  }catch(Exception ex){
				  System.out.println(ex);
			  }
		  }
	  }
}
