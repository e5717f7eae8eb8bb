package com.zm.aee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fonts and text bitmaps as the engine asks for them. Robolectric's legacy graphics (the only
 * mode on Linux Arm) draws no glyphs, so faces and sizes are checked, not pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class AEETypefaceTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds the Bundle that createTextBitmap reads: "Hello" at size 24, colours 0 and 1 red, the
	 * given colour 2, the shadow flag and dx, blur 4, and the max width.
	 */
	static Bitmap text(int face, int color2, int shadow, int dx, int maxWidth) {
		Bundle b = new Bundle();
		b.putString("text", "Hello");
		b.putInt("typeface", face);
		b.putInt("fontsize", 24);
		b.putInt("textcolor0", Color.RED);
		b.putInt("textcolor1", Color.RED);
		b.putInt("textcolor2", color2);
		b.putInt("shadow", shadow);
		b.putInt("shadowdx", dx);
		b.putInt("shadowblue", 4);
		b.putInt("maxwidth", maxWidth);
		return AEETypeface.createTextBitmap(b);
	}

	@Test
	public void aFontFileLoadsAndAnUnknownFontFallsBackToTheDefaultFace() throws Exception {
		AEETypeface.init(RuntimeEnvironment.getApplication());
		File font = new File(tmp.getRoot(), "mono.ttf"); // a font of Robolectric's own set
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/CutiveMono.ttf")) {
			Files.copy(in, font.toPath());
		}
		int mono = AEETypeface.loadFont(font.getPath());
		// A face loaded from a file takes the file name as its family name.
		assertEquals("mono.ttf", shadowOf(AEETypeface.findTypeface(mono)).getFontDescription().getFamilyName());
		// Without a shadow, the bitmap is exactly maxwidth wide.
		assertEquals(200, text(mono, Color.RED, 0, 0, 200).getWidth());

		int unknown = AEETypeface.loadFont("assets/none.ttf");
		assertEquals(Typeface.create("", Typeface.NORMAL), AEETypeface.findTypeface(unknown));
	}

	@Test
	public void aShadowWidensTheBitmapByItsBlurAndOffset() {
		// With the shadow off, dx does not change the width.
		Bitmap plain = text(0, Color.RED, 0, 2, 200);
		assertEquals(200, plain.getWidth());
		// A blue third colour against two red ones still widens by the same shadow rule.
		Bitmap gradient = text(0, Color.BLUE, 1, 2, 200);
		assertEquals(200 + 8, gradient.getWidth()); // blur 4, dx 2: twice the blur
		assertEquals(200 + 10, text(0, Color.RED, 1, 6, 200).getWidth()); // dx + blur
		assertEquals(200 + 10, text(0, Color.RED, 1, -6, 200).getWidth()); // 2 * blur - (blur + dx)
		assertNull(text(0, Color.RED, 1, 2, 8)); // no room beside the shadow
	}
}
