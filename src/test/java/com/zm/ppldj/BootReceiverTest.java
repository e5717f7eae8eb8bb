package com.zm.ppldj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Package update: the copied .so of each .pkg asset is removed, other files stay. The receiver is
 * called directly: Robolectric registers the manifest's receiver without its data scheme, so a
 * package: broadcast never matches it there.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void ownPackageReplacedDeletesThePkgSoOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The folder sits beside files/ in the app's data directory, and its .so file has the same
		// name as the folder.
		File dir = new File(app.getFilesDir().getParentFile(), "00002328");
		dir.mkdirs();
		File so = new File(dir, "00002328.so");
		File other = new File(dir, "data.bin");
		so.createNewFile();
		other.createNewFile();

		// A replaced package that is not this app deletes nothing.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
		assertTrue(so.exists());

		// Only the .so named after its folder is removed; data.bin in the same folder stays.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.zm.ppldj")));
		assertFalse(so.exists());
		assertTrue(other.exists());
	}

	@Test
	public void pkgSdcardPathIsInTheZmaeeFolder() {
		File pkg = new File(Environment.getExternalStorageDirectory(), "zmaee/game");
		assertEquals(pkg, new File(new BootReceiver().getPkgSdcardPath("game")));
	}
}
