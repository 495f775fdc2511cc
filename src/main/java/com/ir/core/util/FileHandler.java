/*
 * Stores uploaded files under the web app's upload folder in a per-day subfolder with a generated
 * name, optionally writes an s_ thumbnail beside it, and deletes the previous file and thumbnail
 * when an old path is given. The returned path starts with /upload and is the value to pass back
 * as oldDir next time.
 */
package com.ir.core.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContext;

import org.apache.tapestry.request.IUploadFile;

public class FileHandler {
	/**
	 * Taking text after the last dot returns the whole argument when there is no dot, so a bare
	 * extension such as jpg works too.
	 */
	public static String getEncodeFilename(String filePostfix){
		String suffix = filePostfix.substring(filePostfix.lastIndexOf(".")+1);
		MD5 md5 = new MD5();
		// Name is the MD5 of the current time plus a random number below 1000000 and the
		// extension, all lowercased.
		String str = md5.getMD5ofStr(String.valueOf(System.currentTimeMillis()))+(int)(Math.random()*1000000)+"."+suffix;
		str = str.toLowerCase();
		return str;
	}
	
	public static String getFileSuffix(String fileName){
		return fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
	}
	
	private static void checkUploadSuffix(String fileName){
		// The suffix is lowercased and trimmed first, so jsp, JSP and jspx are all rejected.
		if(getFileSuffix(fileName).trim().startsWith("jsp"))
			throw new RuntimeException("不允许上传该类型的文件!");
	}
	
	/**
	 * dir must end with a separator because the date folder name is appended directly; mkdir
	 * creates one level only, so dir's parent must exist.
	 */
	public static String getFileUploadDir(String dir){
		String result = "";
		try{
			String path = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			File td = new File(dir);
	        if(!td.exists()){
	            td.mkdir();
	        }
	        result = dir+path;
	        td = new File(result);
	        if(!td.exists()){
	            td.mkdir();
	        }			
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException("创建附件的存放地址出现错误!");
		}
		// Backslashes become forward slashes and a trailing slash is added, so callers append file
		// names directly.
		return result.replace("\\", "/")+"/";
	}
	
	public static String writeUrlFileUpload(ServletContext context,String rootDir,IUploadFile file,String oldDir,BreviaryPic pz){
		if(file==null) return oldDir;
		// A null or empty upload keeps the current path, so a form may leave the file unchanged.
		if(file.getFileName().length()==0) return oldDir;
		checkUploadSuffix(file.getFileName());
		
		String tempDir = rootDir+"/";
		String realPath = context.getRealPath("/upload/");
		String dir = realPath;
		dir += tempDir;
		File td = null;
		
		dir = getFileUploadDir(dir);
		dir = dir.replace("\\","/");
		
				
		// 删除旧文件及其缩略图
		if(!StringHandler.isEmpty(oldDir)){
			// For /upload/news/D/a.jpg this keeps /news/D/a.jpg, deleted below the real upload
			// folder.
			oldDir = oldDir.split("/upload")[1];
			td = new File(realPath+oldDir);
			if(td.exists())
				td.delete();
			String[] epath = oldDir.split("/");
			oldDir = realPath+rootDir;
			// Index 0 is empty and index 1 is the root folder, so starting at 2 rebuilds
			// rootDir/D/s_a.jpg, the old thumbnail.
			for(int i=2;i<epath.length;i++){
				if(i<epath.length-1)
					oldDir+="/"+epath[i];
				else
					oldDir+="/s_"+epath[i];
			}
			
			td = new File(oldDir);
			if(td.exists())
				td.delete();				
		}
		// Browser-supplied names may include a Windows path, so only the text after the last
		// backslash is used.
		String[] str = file.getFileName().split("\\\\");
		String filePostfix = str[str.length-1].substring(str[str.length-1].lastIndexOf(".")+1);
		
		String filename = getEncodeFilename(filePostfix);
	
		file.write(new File(dir+filename));	

		if(pz!=null){
			// init reads the file just written, so the thumbnail is sized from the saved image.
			pz.init(dir+filename);
			pz.ZoomPic(dir+"s_"+filename);
		}
		
		// Keeps the part of dir after the first upload occurrence, giving a web path that begins
		// /upload.
		oldDir = "/upload"+dir.split("upload")[1]+filename;
		return oldDir;
	}	
	
	/**
	 * Same storage steps, but a missing file is an error and the result carries the original name,
	 * web folder, stored name and lowercase suffix.
	 */
	public static FileHandleVO writeVoFileUpload(ServletContext context,String rootDir,IUploadFile file,String oldDir,BreviaryPic pz){
		if(file==null) throw new RuntimeException("没有上传的文件!");
		checkUploadSuffix(file.getFileName());
		String tempDir = rootDir+"/";
		String realPath = context.getRealPath("/upload/");
		String dir = realPath;
		dir += tempDir;
		File td = null;
		
		dir = getFileUploadDir(dir);
		
				
		// 删除旧文件及其缩略图
		if(!StringHandler.isEmpty(oldDir)){
			oldDir = oldDir.split("/upload")[1];
			td = new File(realPath+oldDir);
			if(td.exists())
				td.delete();
			String[] epath = oldDir.split("/");
			oldDir = realPath+rootDir;
			for(int i=2;i<epath.length;i++){
				if(i<epath.length-1)
					oldDir+="/"+epath[i];
				else
					oldDir+="/s_"+epath[i];
			}
			
			td = new File(oldDir);
			if(td.exists())
				td.delete();				
		}
		String[] str = file.getFileName().split("\\\\");
		String filePostfix = str[str.length-1].substring(str[str.length-1].lastIndexOf(".")+1);
		
		String filename = getEncodeFilename(filePostfix);
	
		file.write(new File(dir+filename));	

		if(pz!=null){
			pz.init(dir+filename);
			pz.ZoomPic(dir+"s_"+filename);
		}
		
		String filesuffix = getFileSuffix(str[str.length-1]);
		FileHandleVO fhv = new FileHandleVO();
		fhv.setFileAlias(str[str.length-1]);
		fhv.setFileDir("/upload"+dir.split("upload")[1]);
		fhv.setFileName(filename);
		fhv.setSuffix(filesuffix);
		
		return fhv;
	}
}
