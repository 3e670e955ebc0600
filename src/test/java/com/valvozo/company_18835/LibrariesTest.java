/*
 * Runs the library parts under Robolectric, apart from the app's screens. These are the LuaJava
 * bridge (a Lua table behind a Java interface, a Java function called from Lua, a Lua error
 * reaching Java, the state registry), the image loader against the stub server, the alipay
 * package's dialog helper and constants, and the plugin unzipper. Each test builds the objects it
 * needs. archive makes an in-memory zip of one entry for the unzip test.
 */
package com.valvozo.company_18835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.valvozo.android.alipay.AlixId;
import com.valvozo.android.alipay.BaseHelper;
import com.valvozo.android.alipay.Constant;
import com.valvozo.android.utils.ImageLoader;
import com.valvozo.stubserver.StubServer;
import com.valvozo.ziputil.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaFunction;
import org.keplerproject.luajava.LuaInvocationHandler;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's examples of the library parts, run as written there. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

	/**
	 * The proxy below serves this interface from a Lua table. The table defines add and greet; it
	 * has no field for unknown.
	 */
	public interface Calc {
		int add(int a, int b);

		String greet(String who);

		void unknown();
	}

	@Test
	public void aLuaTableServesAJavaInterface() throws Exception {
		LuaState L = LuaStateRegistry.create();
		// load is taken from the global table and compiles the source string into a chunk.
		LuaFunction load = L.getLuaFunction(LuaState.LUA_GLOBALSINDEX).getField("load");
		LuaFunction chunk = (LuaFunction) load.call(new Object[] {
				"return { add = function(a, b) return a + b end, greet = function(w) return '你好，' .. w end }" }, 1)[0];
		// Running the chunk returns the table itself as its single result.
		LuaFunction calc = (LuaFunction) chunk.call(null, 1)[0];
		// Every interface call goes through the handler, which calls the table's field of the same
		// name.
		Calc c = (Calc) Proxy.newProxyInstance(Calc.class.getClassLoader(), new Class<?>[] { Calc.class },
				new LuaInvocationHandler(calc));

		// The call runs the table's add, which returns 2 + 3 = 5.
		assertEquals(5, c.add(2, 3));
		assertEquals("你好，张伟", c.greet("张伟"));
		c.unknown(); // no such field in the table: nothing is called
		// the registry keeps the state under the index it was created with
		int i = LuaStateRegistry.register(L);
		assertSame(L, LuaStateRegistry.get(i));
		// Registering the state that was looked up gives back the same index i, not a new one.
		assertEquals(i, LuaStateRegistry.register(LuaStateRegistry.get(i)));
	}

	@Test
	public void aJavaFunctionWrittenOutsideItsPackageRunsWhenLuaCallsIt() throws Exception {
		// A one-element array lets the anonymous function count calls, since a captured local
		// cannot be reassigned.
		final int[] calls = { 0 };
		LuaState L = LuaStateRegistry.create();
		L.pushJavaFunction(new JavaFunction(L) {
			@Override
			public int execute() {
				calls[0]++;
				return 0;
			}
		});
		// The pushed function sits on top of the stack, so -1 reads it; it is called with no
		// arguments, expecting 0 results.
		L.getLuaFunction(-1).call(null, 0);
		// One call from Lua ran execute exactly once.
		assertEquals(1, calls[0]);
	}

	@Test
	public void aLuaErrorReachesJavaAsALuaException() throws Exception {
		LuaState L = LuaStateRegistry.create();
		LuaFunction error = L.getLuaFunction(LuaState.LUA_GLOBALSINDEX).getField("error");
		try {
			error.call(new Object[] { "出错了" }, 0);
			// Reaching this line means error returned normally, so the test fails.
			fail();
		} catch (LuaException e) {
			// The exception's message is Lua's error argument unchanged.
			assertEquals("出错了", e.getMessage());
		}
	}

	/**
	 * Native graphics mode makes the scaling and the pixel reads below work on real pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theImageLoaderShowsAPictureScaledWithRoundedCorners() throws Exception {
		// The picture is fetched from the stub server, which stops in finally so that a failing
		// assertion does not leave it running.
		StubServer.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ImageView view = new ImageView(activity);

			ImageLoader loader = new ImageLoader(activity);
			// a 320 x 240 picture, red with a lighter band across its middle
			loader.loadImage(activity, view, "http://images.example/picture.jsp?id=3");

			// The load is asynchronous, so this loop polls for up to 5000 ms, idling 50 at a time,
			// until the view holds a bitmap.
			long end = System.currentTimeMillis() + 5000;
			while (!(view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null)
					&& System.currentTimeMillis() < end) {
				AppDriver.idle(50);
			}
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(160, shown.getWidth());
			// The 320 x 240 picture is shown at half size, 160 x 120.
			assertEquals(120, shown.getHeight());
			// The corner pixel is fully transparent, which shows the rounded corners.
			assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
			// Pixel (80, 20) lies above the lighter middle band, so it keeps the picture's red.
			assertEquals(Color.parseColor("#C0392B"), shown.getPixel(80, 20));
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void theAlipayHelperShowsADialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// showDialog is called with a title, a message and 0 as its last argument, and shows the
		// dialog at once.
		BaseHelper.showDialog(activity, "登录", "登录失败", 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("登录", shadowOf(dialog).getTitle().toString());
		assertEquals("登录失败", shadowOf(dialog).getMessage().toString());
		// the ids and the server address of its requests
		assertEquals(1, AlixId.RQF_PAY);
		assertEquals("https://msp.alipay.com/x.htm", Constant.server_url);
	}

	@Test
	public void aPluginArchiveIsUnpackedOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZipUtil zip = new ZipUtil(activity);
		// The archive's entry is written to its own path under the activity's files directory.
		zip.unZipPluginIfNeeded(new ByteArrayInputStream(archive("plugin/10004/main.lua", "return 1")));
		File files = activity.getFilesDir();
		assertEquals("return 1", new String(Files.readAllBytes(new File(files, "plugin/10004/main.lua").toPath()), StandardCharsets.UTF_8));
		// A marker file plugin/finished004 records that the archive was unpacked.
		assertTrue(new File(files, "plugin/finished004").exists());
		// unpacked already: a second archive is left alone
		zip.unZipPluginIfNeeded(new ByteArrayInputStream(archive("plugin/10004/main.lua", "return 2")));
		// The file still holds "return 1", so the marker stopped the second unpack.
		assertEquals("return 1", new String(Files.readAllBytes(new File(files, "plugin/10004/main.lua").toPath()), StandardCharsets.UTF_8));
	}

	static byte[] archive(String name, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		z.putNextEntry(new ZipEntry(name));
		z.write(text.getBytes(StandardCharsets.UTF_8));
		// Closing the stream writes the zip's directory, without which the bytes below would not
		// form a readable archive.
		z.close();
		return out.toByteArray();
	}
}
