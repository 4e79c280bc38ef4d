package com.raldeza.fruitface;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one picture's faces as PointSegments that refer back to this record.
 */
public class FaceRecord {
	public List<PointSegment> faces;
	public List<String> names;
	public Uri originalUri;
	public Uri maskUri;
	public String imagePath;

	public String maskPath;

	public boolean valid;
	public boolean processed;

	public FaceRecord(){
		faces = new ArrayList<PointSegment>();
		names = new ArrayList<String> ();
		
	}
	/**
	 * The mouth point comes first, then the eye midpoint.
	 */
	public void addFace(int [] mouth, int [] eyeMid){
		faces.add(new PointSegment(this, mouth, eyeMid));
	}
	
}
