package com.valvozo.company_18835;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TabHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tab buttons out of the TabWidget and never hides a
 * tab's content, and it refuses implicit service intents whatever the app's target SDK. These
 * shadows let the framework's real TabHost run and accept an implicit service intent below target
 * SDK 21, as a device does (robolectric.properties names them). Robolectric has no media store
 * either: MediaStoreProvider stands in for the part of it that a camera capture needs.
 */
public class HostShadows {

	/**
	 * Runs the app's services as a device does: a start or bind creates the service the intent
	 * resolves to (once), a start hands it the intent, a bind connects to its binder; all of it
	 * after the caller's turn on the main thread, not within the call.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class TargetAwareContextImpl extends ShadowContextImpl {
		static final Map<String, Service> running = new HashMap<String, Service>();

		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(service);
			}
		}

		static Service service(Intent intent) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			if (ri == null) {
				return null;
			}
			Service s = running.get(ri.serviceInfo.name);
			// a service of an earlier test's app (the resetter is not run for this shadow) is not this app's
			if (s == null || s.getApplication() != RuntimeEnvironment.getApplication()) {
				try {
					s = Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(Service.class), intent).create().get();
				} catch (ClassNotFoundException e) {
					return null;
				}
				running.put(ri.serviceInfo.name, s);
			}
			return s;
		}

		@Implementation
		@Override
		protected ComponentName startService(final Intent intent) {
			ComponentName c = super.startService(intent);
			// as on a device, the service is made and handed the intent later, on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Service s = service(intent);
					if (s != null) {
						s.onStartCommand(intent, 0, 1);
					}
				}
			});
			return c;
		}

		@Implementation
		@Override
		protected boolean bindService(final Intent intent, final ServiceConnection conn, final int flags) {
			validateServiceIntent(intent);
			if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) == null) {
				return false;
			}
			// as on a device, the service is made (if need be) and connected later, on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Service s = service(intent);
					shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
							new ComponentName(RuntimeEnvironment.getApplication(), s.getClass()), s.onBind(intent));
					TargetAwareContextImpl.super.bindService(intent, conn, flags);
				}
			});
			return true;
		}

		@Resetter
		public static void reset() {
			ShadowContextImpl.reset();
			running.clear();
		}
	}

	/**
	 * The device's media store, as far as a camera needs it: the framework has it scan the file a
	 * capture is to be written to (MediaStore.scanFile, for apps below target SDK 30) and hands the
	 * camera the content address it answers; the camera writes the photo through that address
	 * into the file. AppDriver.Server and the start register it (Robolectric has no media store).
	 */
	public static class MediaStoreProvider extends ContentProvider {
		final List<File> files = new ArrayList<File>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			files.add(new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
