/*
 * Holds one state's flashcard data: id, name, image filename, capital, bird, flower, nickname and
 * info URL. getResourceId() turns the filename into a drawable id by dropping the extension.
 * getFile() then uses that id to copy the resource into a file in the app's cache directory.
 */
package com.brineria.stateflags.obj;

import android.content.Context;

import com.brineria.stateflags.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StateObj {

	private static final String TAG = "StateObj.java";
	private int id;
	private String name;
	private String filename;
	private String capital;
	private String bird;
	private String flower;
	private String nickname;
	private String url;

	public int getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public String getFilename() {
		return filename;
	}


	public String getCapital() {
		return capital;
	}


	public String getBird() {
		return bird;
	}


	public String getFlower() {
		return flower;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setFilename(String filename) {
		this.filename = filename;
	}


	public void setCapital(String capital) {
		this.capital = capital;
	}


	public void setFlower(String flower) {
		this.flower = flower;
	}


	public void setBird(String bird) {
		this.bird = bird;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public String getNickname() {
		return nickname;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public String getUrl() {
		return url;
	}
	

	/**
	 * Leaves id at 0 and every string null.
	 */
	public StateObj(){
		
	}

	public StateObj(int id, String name, String filename, String capital,
			String bird, String flower, String nickname, String url) {
		this.id = id;
		this.name = name;
		this.filename = filename;
		this.capital = capital;
		this.bird = bird;
		this.flower = flower;
		this.nickname = nickname;
		this.url = url;
	}


	/**
	 * Leaves capital, bird, flower, nickname and url null until their setters are called.
	 */
	public StateObj(int id, String name, String filename) {
		this.id = id;
		this.name = name;
		this.filename = filename;
	}
	
	
	/**
	 * For a state that has no database id yet, id is set to 0.
	 */
	public StateObj(String name, String filename, String capital,
			String bird, String flower, String nickname, String url) {
		this.id = 0;
		this.name = name;
		this.filename = filename;
		this.capital = capital;
		this.bird = bird;
		this.flower = flower;
		this.nickname = nickname;
		this.url = url;
	}
	

	public int getResourceId(Context ctx){
        String packageName = ctx.getPackageName();
        // Strips from the last dot onward, so "ohio.png" becomes "ohio"; a filename without a dot
        // gives lastIndexOf -1 and substring throws StringIndexOutOfBoundsException.
        String drawableName = filename.substring(0, filename.lastIndexOf('.'));
        Trace.d(TAG, "Drawable Name: " + drawableName);
        // getIdentifier returns 0 when no drawable has that name.
        int resId = ctx.getResources().getIdentifier(drawableName , "drawable", packageName);
		Trace.d(TAG, "Resource Id: " + resId);
        return resId;
	}

	/**
	 * Copies the raw resource into f, in the app's cache folder, in 1024-byte chunks until read()
	 * returns -1. On an IOException the partial file is deleted and null is returned.
	 */
	public File getFile(Context ctx) {
		// The fixed name means each call overwrites the same cache file.
		File f = new File(ctx.getCacheDir(), "placeHolder");
		int resId = getResourceId(ctx);
		Trace.d(TAG, "ResId: " + resId);
		try (InputStream inputStream = ctx.getResources().openRawResource(resId);
				OutputStream out = new FileOutputStream(f)) {
			byte buf[] = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} catch (IOException ioe) {
			Trace.d(TAG, "Fuck");
			f.delete();
			return null;
		}
		Trace.d(TAG, "filesize: " + filename.getBytes().length);
		return f;
	}

}
