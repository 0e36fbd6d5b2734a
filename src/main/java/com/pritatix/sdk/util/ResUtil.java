/*
 * Resolves app resources by name at runtime through Resources.getIdentifier in the host app's
 * package, returning 0 or an empty string when a name is missing. It also builds asset URIs that
 * prefer a language- and country-specific copy of a file. getAssetFileUri tries
 * folder/language/country first, then folder/language, and otherwise uses the plain folder.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 资源文件查找
 */
public class ResUtil {

    /**
     * Returns 0 when no resource with that name and type exists.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    /**
     * Resolves in the drawable resource type.
     */
    public static int getMipmapId(Context context, String name){
        return getResId(context, "drawable", name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    /**
     * Prefixes the name, e.g. "1001" is looked up as the string resource lt_1001.
     */
    public static String getErrorcodeString(Context context, String name) {
        return getString(context, "lt_" + name);
    }
    
    public static String getString(Context context, String name) {
    	int resId = getResId(context, "string", name);
    	// A missing string yields "" instead of a Resources.NotFoundException.
    	if (resId == 0) {
    		return "";
    	} else {
    		return context.getString(resId);
    	}
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getAssetFileUri(Context context,String parentFolderName,String fileName,boolean isInternational){
        // Ensures a single separator before the file name, e.g. "html" becomes "html/".
        if (!parentFolderName.endsWith("/")) {
            parentFolderName += "/";
        }
        AssetManager assetManager = context.getResources().getAssets();
        if(isInternational){
            boolean fileExists = false;
            String levelChildFolderPath = "";
            try {
                // E.g. folder "html/", language "en" and country "US" give html/en/us; only the
                // country is lowercased.
                levelChildFolderPath = parentFolderName + PhoneUtil.getLanguage(context) + "/" + PhoneUtil.getCountry(context).toLowerCase();
                String[] names = assetManager.list(levelChildFolderPath);
                for (String name : names) {
                    if (fileName.equals(name)) {
                        fileExists = true;
                        break;
                    }
                }
            } catch (IOException e) {
                // The second lookup below still runs after this, since fileExists is false.
                levelChildFolderPath = parentFolderName;
            }
            // Second try, at folder/language alone.
            if (!fileExists) {
                try {
                    levelChildFolderPath = parentFolderName + PhoneUtil.getLanguage(context);
                    String[] names = assetManager.list(levelChildFolderPath);
                    for (String name : names) {
                        if (fileName.equals(name)) {
                            fileExists = true;
                            break;
                        }
                    }
                } catch (IOException e) {

                    }
            }

            // Only a confirmed match switches to the localized folder; otherwise the plain folder
            // path is returned whether or not the file exists there.
            if(fileExists){
                parentFolderName = levelChildFolderPath + "/";
            }
        }
        return "file:///android_asset/" + parentFolderName + fileName;
    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
