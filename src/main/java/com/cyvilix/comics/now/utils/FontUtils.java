/*
 * Loads typefaces from the app's font assets and keeps each one in a static map keyed by style
 * number, so later calls for the same style reuse the loaded Typeface instead of reading the asset
 * again.
 */
package com.cyvilix.comics.now.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontUtils {
    private static HashMap<Integer,Typeface> typefaceCache = new HashMap<Integer,Typeface>();

    /**
     * Same as loadTypeface with style 0, the regular weight.
     */
    public static Typeface getTypeface(Context context){
        return loadTypeface(context,0);
    }

    public static Typeface loadTypeface(Context context, int style){
        Typeface tf = typefaceCache.get(style);
        if(tf == null){
            String ttf = "fonts/URWForm-Regular.ttf";
            // Styles 0 to 3 pick the regular, medium, bold and heavy files. Any other number falls
            // through to the regular file but is still cached under its own key, so style 7 gets
            // the regular face stored at key 7.
            switch(style){
                case 0: //normal
                    ttf = "fonts/URWForm-Regular.ttf";
                    break;
                case 1: //semi-bold
                    ttf = "fonts/URWForm-Medium.ttf";
                    break;
                case 2: //bold
                    ttf = "fonts/URWForm-Bold.ttf";
                    break;
                case 3: //extra bold
                    ttf = "fonts/URWForm-Heavy.ttf";
                    break;
            }
            tf  = Typeface.createFromAsset(context.getAssets(),ttf);
            typefaceCache.put(style,tf);
        }
        return tf;
    }
}
