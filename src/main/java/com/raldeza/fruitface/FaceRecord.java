/*
 * Holds one face entry: its image and thumbnail Uris, names, categories, purchase flags and a list
 * of eye-to-mouth point segments.
 */
package com.raldeza.fruitface;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class FaceRecord {
	public List<PointSegment> faces;
	public List<String> categories;
	public Uri fileUri;
	public Uri thumbnailUri;
	public String name;

	public String prettyName;

	public boolean purchased;
	public boolean free;

	public FaceRecord(){
		faces = new ArrayList<PointSegment>();
		categories = new ArrayList<String> ();
		
	}
	/**
	 * The eye point comes first, then the mouth.
	 */
	public void addFace(int [] eye, int [] mouth){
		// Each call appends a new segment and passes it this record as well.
		faces.add(new PointSegment(this, eye, mouth));
	}
	
}
