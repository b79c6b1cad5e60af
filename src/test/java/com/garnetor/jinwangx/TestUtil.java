package com.garnetor.jinwangx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnetor.jinwangx.util.HttpUtil;
import com.garnetor.jinwangx.util.TaskUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import backend.Backend;

/** Shared test helper: the backend stand-in, started once per JVM, waiting on the main looper, and pulling a list. */
public class TestUtil {
	/** The app's HTTP client and task pool run on these, so that a task counts from its submission on. */
	private static final Pending HTTP = new Pending(), TASKS = new Pending();

	static {
		try {
			((AsyncHttpClient) field(HttpUtil.class, "client").get(null)).setThreadPool(HTTP);
			field(TaskUtil.class, "executor").set(null, TASKS);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A rule of every test class: at a test's end the replies still on their way reach that test's
	 * screens, so that none lands on the next test's main looper.
	 */
	public static final TestRule DRAIN = (base, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			base.evaluate();
			idleUntil(TestUtil::settled);
		}
	};

	/** No request or task of the app is waiting or running, and the main looper has handled every reply. */
	public static boolean settled() {
		return HTTP.count.get() + TASKS.count.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
	}

	public static void startBackend() {
		try {
			Backend.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until the condition holds (or 10 s pass); returns the condition. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * A cached thread pool that counts a task from its submission to its end; getActiveCount()
	 * misses a task whose thread has not started yet.
	 */
	private static class Pending extends ThreadPoolExecutor {
		final AtomicInteger count = new AtomicInteger();

		Pending() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable task) {
			count.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void afterExecute(Runnable task, Throwable error) {
			count.decrementAndGet();
		}
	}

	/** Pulls the list as a finger would: up loads the next page, down reloads page 1. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase list, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(list);
		if (up)
			l.onPullUpToRefresh(list);
		else
			l.onPullDownToRefresh(list);
	}
}
