/*
 * Loads fonts into a static map keyed by each typeface's hash code, and renders styled text with
 * them into bitmaps. init must be called first with a context, or loadFont returns -1. The key
 * loadFont returns is what createTextBitmap takes to find the face, falling back to
 * Typeface.DEFAULT for an unknown key. The last bitmap made is kept and returned by getBmp.
 */
package com.zm.aee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class AEETypeface {
	private static Context mCtx = null;
	private static HashMap<String, Typeface> mTypeFaceMap = new HashMap<String, Typeface>();
	private static Bitmap mDebugBmp = null;
	public static void init(Context ctx) {
		mCtx = ctx;
	}
	
	private static Typeface getDefaultFont(String ttfname)
	{
		// Used only when a font fails to load; names match case-sensitively with "Sans" checked
		// first, so "SansSerif" gives SANS_SERIF, and an unmatched name keeps this plain face.
		Typeface face = Typeface.create("",Typeface.NORMAL);
	    if (!TextUtils.isEmpty(ttfname)) {
			if (ttfname.contains("Sans")) {
	  			face = Typeface.SANS_SERIF;
	  		} else if (ttfname.contains("Serif")) {
	  			face = Typeface.SERIF;
	  		} else if (ttfname.contains("monospace")) {
	  			face = Typeface.MONOSPACE;
	  		}
	  	}
	    Log.i("aee", "getDefaultFont :" + ttfname);
		return face;
	}
	
	public static int loadFont(String fontPath) {
		if (mCtx == null) {
			Log.i("aee", "loadFont failed");
			return -1;
		}

		int key = -1;
		Typeface face = null;
		String filename = "";
		try {
			// A path starting with "/" is read from the file system; anything else is an asset,
			// with a leading "assets" and the next character stripped, so "assets/fonts/a.ttf"
			// becomes "fonts/a.ttf".
			if (fontPath.startsWith("/")) {
				face = Typeface.createFromFile(fontPath);
			} else {
				filename = fontPath;
				if (fontPath.startsWith("assets")) {
					filename = fontPath.substring("assets".length()+1, fontPath.length());
				}
				face = Typeface.createFromAsset(mCtx.getAssets(),filename);
			}
		} catch (Exception e) {
			Log.e("aee", "LoadFont typeface err:" + fontPath);
			// For an absolute path filename is still "", so the fallback gets an empty name and
			// returns the plain face.
			face = getDefaultFont(filename);
		}

		if (face != null) {
			key = face.hashCode();
			// A face whose key is already mapped is not stored again, but its key is still
			// returned.
			if (findTypeface(face.hashCode()) == null) {
				mTypeFaceMap.put(String.valueOf(key), face);
			}
		}
		Log.i("aee", "loadFont :" + face + "  key:" + key);
		return key;
	}

	public static Typeface findTypeface(int typeface) {
		return mTypeFaceMap.get(String.valueOf(typeface));
	}

	public static Bitmap createTextBitmap(Bundle data) {
		// Absent Bundle integers read as 0, so missing shadow or stroke flags turn those effects
		// off.
		if (data != null) {
			return createTextBitmap(data.getString("text"),
					data.getInt("typeface"),
					data.getInt("fontsize"), 
					data.getInt("textcolor0"),
					data.getInt("textcolor1"), 
					data.getInt("textcolor2"),		
					data.getInt("shadow") == 1,
					data.getInt("shadowdx"), 
					data.getInt("shadowdy"), 
					data.getInt("shadowblue"),
					data.getInt("shadowcolor"),
					data.getInt("stroke") == 1, 
					data.getInt("strokesize"),
					data.getInt("strokecolor"), 
					data.getInt("maxwidth"));
		}
		return null;
	}


	public static Bitmap createTextBitmap(String text, int typeFace, int fontSize,
			int textColor0, int textColor1, int textColor2, boolean shadow,
			int shadowDX, int shadowDY, int shadowBlur, int shadowColor,
			boolean stroke, int strokeSize, int strokeColor, int maxWidth) {
		Bitmap bmp = null;
		int bitmapPaddingX = 0;
		int bitmapPaddingY = 0;
		Typeface face = findTypeface(typeFace);
		Log.i("aee", "createTextBitmap :key:"+typeFace + "  Typeface:" + face);

		TextPaint paint = new TextPaint();
		if (face != null){
			paint.setTypeface(face);
		} else {
			paint.setTypeface(Typeface.DEFAULT);
		}
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		if (shadow) {
			paint.setShadowLayer(shadowBlur, shadowDX, shadowDY, shadowColor);
			
			// Extra width for the shadow: with blur 4, a dx of 2 gives 8, a dx of -6 gives 8 + 2 =
			// 10, and a dx of 6 gives 6 + 4 = 10; the vertical padding follows the same rule.
			if(shadowDX < shadowBlur){
				bitmapPaddingX = 2*shadowBlur;
				if(shadowDX<-shadowBlur)
					bitmapPaddingX -= shadowBlur + shadowDX;
			}else
				bitmapPaddingX = shadowDX + shadowBlur;
			if(shadowDY< shadowBlur){
				bitmapPaddingY = 2*shadowBlur;
				if(shadowDY<-shadowBlur)
					bitmapPaddingY -= shadowBlur + shadowDY;
			}else 
				bitmapPaddingY  = shadowDY + shadowBlur; 
		}

		if(stroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeSize);
			paint.setColor(strokeColor);
		}
		if(maxWidth>0)
		{
			// A positive maxWidth no wider than the shadow padding returns null before any layout
			// is made.
			if(maxWidth<=bitmapPaddingX)
				return bmp;
		}
		if (textColor0 == textColor1 && textColor1 == textColor2) {
			paint.setColor(textColor2);
		} else {
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			int fontH = metrics.bottom - metrics.top + bitmapPaddingY;

			int[] colors = { textColor0, textColor1, textColor2 };
			// The gradient spans one line's height, bottom minus top without padding, and repeats
			// on later lines.
			Shader shader = new LinearGradient(0, 0, 0, fontH - bitmapPaddingY,
					colors, null, Shader.TileMode.REPEAT);
			paint.setShader(shader);
		}

		StaticLayout layout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,true);

		int width =0, height =0;
		if (layout != null) {
			// Only the width gets the shadow padding; the height is the layout's own.
			width = layout.getWidth() + bitmapPaddingX;
			height = layout.getHeight();
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bmp);
			canvasTemp.translate(0, 0);
			layout.draw(canvasTemp);
		}else
			bmp =null;

		Log.i("aee", "bmp" + bmp + "  width :" + width + "  height:" + height);
		mDebugBmp = bmp;
		return bmp;
	}

	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// With an ascent of -20 and a descent of 5, this gives 25.
		return fm.descent - fm.ascent;
	}

	public static float getFontLeading(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Despite its name, this returns the leading plus the ascent's height (ascent is negative).
		return fm.leading - fm.ascent;
	}
	
	public static Bitmap getBmp() {
		return mDebugBmp;
	}
}
