/*
 * Base for web app commands. Each command receives shared context from its owner through attach
 * and setHelper, then gets calls to handleEvent and, optionally, onActivityResult. attach supplies
 * the fragment, the shared disposable container, the JS bridge listener and the permissions
 * handler, and subclasses read them through the protected getters. Until attach runs, those
 * getters and getContext return null.
 */
package com.vk.webapp.commands;

import android.content.Context;
import android.content.Intent;

import com.vk.core.fragments.BaseFragment2;
import com.vk.webapp.BaseWebAppFragment;
import com.vk.webapp.WebAppBridge;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCommand {
	private CompositeDisposable disposables;
	private BaseWebAppFragment.BaseJsBridge listener;
	private BaseFragment2 fragment;
	private WebAppBridge helper;
	private VkUiPermissionsHandler permissionsHandler;

	protected final CompositeDisposable getDisposables() {
		return this.disposables;
	}

	/**
	 * The helper is not passed here; it stays null until setHelper runs.
	 */
	public final void attach(BaseFragment2 baseFragment2, CompositeDisposable compositeDisposable, BaseWebAppFragment.BaseJsBridge baseJsBridge, VkUiPermissionsHandler vkUiPermissionsHandler) {
		this.disposables = compositeDisposable;
		this.listener = baseJsBridge;
		this.fragment = baseFragment2;
		this.permissionsHandler = vkUiPermissionsHandler;
	}

	public final void setHelper(WebAppBridge webAppBridge) {
		this.helper = webAppBridge;
	}

	public abstract void handleEvent(String command);

	public void onActivityResult(int requestCode, int resultCode, Intent intent) throws JSONException {
	}

	protected final BaseWebAppFragment.BaseJsBridge getListener() {
		return this.listener;
	}

	protected final VkUiPermissionsHandler getPermissionsHandler() {
		return this.permissionsHandler;
	}

	protected final BaseFragment2 getFragment() {
		return this.fragment;
	}

	public final WebAppBridge getHelper() {
		return this.helper;
	}

	public final Context getContext() {
		// The field is read into a local once, so the null check and the call use the same
		// reference.
		BaseFragment2 BaseFragment2 = this.fragment;
		if (BaseFragment2 != null) {
			return (BaseFragment2.getContext());
		}
		return null;
	}

	/**
	 * Builds an object of the form {"type": type, "data": data}. Both keys are fixed non-null
	 * strings, so the catch is not expected to run; if it does, the JSONException escapes
	 * unwrapped.
	 */
	protected static JSONObject wrapEvent(String type, JSONObject data) {
		try {
			JSONObject event = new JSONObject();
			event.put("type", type);
			event.put("data", data);
			return event;
		} catch (JSONException e) {
			throw BaseCommand.<RuntimeException>rethrow(e);
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, so the original exception is thrown unchanged. The RuntimeException
		// return type lets callers write throw rethrow(e), so the compiler treats that branch as
		// ending.
		throw (T) thrown;
	}
}
