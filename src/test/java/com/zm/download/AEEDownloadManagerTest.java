/*
 * Runs AEEDownloadManager against Jetty on a free local port, serving files written into a
 * temporary folder. A wrapper handler answers /moved/NAME with a redirect to the full address of
 * /NAME. The resource handler uses an uncached content factory, so a file written after a 404 is
 * found on the next request. Status is read as "state|percent": "0|0" with no task, "1|n" while
 * running or finished, and "2|n" after an error. A partial file NAME.bin_tmp in the target folder
 * is resumed. The downloads run on other threads, so each test polls with Await.until, and some
 * tests then check that responses left unread closed their connections.
 */
package com.zm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.zm.Await;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.eclipse.jetty.http.content.HttpContent;
import org.eclipse.jetty.http.content.ResourceHttpContentFactory;
import org.eclipse.jetty.io.ByteBufferPool;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads as the engine and the push service start them, from Jetty serving a folder. */
@RunWith(RobolectricTestRunner.class)
public class AEEDownloadManagerTest {
	/**
	 * The rule gives each test new served and dl folders and deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Server server;
	private ResourceHandler files;
	private File served;
	private String dir;
	private AEEDownloadManager mgr;

	@Before
	public void setUp() throws Exception {
		served = tmp.newFolder("served");
		dir = tmp.newFolder("dl").getPath() + "/";
		// Port 0 takes any free port; url() reads the port actually bound from the connector.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		files = new ResourceHandler() {
			@Override
			protected HttpContent.Factory newHttpContentFactory(ByteBufferPool.Sized pool) {
				return new ResourceHttpContentFactory(getBaseResource(), getMimeTypes(), pool); // uncached: late.bin appears after its 404
			}
		};
		// The served folder is the document root, so url("game.bin") maps to served/game.bin.
		files.setBaseResource(ResourceFactory.of(files).newResource(served.toPath()));
		server.setHandler(new Handler.Wrapper(files) {
			@Override
			public boolean handle(Request req, Response res, Callback done) throws Exception {
				String path = req.getHttpURI().getPath(); // /moved/NAME redirects to the full address of /NAME
				if (!path.startsWith("/moved/"))
					return super.handle(req, res, done);
				// substring(7) drops "/moved/" (7 characters). The redirect goes to the absolute
				// address, and returning true marks the request as handled.
				Response.sendRedirect(req, res, done, url(path.substring(7)));
				return true;
			}
		});
		server.start();
		mgr = AEEDownloadManager.GetInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private String url(String name) {
		// Server(InetSocketAddress) creates one connector, so index 0 is always it.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + name;
	}

	/** The answers not read (size request, redirect, error) closed their connections. */
	private void assertOnlyAKeptAliveConnection() throws InterruptedException {
		// At most one endpoint may stay open, a kept-alive connection. The test polls for up to 5
		// s while the other connections close.
		Await.until(5000, () -> ((ServerConnector) server.getConnectors()[0]).getConnectedEndPoints().size() <= 1);
	}

	/**
	 * The random generator is seeded with the size, so a given size always yields the same bytes;
	 * they are returned for comparison.
	 */
	private static byte[] serve(File file, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return data;
	}

	@Test
	public void addDownloadExLandsUnderItsNameShowsProgressAndStops() throws Exception {
		// 400000 bytes gives a download long enough for a percent between 1 and 99 to be seen
		// while polling.
		byte[] data = serve(new File(served, "game.bin"), 400000);
		String url = url("game.bin");
		// Before any add, the URL has no task and reads "0|0".
		assertEquals("0|0", mgr.GetDownloadStatus(url));
		mgr.AddDownloadEx(url, dir, "game", "game.apk", 0, "", 0);
		File saved = new File(dir, "game.apk");
		boolean running = false;
		// Polls every 5 ms, up to 4000 times, until the file appears, noting whether "1|" with a
		// percent from 1 to 99 was ever seen.
		for (int i = 0; i < 4000 && !saved.exists(); i++) {
			running |= mgr.GetDownloadStatus(url).matches("1\\|[1-9][0-9]?");
			Thread.sleep(5);
		}
		assertTrue(running);
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		// A finished task still reports 1|100 until StopDownload removes it, and it then reads
		// 0|0.
		assertEquals("1|100", mgr.GetDownloadStatus(url));
		mgr.StopDownload(url);
		Await.until(20000, () -> mgr.GetDownloadStatus(url).equals("0|0"));
	}

	@Test
	public void addDownloadOfThePushPathLandsAndDropsItsTask() throws Exception {
		byte[] data = serve(new File(served, "push.bin"), 50000);
		// This task removes itself once done: its status returns to 0|0 without StopDownload.
		mgr.AddDownload(url("push.bin"), dir, "push", "push.apk", 1, "");
		File saved = new File(dir, "push.apk");
		Await.until(20000, () -> saved.exists() && mgr.GetDownloadStatus(url("push.bin")).equals("0|0"));
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		assertOnlyAKeptAliveConnection();
	}

	@Test
	public void aCutOffDownloadGoesOnFromTheBytesItHas() throws Exception {
		assertCutOffDownloadGoesOn("part", "");
	}

	@Test
	public void aCutOffDownloadGoesOnThroughARedirect() throws Exception {
		// The prefix makes the first request a redirect, so the range request must be made again
		// at the new address.
		assertCutOffDownloadGoesOn("far", "moved/");
		assertOnlyAKeptAliveConnection();
	}

	/** NAME.bin_tmp holds the first 20000 bytes; the download of PREFIX + NAME.bin asks for the rest. */
	private void assertCutOffDownloadGoesOn(String name, String prefix) throws Exception {
		byte[] data = serve(new File(served, name + ".bin"), 60000);
		// The tmp bytes differ from the served ones, so the result shows the download kept them
		// and fetched only from offset 20000 on.
		byte[] had = new byte[20000];
		Arrays.fill(had, (byte) 'x');
		Files.write(new File(dir, name + ".bin_tmp").toPath(), had);
		// With an empty file name, the file lands under the URL's last segment, NAME.bin.
		mgr.AddDownloadEx(url(prefix + name + ".bin"), dir, name, "", 0, "", 1);
		File saved = new File(dir, name + ".bin");
		Await.until(20000, () -> saved.exists());
		// Expected bytes: 0..19999 are 'x' from the tmp file, and 20000..59999 are the served
		// bytes.
		System.arraycopy(had, 0, data, 0, had.length);
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aServerThatIgnoresTheRangeGivesTheWholeFileOnce() throws Exception {
		// With ranges off, Jetty answers a Range request with the whole file. The result must be
		// exactly the 60000 served bytes, not the 20000 old bytes plus a full copy.
		files.setAcceptRanges(false);
		byte[] data = serve(new File(served, "whole.bin"), 60000);
		Files.write(new File(dir, "whole.bin_tmp").toPath(), new byte[20000]);
		mgr.AddDownloadEx(url("whole.bin"), dir, "whole", "", 0, "", 1);
		File saved = new File(dir, "whole.bin");
		Await.until(20000, () -> saved.exists());
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void anUnreachableServerLeavesACutOffDownloadUnfinished() throws Exception {
		String url = url("gone.bin");
		// The URL is built before stopping, while the connector still reports its port.
		server.stop();
		File had = new File(dir, "gone.bin_tmp");
		Files.write(had.toPath(), new byte[20000]);
		mgr.AddDownloadEx(url, dir, "gone", "gone.apk", 0, "", 0);
		// A refused connection must end in the error state "2|".
		Await.until(20000, () -> mgr.GetDownloadStatus(url).startsWith("2|"));
		Thread.sleep(200); // a wrong finish would follow the error state at once
		// The partial file must remain and no final file may appear.
		assertTrue(had.exists());
		assertFalse(new File(dir, "gone.apk").exists());
		mgr.StopDownload(url);
	}

	@Test
	public void aFailingServerGivesTheErrorStateAndAddingAgainRestarts() throws Exception {
		String url = url("late.bin");
		// late.bin does not exist yet, so the server answers 404 and the task goes to "2|0".
		mgr.AddDownloadEx(url, dir, "late", "late.apk", 0, "", 0);
		Await.until(20000, () -> mgr.GetDownloadStatus(url).equals("2|0"));
		// Written after the error; the uncached factory serves it on the next request.
		byte[] data = serve(new File(served, "late.bin"), 30000);
		Thread.sleep(1000); // the task's thread now waits for a restart
		// Adding the same URL again restarts the task that is in the error state.
		mgr.AddDownloadEx(url, dir, "late", "late.apk", 0, "", 0);
		File saved = new File(dir, "late.apk");
		Await.until(20000, () -> saved.exists());
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		assertOnlyAKeptAliveConnection();
		mgr.StopDownload(url);
	}
}
