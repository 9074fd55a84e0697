package com.solverex.util;

import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * 数字增长动画，实现随机增长
 * 用法：NumAnim.animateTo(textView, 49.99f);
 */
public class NumAnim {
	
	private static final Map<TextView, WeakReference<Counter>> RUNNING = new WeakHashMap<TextView, WeakReference<Counter>>();
	
	/**
	 * animate textview with default duration(500ms)
	 * @param view
	 * @param num
	 */
	public static void animateTo(TextView view, float num) {
		animateTo(view, num, 500);
	}
	
	/**
	 * animate textview
	 * @param view
	 * @param num
	 * @param duration
	 */
	public static void animateTo(TextView view, float num, long duration) {
		// Ten steps per second of duration, so the default 500 ms gives 50 steps.
		int interval = (int) (duration / 1000f * 100);
		
		// A target whose largest random increment rounds to 0.00 (zero, or small ones like 0.10)
		// would never leave the step loop, because every increment would be 0.
		if (roundFloat(num * 2 / (float) interval, 2) == 0) {
			view.setText(formatFloat(num, 2));
			return;
		}
		
		Float[] floats = splitRandomSteps(num, interval);
		Counter counter = new Counter(view, floats, duration);
		WeakReference<Counter> previous = RUNNING.put(view, new WeakReference<Counter>(counter));
		if (previous != null && previous.get() != null) {
			view.removeCallbacks(previous.get());
		}
		view.post(counter);
	}
	
	/**
	 * split a float to ramdon floats
	 * @param num 
	 * @param interval 步数
	 * @return
	 */
	private static Float[] splitRandomSteps(float num, int interval) {
		// Each step is random in [0, 2*num/interval), about num/interval on average, so roughly
		// interval steps are produced. The list starts at 0, holds rounded running totals and
		// always ends with num itself.
		Random random = new Random();
		List<Float> floats = new LinkedList<Float>();
		floats.add(0f);
		float subFloat = num;
		float totalFloat = 0f;
		float temp = 0f;
		while (true) {
			temp = roundFloat(random.nextFloat() * num * 2 / (float) interval, 2);
			System.out.println("next:" + temp);
			if ((subFloat - temp) >= 0f) {
				totalFloat = roundFloat(totalFloat + temp, 2);
				floats.add(totalFloat);
				subFloat = subFloat - temp;
			} else {
				// The first step that would overshoot the remaining amount ends the loop, and the
				// exact target is appended instead.
				floats.add(num);
				return floats.toArray(new Float[] {});
			}
		}
	}

	public static String formatFloat(float f, int len) {
        return String.format("%." + len + "f", f);
    }

    /**
     * Rounds by formatting to len decimals and parsing back; 1.005f with len 2 yields whatever
     * "%.2f" prints.
     */
    public static float roundFloat(float f, int len) {
        String floatValue = String.format(Locale.US, "%." + len + "f", f);
        return Float.parseFloat(floatValue);

    }

    
	// 计数器
	static class Counter implements Runnable {

		private int index = 0;
		private final TextView view;
		private Float[] floats;
		private long time;

		Counter(TextView view, Float[] floats, long duration) {
			this.view = view;
			this.floats = floats;
			// Delay per value: 500 ms over 52 values is 9 ms, since integer division truncates.
			this.time = duration / floats.length;
		}

		@Override
		public void run() {
			// Stops once every value has been shown; the last one shown is the target.
			if (index > floats.length -1) {
				view.removeCallbacks(this);
			} else {
				view.setText(formatFloat(floats[index++], 2));
				// Removing before reposting keeps at most one pending copy of this runnable on the
				// view.
				view.removeCallbacks(this);
				view.postDelayed(this, time);
			}
		}
	}

}
