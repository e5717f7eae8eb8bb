/*
 * Drives AEEMediaPlayer and AEEMediaRecorder as the engine would, and checks the results through
 * Robolectric shadows and the messages logged under the engine tag. Sound calls complete on a
 * background play thread, so results are polled with waitFor. Music timing is advanced on the main
 * looper. Voice passes through AEEAmrEncoder frames in both directions.
 */
package com.zm.aee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import com.zm.ppldj.NewpplActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Sounds, music and voice as the engine calls them from the game screen. */
@RunWith(RobolectricTestRunner.class)
public class AEEMediaPlayerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	AEEMediaPlayer mp;
	/**
	 * dir holds assets.zip, and a is the path where its entry assets/a.ogg appears once extracted
	 * beside the zip.
	 */
	File dir;
	String a;

	@Before
	public void setUp() throws Exception {
		// External storage is reported as mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(NewpplActivity.class).setup();
		mp = new AEEMediaPlayer();
		dir = tmp.newFolder("x");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "assets.zip")))) {
			zip.putNextEntry(new ZipEntry("assets/a.ogg"));
			zip.write(new byte[] {4, 5, 6});
		}
		a = dir + "/assets/a.ogg";
	}

	/**
	 * Polls up to 250 times at 20 ms intervals, about 5 s in all. Keeping the last result in ok
	 * means the assertion reports that poll instead of asking once more.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 250 && !(ok = done.getAsBoolean()); i++)
			Thread.sleep(20);
		assertTrue(ok);
	}

	/**
	 * Counts log lines under the engine tag whose text equals line exactly.
	 */
	static long engineCount(String line) {
		return ShadowLog.getLogsForTag("engine").stream().filter(l -> l.msg.equals(line)).count();
	}

	ShadowSoundPool pool() {
		// Reads the player's private SoundPool through reflection; the field is null once the last
		// sound has been unloaded.
		return shadowOf((SoundPool) getField(mp, "mSoundPool"));
	}

	@Test
	public void soundsLoadFromFilesAndTheAssetsZipAndPlayAtTheSoundVolume() throws Exception {
		String f = Files.write(tmp.newFile("boom.ogg").toPath(), new byte[] {1, 2, 3}).toString();
		int[] id = new int[2];
		// A volume of 40 becomes 0.4 on both channels in the playback recorded below.
		mp.setSoundVolume(40);
		mp.loadSound(f);
		// playSound returns 0 until loading finishes, so the call is retried; the first non-zero
		// result is the stream id.
		waitFor(() -> (id[0] = mp.playSound(f, 0)) != 0);
		mp.loadSound(a);
		waitFor(() -> (id[1] = mp.playSound(a, 1)) != 0);
		ShadowSoundPool pool = pool();
		waitFor(() -> pool.wasPathPlayed(a));
		assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(new File(a).toPath()));
		// The playback fields are stream id, left and right volume 0.4, priority 1, loop 0 and
		// rate 1.
		assertEquals(new ShadowSoundPool.Playback(id[0], 0.4f, 0.4f, 1, 0, 1f), pool.getPathPlaybacks(f).get(0));
		// The second argument of playSound is passed on as the loop count.
		assertEquals(1, pool.getPathPlaybacks(a).get(0).loop);

		// stopSound takes a sound off the queue before its turn
		pool.clearPlayed();
		mp.playSound(f, 0);
		mp.playSound(a, 0);
		// id[1] came from a's earlier play. Stopping it keeps the a that was just queued from
		// reaching the pool.
		mp.stopSound(id[1]);
		waitFor(() -> pool.wasPathPlayed(f));
		// Gives the play thread time to have played a, if it had stayed queued.
		Thread.sleep(200);
		assertFalse(pool.wasPathPlayed(a));
	}

	@Test
	public void aZipEntryIsExtractedOnceAndUnloadingTheLastSoundReleasesThePool() throws Exception {
		String b = dir + "/assets/b.ogg"; // not in the zip
		mp.loadSound(b);
		mp.loadSound(a);
		waitFor(() -> mp.playSound(a, 0) != 0);
		// Loading a path with neither a file nor a zip entry creates nothing, and playing it
		// returns 0.
		assertFalse(new File(b).exists());
		assertEquals(0, mp.playSound(b, 0));

		mp.unloadSound(a);
		assertEquals(0, mp.playSound(a, 0));
		assertNull(getField(mp, "mSoundPool"));
		Thread.sleep(200); // the play thread ends at its next tick

		// the extracted file serves the next load: the zip is no longer read
		new File(dir, "assets.zip").delete();
		mp.loadSound(a);
		waitFor(() -> mp.playSound(a, 0) != 0);
		// Unloading released the old pool, so pool() now reads the new pool this load created.
		ShadowSoundPool pool = pool();
		waitFor(() -> pool.wasPathPlayed(a));
	}

	@Test
	public void musicPlaysPausesResumesAndReportsTheEndOfATrackThatDoesNotLoop() {
		// Registers a 1000 ms track with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/bg.mp3"), new MediaInfo(1000, 0));
		mp.setMusicVolume(50);
		// playMusic returns the id 32767, and the end-of-track message carries that id as wparam.
		assertEquals(32767, mp.playMusic("/sdcard/bg.mp3", 0));
		ShadowMediaPlayer player = shadowOf((MediaPlayer) getField(mp, "mMediaPlayer"));
		assertEquals(State.STARTED, player.getState());
		assertEquals(0.5f, player.getLeftVolume(), 0);
		mp.pauseMusic();
		assertEquals(State.PAUSED, player.getState());
		mp.resumeMusic();
		assertEquals(State.STARTED, player.getState());
		mp.setMusicVolume(20);
		assertEquals(0.2f, player.getRightVolume(), 0);
		// Two seconds on the main looper pass the 1 s track's end, which produces one type 17
		// message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, engineCount("message type=17 wparam=32767 lparam=null"));

		mp.playMusic("/sdcard/bg.mp3", 1);
		// With loop 1 the track repeats, so after 3 s more the count of end messages is still 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, engineCount("message type=17 wparam=32767 lparam=null"));
	}

	@Test
	public void voiceIsRecordedAsAmrFramesAndPlayedBack() throws Exception {
		byte[] tone = new byte[3200]; // ten 20 ms frames of 440 Hz at 8 kHz
		// Builds 1600 16-bit samples, stored low byte first, with amplitude 8000.
		for (int i = 0; i < 1600; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			tone[2 * i] = (byte) s;
			tone[2 * i + 1] = (byte) (s >> 8);
		}
		ByteBuffer mic = ByteBuffer.wrap(tone);
		// The audio source hands out the tone once; after that, reads return 0 bytes.
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				int n = Math.min(len, mic.remaining());
				mic.get(buf, off, n);
				return n;
			}
		});
		AEEMediaRecorder rec = new AEEMediaRecorder();
		rec.startAudioRecord(AEEAmrEncoder.MR0475);
		// Each 320-byte frame produces one type 21 message with wparam 13 and a 32-byte lparam,
		// ten messages in all.
		waitFor(() -> engineCount("message type=21 wparam=13 lparam=32 bytes") == 10);
		rec.stopAudioRecord();

		// the engine sends the frames back: the same tone, encoded as the recorder did
		AEEAmrEncoder enc = new AEEAmrEncoder(AEEAmrEncoder.MR0475);
		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		byte[] frame = new byte[32];
		for (int i = 0; i < 10; i++)
			amr.write(frame, 0, enc.encode(tone, i * 320, 320, frame));
		enc.release();
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
		byte[] frames = amr.toByteArray();
		// playRealSound returns 1 here, and its end message carries 1 as wparam; the next call
		// below returns 2.
		assertEquals(1, mp.playRealSound(0, frames, 0, frames.length, 0));
		waitFor(() -> engineCount("message type=22 wparam=1 lparam=null") == 1);
		byte[] out = pcm.toByteArray();
		// Ten frames decode back to 1600 samples, which is 3200 bytes.
		assertEquals(3200, out.length);
		int peak = 0;
		for (int i = 0; i < out.length; i += 2)
			peak = Math.max(peak, Math.abs((short) ((out[i] & 0xff) | (out[i + 1] << 8))));
		// A peak above a quarter of the input's 8000 shows the tone survived encoding.
		assertTrue("peak " + peak, peak > 2000);

		// a looping stream with no whole frame to play ends at once
		assertEquals(2, mp.playRealSound(0, new byte[] {1, 4, 2}, 0, 3, 1));
		waitFor(() -> engineCount("message type=22 wparam=2 lparam=null") == 1);
	}
}
