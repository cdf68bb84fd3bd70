/*
 * Manages one directory of compressed event files under the app's cache root, writing to a current
 * file named by its creation time in millis. appendEvent reads the whole current file,
 * decompresses it to a JSON array, adds the event and rewrites the compressed result. The file
 * therefore grows with each event until EventManager rotates it. getRootDir picks a sandbox or
 * normal subtree from AppConfig and uses AppState's app id.
 */
package com.valnetec.analyse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventStorage {

	// coco-analyse log directory name
	private String dirName;

	// current file name
	private String currentFile;

	/**
	 * Leaves dirName and currentFile null; only the package constructor sets them.
	 */
	public EventStorage(){
		
	}
	
	// get storage root directory
	public static String getRootDir() {
		
		String root = "";
		// The result has no trailing slash, so callers add "/" before the directory name.
		root = root + FileUtil.getRootDir();
		if (AppConfig.getSandboxFlag() == "true")
			root = root + "joyCache/analyse/Sandbox/" + AppState.getAppId();
		else
			root = root + "joyCache/analyse/" + AppState.getAppId();
		
		return root;
		
	}
	
	// get original content
	public static synchronized byte[] readFileBytes(File fp) throws IOException{
		
		if(fp == null)
			throw new NullPointerException("failed to read file with null fp pointer");
		
		InputStream in = new FileInputStream(fp);
		byte buf[] = new byte[1000];
		BufferedInputStream bf = new BufferedInputStream(in, 1000);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int length;
		try {
			// Reads in 1000-byte chunks until read returns -1, then closes both streams even on
			// error.
			while((length = bf.read(buf, 0, 1000)) >= 0)
				baos.write(buf, 0, length);
		} finally {
			bf.close();
			in.close();
		}
		return baos.toByteArray();
		
	}
	
	public static synchronized byte[] readFileBytes(String filepath) throws IOException{
	    File fp = new File(filepath);
	    return readFileBytes(fp);
	}
	
	// collect file paths
	public void collectFiles(List<String> filePaths){
		// Lists files only when the directory exists; otherwise filePaths is left unchanged.
		if(FileUtil.exists(getRootDir() + "/" + dirName, true))
			FileUtil.listFiles(new File(getRootDir() + "/" + dirName), filePaths);
	}
	
	/**
	 * Picks a first file path at once; getCurrentFile creates the file on first use.
	 */
	EventStorage(String dirName){
		this.dirName = dirName;
		rotateFile();
	}
	
	// check whether the current file is missing
	public boolean isFileMissing(){
		return !FileUtil.exists(currentFile, false);
	}
	
	// write data of event
	public void appendEvent(Event event){
		
		try{
			JSONArray eventArray = null;
			File fp = getCurrentFile();
			
			// An empty or new file starts a fresh array. Otherwise the whole existing contents
			// must decompress to a valid JSON array.
			if(fp.length() > 0L){
				byte[] loadUnit = readFileBytes(fp);
				if(loadUnit == null){
					Logger2.error("failed to storage event for load cache failed");
					FileUtil.deleteFile(fp.getAbsolutePath());
					rotateFile();
					fp = getCurrentFile();
					eventArray = new JSONArray();
				} else {
					String cache = CacheCodec.decompress(loadUnit);
					eventArray = new JSONArray(cache);
				}
			} else
				eventArray = new JSONArray();

			// Serialisation and write failures are logged and the event is not kept, but the
			// current file stays in use.
			try{
				JSONObject eventJson = event.toJson();
				eventArray.put(eventJson);
				Logger2.info("store event " + eventJson.toString());
				
				FileWriter.write(fp.getPath(), CacheCodec.compress(eventArray.toString()));
			} catch(Exception arrayException){
				arrayException.printStackTrace();
				Logger2.error("storage json failed for get event json failed");
			}
		} catch(Exception cacheException){
			cacheException.printStackTrace();
			Logger2.error("failed to storage event");
			rotateFile();
		}
		
	}
	
	public long getFileSize(){
		File fp = getCurrentFile();
		
		// Returns -1 when the file could not be created.
		if (null == fp)
			return -1L;
		
		long length = fp.length();
		Logger2.info("store file size is " + length);
		return length;
	}
	
	public void rotateFile(){
		long currentTime = System.currentTimeMillis();
		// Two rotations within the same millisecond give the same path.
		currentFile = getRootDir() + "/" + dirName + "/" + currentTime;
	}
	
	public File getCurrentFile(){
		File fp = null;

		try {
			// Creates the file when absent. Null is returned if creation fails or throws
			// IOException.
			if (!FileUtil.exists(currentFile, false) && !FileUtil.createFile(currentFile)) {
				Logger2.info("get file failed " + currentFile);
				return fp;
			} 
		} catch (IOException e) {
			Logger2.error("make cache file failed, file name : " + currentFile);
			return fp;
		}
		
		fp = new File(currentFile);
		return fp;
	}
	
	public String getCurrentFilePath(){
		return currentFile;
	}
	
}
