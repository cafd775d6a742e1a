/*
 * Parses the packages array of a server response into MusicInfo items and appends them to this
 * list, with pinned items first.
 */
package com.gallevio.imagelib.resources.music;

import com.gallevio.baselib.resources.ResourceResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicInfoList  extends ArrayList<MusicInfo> implements ResourceResultCallback {

	@Override
	public final void onResult(JSONObject json, boolean savedPref, boolean isLegacy, int mode) {

		JSONObject apiData = json.optJSONObject("data");
	    if (apiData == null) {
	        return;
	    }
	    JSONArray packages = apiData.optJSONArray("packages");
	    if (packages != null && packages.length() != 0) {
	    	ArrayList<MusicInfo> musicList = new ArrayList<>(), topList= new ArrayList<>();
	        int count = packages.length();
	    	for (int i = 0; i < count; i++) {
	            JSONObject obj = packages.optJSONObject(i);
	            if(obj == null){
	            	continue;
	            }
	            MusicInfo info = MusicInfo.fromJson(obj, null);
	            if(info == null){
	            	continue;
	            }
	            switch (info.type) {
	            case 1:
	                musicList.add(info);
	            	break;
	            case 2:
	                topList.add(info);
	            	break;
	            // Types other than 1 and 2 are dropped.
	            default:
	            	break;
	            }
	        }

	    	// pinned items come first
	    	this.addAll(topList);
	    	// Items are appended to any existing content, and server order is kept within each
	    	// group; for example, A simple, B pinned, C simple gives B, A, C.
	    	this.addAll(musicList);
	    }
	    
	}
}
