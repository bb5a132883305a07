/*
 * Shows how long is left until a pack's start time plus its duration in the host's timer text,
 * updating every second, and runs onFinished when time is up. The running flag gates everything:
 * setVisible sets it and stopTimer clears it, and ticks or the end are ignored while it is false.
 */
package com.minovex.business.packs;

import android.os.CountDownTimer;
import android.view.View;

import com.minovex.data.pack.JigsawPack;
import com.minovex.data.pack.PackRepository;

public class UnlockCountdown {

	private final CategoryDataSource host;
	private CountDownTimer timer;
	private Runnable onFinished;
	private boolean running;

	UnlockCountdown(CategoryDataSource host, Runnable onFinished) {
		this.host = host;
		this.onFinished = onFinished;
	}

	void startCountdown(JigsawPack pack) {
		if (timer != null) {
			timer.cancel();
		}
		if (pack == null) {
			return;
		}
		// For example, start 10,000, duration 5,000 and now 12,000 give 3,000 ms left.
		long leftTime = pack.getStartTime() + pack.getDuration() - System.currentTimeMillis();
		if (leftTime <= 0) {
			// An expired pack runs onFinished at once, whether or not running is set.
			if (onFinished != null) onFinished.run();
			return;
		}
		timer = new CountDownTimer(leftTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				updateTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				// -1 sends updateTime down its finish branch.
				updateTime(-1);
			}
		};
		timer.start();
	}

	void restartIfRunning(JigsawPack pack) {
		if (!running) {
			return;
		}
		startCountdown(pack);
	}

	/**
	 * Unlike stopTimer, this leaves running set, so restartIfRunning can start the timer again.
	 */
	void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		running = false;
	}

	void setVisible(boolean visible) {
		running = visible;
		host.timerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void updateTime(long remainTime) {
		if (!running) { return; }
		if (remainTime < 0) {
			if (onFinished != null) {
				onFinished.run();
			}
			return;
		}
		String s = PackRepository.formatTime(remainTime);
		host.timerText.setText(s);
	}
}
