package com.garnetor.jinwangx.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garnetor.jinwangx.TestUtil;

import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.News;

/** Small helpers shared by the news and tip-off tests. */
class NewsHelper {
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		TestUtil.startBackend();
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A news item or tip-off of the stand-in as the app's bean (as the list screens hand it on). */
	static <T> T item(List<com.alibaba.fastjson.JSONObject> items, int id, Class<T> bean) {
		TestUtil.startBackend();
		return JSON.parseObject(JSON.toJSONString(News.view(News.find(items, id))), bean);
	}

	/** The extras a list screen sends to a detail screen. */
	static Intent detail(String key, java.io.Serializable bean, int id) {
		return new Intent().putExtra("isFromMain", true).putExtra(key, bean).putExtra("id", id);
	}

	/** The rows of the given type a list shows (headers and footers left out). */
	static <T> List<T> rows(ListView list, Class<T> type) {
		List<T> out = new ArrayList<T>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (type.isInstance(adapter.getItem(i)))
				out.add(type.cast(adapter.getItem(i)));
		return out;
	}

	/** Taps the list row showing this item. */
	static void tap(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == item)
				list.performItemClick(null, i, 0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first view below root of the given type whose adapter is of the given type. */
	static <T extends View> T find(View root, Class<T> type, Class<?> adapter) {
		if (type.isInstance(root) && (adapter == null || adapterOf(root, adapter)))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, adapter);
			if (found != null)
				return found;
		}
		return null;
	}

	private static boolean adapterOf(View view, Class<?> adapter) {
		ListView list = view instanceof ListView ? (ListView) view
				: view instanceof com.handmark.pulltorefresh.library.PullToRefreshListView
						? ((com.handmark.pulltorefresh.library.PullToRefreshListView) view).getRefreshableView() : null;
		if (list == null || list.getAdapter() == null)
			return false;
		ListAdapter a = list.getAdapter();
		if (a instanceof android.widget.WrapperListAdapter)
			a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
		return adapter.isInstance(a);
	}

	/** Lets delayed main-thread work (postDelayed) run. */
	static void later(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * URL.getContent() as on Android, which has no content handlers: the stream. The JDK would hand
	 * image types to AWT decoders instead. Set once per JVM.
	 */
	static void streamContent() {
		try {
			URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws java.io.IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	/** A page of the stand-in, fetched as a browser would. */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps while the stand-in answers these paths with a server error, as when the network fails. */
	static void failing(Steps steps, String... paths) throws Exception {
		Map<String, Backend.Route> real = new HashMap<String, Backend.Route>();
		for (String path : paths)
			real.put(path, Backend.route(path, req -> { throw new java.io.IOException("offline"); }));
		try {
			steps.run();
		} finally {
			real.forEach(Backend::route);
		}
	}
}
