/*
 * Accumulates foreground time across app visits. After a long enough absence, it ends a session by
 * sending a session event and the total duration. onStart marks the first entry, and onLeaveApp
 * adds the time since the last entry to the stored total. onBackToApp measures the absence and
 * calls onSessionEnd when it exceeds maxGapMillis. The running total and the last exit time are
 * kept in preferences so they survive a process restart, and the single instance is created lazily
 * through InstanceHolder.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

//android 自动统计时长
public class AutoStatTracker {
	
	/**
	 * Defaults to 30 minutes (1,800,000 ms); setMaxGapMillis replaces it only with a positive
	 * value.
	 */
	private long maxGapMillis = 30 * 60 * 1000;
	
	private long enterTimeMillis = 0;
	private long exitTimeMillis = 0;
	private float durationSeconds = 0;
	private int activeCount = 0;
	
	private boolean durationTrackEnabled;
	private boolean sessionTrackEnabled;
	
	/**
	 * Restores the persisted total and exit time. enterTimeMillis starts at 0, so the first
	 * onStart sets it.
	 */
	private AutoStatTracker() {
		durationSeconds = PreferenceUtils.getFloat("stat_duration");
		exitTimeMillis = PreferenceUtils.getLong("stat_exit_app_time", 0L);
		AdhocLog.debug("AdhocAutoStatTrack", String.format("AdhocAutoStatTrack Duration = %f \n" + 
				"mExitTimeMillSeconds = %d", durationSeconds, exitTimeMillis));
	}
	
	public static AutoStatTracker getInstance() {
		return InstanceHolder.instance;
	}
	
	public void onStart() {
		activeCount++;
		// Only the first call, or the first call after a reset, records the entry time; every call
		// still increments the count.
		if(enterTimeMillis != 0) {
			return;
		}
		
		AdhocLog.debug("AdhocAutoStatTrack", "start -------- mEnterTimeMillSeconds = " + enterTimeMillis);
		enterTimeMillis = System.currentTimeMillis();
	}
	
	
	// 记录：从进入程序到离开程序的滞留时间。
	public void onLeaveApp() {
		exitTimeMillis = System.currentTimeMillis();
		AdhocLog.debug("AdhocAutoStatTrack", "forceground -------- mExitTimeMillSeconds = " + exitTimeMillis);
		
		// 保存离开程序的时间
		PreferenceUtils.putLong("stat_exit_app_time", exitTimeMillis);
		
		long elapsed = exitTimeMillis - enterTimeMillis;
		AdhocLog.debug("AdhocAutoStatTrack", "forceground -------- cha = " + elapsed);
		
		// For example, entering at 10,000 ms and leaving at 100,500 ms adds 90.5 seconds to the
		// total.
		float stepDuration = elapsed / 1000.0f;
		AdhocLog.debug("AdhocAutoStatTrack", "forceground -------- duration cha = " + stepDuration);
		
		// 增加时长
		durationSeconds += stepDuration;
		AdhocLog.debug("AdhocAutoStatTrack", "forceground -------- mDuration = " + durationSeconds);
		
		PreferenceUtils.putFloat("stat_duration", durationSeconds);
	}
	
	public void onBackToApp() {
		
		// 返回程序后，记录两次时间之间的差。
		long gap = System.currentTimeMillis() - exitTimeMillis;
		
		// 记录程序返回的时间
		enterTimeMillis = System.currentTimeMillis();
		
		AdhocLog.debug("AdhocAutoStatTrack", "back2App -------- max gap time = " + maxGapMillis);
		// A gap equal to the limit continues the session, and one millisecond more ends it. When
		// no exit time is stored (0), the gap is the whole current epoch time, so a session always
		// ends.
		if(gap <= maxGapMillis) {
			return;
		}
		
		onSessionEnd();
	}
	
	// we need to end the session
	// clear the data;
	private void onSessionEnd() {
		// sendDuration must run before resetStats, because the reset zeroes the stored total that
		// sendDuration reads.
		sendSessionEvent();
		sendDuration();
		resetStats();
		
		// resetStats zeroed enterTimeMillis, so this onStart records a fresh entry time for the
		// next session; it also increments activeCount again.
		onStart();
	}
	
	private void resetStats() {
		enterTimeMillis = 0;
		exitTimeMillis = 0;
		durationSeconds = 0;
		
		PreferenceUtils.putLong("stat_exit_app_time", 0L);
		PreferenceUtils.putFloat("stat_duration", 0f);
	}
	
	// 会话结束，发送会话时长
	private void sendDuration() {
		if(!durationTrackEnabled) {
			return;
		}
		
		// Re-reads the stored total, which matches the in-memory value that onLeaveApp saved.
		durationSeconds = PreferenceUtils.getFloat("stat_duration");
		AdhocLog.debug("AdhocAutoStatTrack", "sendDuration -------- mduration = " + durationSeconds);
		
		// A zero total sends no duration event.
		if(durationSeconds <= 0) {
			return;
		}
		
		AdhocTracker.track("Event-duration", durationSeconds);
	}
	
	private void sendSessionEvent() {
		if(!sessionTrackEnabled){
			return;
		}
		
		AdhocTracker.track("Event-session", 1);
	}
	
	public void setDurationTrackEnabled(boolean trackDuration) {
		this.durationTrackEnabled = trackDuration;
	}
	
	public void setSessionTrackEnabled(boolean trackSession) {
		this.sessionTrackEnabled = trackSession;
	}
	
	public void setMaxGapMillis(long maxGapMillis) {
		if(maxGapMillis <= 0) {
			return;
		}
		this.maxGapMillis = maxGapMillis;
	}
	
	static class InstanceHolder {
		private static final AutoStatTracker instance = new AutoStatTracker();
	}
}
