package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.resourcemanagement.cmscc.ICMImplementor;

/**
 * Source control settings of one model: its provider, where it lives and its state.
 */
public class CMModelSettings {
	private ICMImplementor implementor;
	private ProviderInfo providerInfo;
	/**
	 * Settings start as INACTIVE, and only setState changes that.
	 */
	private CMState state = CMState.INACTIVE;

	public CMModelSettings(ICMImplementor implementor, String localDir) {
		this.implementor = implementor;
		// The local dir may be null. SccImplementor then opens no project for these settings.
		this.providerInfo = new ProviderInfo(localDir);
	}

	public ICMImplementor getImplementor() {
		return implementor;
	}

	public void setState(CMState state) {
		this.state = state;
	}

	public CMState getState() {
		return state;
	}

	public ProviderInfo getProviderInfo() {
		return providerInfo;
	}

	/**
	 * The provider and the local folder it works in.
	 */
	public static class ProviderInfo {
		private String localDir;

		ProviderInfo(String localDir) {
			this.localDir = localDir;
		}

		public String getLocalDir() {
			return localDir;
		}

		public String getName() {
			// This name is fixed, whatever the implementor is.
			return "ClearCase";
		}
	}
}
