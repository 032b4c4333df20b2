package com.dorvenor.chatvideo.activity;

import com.dorvenor.chatvideo.model.Usuario;

public final class UserActionRunnable implements Runnable {
	public final int kind;
	public final Object target;
	public final Usuario user;

	public UserActionRunnable(Object target, Usuario user, int kind) {
		this.kind = kind;
		this.target = target;
		this.user = user;
	}

	@Override
	public final void run() {
		// kind 0 expects target to be a MainActivity.FollowAcceptListener, and any other value
		// expects a MainActivity. Passing the wrong type throws ClassCastException at the cast.
		switch (this.kind) {
			case 0:
				MainActivity.FollowAcceptListener.runRemoveSubscription((MainActivity.FollowAcceptListener) this.target, this.user);
				return;
			default:
				MainActivity.refreshSubscribeButton((MainActivity) this.target, this.user);
				return;
		}
	}
}
