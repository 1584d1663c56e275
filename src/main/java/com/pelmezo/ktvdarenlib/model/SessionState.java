/*
 * Holds the saved session settings, namely an enabled flag, several config objects and a counter,
 * through plain getters and setters. The aliases at the end write and read the same fields under
 * screen names. enabled starts true, while the config fields start null and retryCount starts 0.
 */
package com.pelmezo.ktvdarenlib.model;

public class SessionState {
	/**
	 * Starts true, so a new instance reads as a first run until setFirstRun(false) or
	 * setEnabled(false) is called.
	 */
	private boolean enabled = true;
	private NamedCounter primaryConfig;
	private SongSummary secondaryConfig;
	private ValueHolder displayConfig;
	private ClientConfig networkConfig;
	private ListState streamConfig;
	private LocationInfo mediaConfig;
	private int retryCount;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public NamedCounter getPrimaryConfig() {
		return primaryConfig;
	}

	public void setPrimaryConfig(NamedCounter primaryConfig) {
		this.primaryConfig = primaryConfig;
	}

	public SongSummary getSecondaryConfig() {
		return secondaryConfig;
	}

	public void setSecondaryConfig(SongSummary secondaryConfig) {
		this.secondaryConfig = secondaryConfig;
	}

	public void setDisplayConfig(ValueHolder displayConfig) {
		this.displayConfig = displayConfig;
	}

	public ClientConfig getNetworkConfig() {
		return networkConfig;
	}

	public void setNetworkConfig(ClientConfig networkConfig) {
		this.networkConfig = networkConfig;
	}

	public ListState getStreamConfig() {
		return streamConfig;
	}

	public void setStreamConfig(ListState streamConfig) {
		this.streamConfig = streamConfig;
	}

	public LocationInfo getMediaConfig() {
		return mediaConfig;
	}

	public void setMediaConfig(LocationInfo mediaConfig) {
		this.mediaConfig = mediaConfig;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/*
	 * The saved app state under the names the screens use (SharedPrefsConfig stores enabled as
	 * FirstLoginSoftware and retryCount as historyVerCode): the first-run flag, the version code
	 * last run, the client settings (networkConfig) and the chosen place (mediaConfig).
	 */

	public void setFirstRun(boolean firstRun) {
		// Writes enabled, so isEnabled returns the first-run flag.
		setEnabled(firstRun);
	}

	public void setVersionCode(int versionCode) {
		// The version code is stored in retryCount and read back only through getRetryCount.
		setRetryCount(versionCode);
	}

	public ClientConfig getClientConfig() {
		// getClientConfig and getLocationInfo return the same objects that setNetworkConfig and
		// setMediaConfig stored, and can be null until those are called.
		return getNetworkConfig();
	}

	public LocationInfo getLocationInfo() {
		return getMediaConfig();
	}
}
