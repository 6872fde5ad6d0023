/*
 * Holds the context it is given and has no other members.
 */
package com.welbevan.comm.utils;

import android.content.Context;

public class LoginInfoManager {

	private Context context;

	public LoginInfoManager(Context context) {
		this.context = context;
	}
}
