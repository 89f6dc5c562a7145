/*
 * Once the channel check finishes, starts a PDManager login with the owner's context, the stored
 * bundle and the fixed argument 1.
 */
package com.obvanix.sdk.platform.impl;

import android.os.Bundle;

import com.obvanix.pd.PDManager;

class ChannelLoginCallback implements ChannelAccessImpl.CheckCallback {
	final ChannelLoginCheckListener owner;
	final Bundle bundle;

	ChannelLoginCallback(ChannelLoginCheckListener owner, Bundle bundle) {
		this.owner = owner;
		this.bundle = bundle;
	}

	@Override
	public void onfinish() {
		PDManager.getInstance().login(owner.channelAccessImpl.mContext, this.bundle, 1);
	}
}
