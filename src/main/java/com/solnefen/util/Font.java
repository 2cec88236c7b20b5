/*
 * Hands out one shared Font object whose getters load the OpenSans typefaces from assets on first
 * request and cache them in static fields, so later calls reuse the same Typeface. getInstance
 * must be called before any getter, because it sets the context the assets are read from.
 */
package com.solnefen.util;

import android.content.Context;
import android.graphics.Typeface;

public final class Font {

	private final static String OPENSANS_BOLD_FONT = "fonts/OpenSans-Bold_1.ttf";
	private final static String OPENSANS_REGULAR_FONT = "fonts/OpenSans-Regular_1.ttf";
	private final static String OPENSANS_MEDIUM_FONT = "fonts/OpenSans-Semibold_1.ttf";
	private final static String OPENSANS_LIGHT_FONT = "fonts/OPENSANS-LIGHT_1.TTF";
	
	private static  Font fontInstance;
	public static Typeface TYPE_FACE_OPENSANS_BOLD = null;
	public static Typeface TYPE_FACE_OPENSANS_REGULAR = null;
	public static Typeface TYPE_FACE_OPENSANS_MEDIUM = null;
	public static Typeface TYPE_FACE_OPENSANS_LIGHT = null;
	private static Context context;
	
	public static Font getInstance(Context contxt) {
		// Replaced on every call, so loads use the context passed most recently; typefaces already
		// cached are not affected.
		context = contxt;
		if (fontInstance == null) {
			synchronized (Font.class) {
				fontInstance = new Font();				
			}
		}
		return fontInstance;
	}	

	public Typeface getLightFont(){		
        // Loaded only once; every later call, from any caller, gets the cached object.
        if(TYPE_FACE_OPENSANS_LIGHT == null){
        	TYPE_FACE_OPENSANS_LIGHT = Typeface.createFromAsset(context.getAssets(),OPENSANS_LIGHT_FONT);
        }
        return TYPE_FACE_OPENSANS_LIGHT;
	}
	
	public Typeface getRegularFont(){	    
        if(TYPE_FACE_OPENSANS_REGULAR == null){
        	TYPE_FACE_OPENSANS_REGULAR = Typeface.createFromAsset(context.getAssets(),OPENSANS_REGULAR_FONT);
        }
        return TYPE_FACE_OPENSANS_REGULAR;
	}
	
	public Typeface getMediumFont(){	   
        if(TYPE_FACE_OPENSANS_MEDIUM == null){
        	TYPE_FACE_OPENSANS_MEDIUM = Typeface.createFromAsset(context.getAssets(),OPENSANS_MEDIUM_FONT);
        }
        return TYPE_FACE_OPENSANS_MEDIUM;	
	}
	
	public Typeface getBoldFont(){		
        if(TYPE_FACE_OPENSANS_BOLD == null){
        	TYPE_FACE_OPENSANS_BOLD = Typeface.createFromAsset(context.getAssets(),OPENSANS_BOLD_FONT);
        }
        return TYPE_FACE_OPENSANS_BOLD;	
	}
}
