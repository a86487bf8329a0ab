// Stands in for the device the app runs on under Robolectric: a JUnit rule that, before each test,
// installs the MediaStore provider (authority "media"), tells Robolectric's MediaPlayer each file's
// real length and sets the app's install time to now; after each test it destroys the app's
// service, so that none outlives its test. scan(dir) runs the media scanner; idle() and service() let
// tests wait for the main looper, the app's background threads and the service.
package device;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.dravenor.proMusicPlayer.ProMusicPlayerMainService;
import com.mpatric.mp3agic.Mp3File;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class Device implements TestRule {
	private Set<Thread> earlier;
	private MediaStoreProvider provider;

	@Override
	public Statement apply(final Statement base, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				install();
				Throwable failure = null;
				try {
					base.evaluate();
				} catch (Throwable t) {
					failure = t;
				}
				try {
					// Let the app's AsyncTasks finish before the service (and its "process") ends.
					idle();
					DeviceContextImpl.forget();
				} catch (Throwable t) {
					if (failure == null) failure = t;
				}
				provider.shutdown();
				if (failure != null) throw failure;
			}
		};
	}

	private void install() {
		earlier = Thread.getAllStackTraces().keySet();
		// A service left by a test without this rule belonged to another application: drop it.
		DeviceContextImpl.controller = null;
		DeviceContextImpl.forget();
		// Each test is a new process (the service's onDestroy kills its process): the app's static
		// no-media flag starts unset again.
		ProMusicPlayerMainService.FLAG_NO_MEDIA = false;
		// Spinners report a selection once, after layout, as on a device (not at once on setSelection).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Application app = RuntimeEnvironment.getApplication();
		provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				String path = path(field(DataSource.class, source, "dataSource"));
				try {
					return new ShadowMediaPlayer.MediaInfo((int) new Mp3File(path).getLengthInMilliseconds(), 0);
				} catch (Exception e) {
					// As on Android, a file that can't be read fails setDataSource with an IOException.
					throw Device.<RuntimeException>sneaky(new FileNotFoundException(path));
				}
			}
		});
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
				System.currentTimeMillis();
	}

	/** The media scanner: enters every .mp3 below dir into the MediaStore. */
	public void scan(File dir) throws Exception {
		MediaScanner.scan(RuntimeEnvironment.getApplication(), dir);
	}

	/**
	 * Runs the main looper until it and the app's background threads (AsyncTasks, threads waiting in
	 * ProMusicPlayerMainService.get) have settled, for at most ten seconds.
	 */
	public void idle() {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			DeviceContextImpl.settle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The running ProMusicPlayerMainService once things have settled, or null. */
	public ProMusicPlayerMainService service() {
		idle();
		return DeviceContextImpl.controller == null ? null : DeviceContextImpl.controller.get();
	}

	private boolean busy() {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) return true;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t == Thread.currentThread()) continue;
			boolean running = t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED;
			for (StackTraceElement frame : e.getValue()) {
				boolean app = frame.getClassName().startsWith("com.dravenor.");
				if (app && running) return true;
				// A thread of this test waiting for the service to be created.
				if (app && frame.getMethodName().equals("get") && !earlier.contains(t)
						&& frame.getClassName().equals(ProMusicPlayerMainService.class.getName())) return true;
			}
		}
		return false;
	}

	/** The file path behind a data source: a path, a file: URI or a MediaStore content: URI. */
	static String path(String source) {
		Uri uri = Uri.parse(source);
		if ("file".equals(uri.getScheme())) return uri.getPath();
		if (!"content".equals(uri.getScheme())) return source;
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) : source;
		} finally {
			if (c != null) c.close();
		}
	}

	static String field(Class<?> type, Object object, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			Object value = f.get(object);
			return value instanceof DataSource ? field(DataSource.class, value, "dataSource") : (String) value;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneaky(Throwable t) throws T {
		throw (T) t;
	}
}
