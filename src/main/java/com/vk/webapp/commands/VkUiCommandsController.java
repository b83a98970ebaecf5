/*
 * Owns the web app command handlers and the list of permissions granted to the current id, and
 * acts as the permissions handler given to every command. The constructor registers one handler
 * per Commands value in a sparse array keyed by that value. It then attaches each handler to the
 * shared fragment, disposables and listener, with this controller as the permissions handler.
 * loadPermissions stores the id and replaces the granted list from the server. requestPermission
 * sends its request under the id stored by the last loadPermissions call, which is zero before any
 * call, and on success adds the permission locally.
 */
package com.vk.webapp.commands;

import android.util.SparseArray;

import com.vk.api.apps.GetPermissionsRequest;
import com.vk.api.apps.SetDevicePermissionsRequest;
import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.vk.core.fragments.BaseFragment2;
import com.vk.webapp.BaseWebAppFragment;
import com.vk.webapp.WebAppBridge;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class VkUiCommandsController implements VkUiPermissionsHandler {
	public static final Companion Companion = new Companion((byte) 0);
	/**
	 * Keyed by Commands.getValue, so the keys run from 0 to 6.
	 */
	private final SparseArray<BaseCommand> handlers;
	private final ArrayList<String> grantedPermissions;
	private final CompositeDisposable disposables;
	private final BaseWebAppFragment.BaseJsBridge listener;
	private final BaseFragment2 fragment;
	private int requestId;

	public final SparseArray<BaseCommand> getHandlers() {
		return this.handlers;
	}

	public final BaseCommand getHandler(Commands commands) {
		// SparseArray.get returns null for a key that has no handler.
		return this.handlers.get(commands.getValue());
	}

	/**
	 * Clears the list and refills it from the server result, so permissions no longer returned are
	 * dropped locally too. A failed request leaves the list unchanged.
	 */
	public final void loadPermissions(int id) {
		// Stored before the request is made, so later permission requests use this id even if this
		// load fails.
		this.requestId = id;
		this.disposables.add(new GetPermissionsRequest(this.requestId).observe()
				.subscribe(new Consumer() {
					@Override
					public final void accept(Object result) {
						List list = (List) result;
						VkUiCommandsController.getGrantedPermissions(VkUiCommandsController.this).clear();
						VkUiCommandsController.getGrantedPermissions(VkUiCommandsController.this).addAll(list);
					}
				}, new Consumer() {
					@Override
					public final void accept(Object error) {
					}
				}));
	}

	public final void setHelper(WebAppBridge webAppBridge) {
		// Pushes the same bridge into every registered command, since attach in the constructor
		// does not supply one.
		SparseArray<BaseCommand> sparseArray = this.handlers;
		int size = sparseArray.size();
		for (int i = 0; i < size; i++) {
			sparseArray.valueAt(i).setHelper(webAppBridge);
		}
	}

	@Override
	public final boolean isGranted(VkUiPermissionsHandler.Permissions permissions) {
		// contains compares with equals, so the value must match exactly what the server returned
		// or what requestPermission added.
		return this.grantedPermissions.contains(permissions.getValue());
	}

	@Override
	public final void requestPermission(final VkUiPermissionsHandler.Permissions permission) {
		// The permission is added only after the request succeeds, so on error isGranted keeps
		// returning false. A repeated success adds a duplicate entry, which contains still treats
		// as granted.
		this.disposables.add(new SetDevicePermissionsRequest(this.requestId, permission.getValue(), false, 4).observe()
				.subscribe(new Consumer() {
					@Override
					public final void accept(Object result) {
						VkUiCommandsController.getGrantedPermissions(VkUiCommandsController.this).add(permission.getValue());
					}
				}, new Consumer() {
					@Override
					public final void accept(Object error) {
					}
				}));
	}

	public VkUiCommandsController(BaseFragment2 baseFragment2, CompositeDisposable compositeDisposable, BaseWebAppFragment.BaseJsBridge baseJsBridge) {
		this.fragment = baseFragment2;
		this.disposables = compositeDisposable;
		this.listener = baseJsBridge;
		this.handlers = new SparseArray<>();
		this.grantedPermissions = new ArrayList<>();
		// Each handler is keyed by its enum value, so getHandler(Commands.GEO) returns this
		// GetGeodataCommand.
		this.handlers.put(Commands.GEO.getValue(), new GetGeodataCommand());
		this.handlers.put(Commands.PHONE.getValue(), new GetPhoneNumberCommand());
		this.handlers.put(Commands.EMAIL.getValue(), new GetEmailCommand());
		this.handlers.put(Commands.ALLOW_MESSAGES_FROM_GROUP.getValue(), new AllowMessagesCommand());
		this.handlers.put(Commands.JOIN_GROUP.getValue(), new JoinGroupCommand());
		this.handlers.put(Commands.OPEN_QR.getValue(), new OpenQrCommand());
		this.handlers.put(Commands.FRIENDS_SEARCH.getValue(), new FriendsSearchCommand());
		SparseArray<BaseCommand> sparseArray = this.handlers;
		int size = sparseArray.size();
		// Runs after every handler is registered and after the fields it passes are assigned;
		// moving it above those assignments would hand the commands nulls.
		for (int i = 0; i < size; i++) {
			sparseArray.valueAt(i).attach(this.fragment, this.disposables, this.listener, this);
		}
	}

	/**
	 * Returns the live list rather than a copy, so the anonymous consumers can clear it and add to
	 * it.
	 */
	public static final ArrayList getGrantedPermissions(VkUiCommandsController vkUiCommandsController) {
		return vkUiCommandsController.grantedPermissions;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(byte b) {
			this();
		}
	}

	/**
	 * These values double as SparseArray keys and must stay distinct; two constants sharing a
	 * value would make the later put replace the earlier handler.
	 */
	public enum Commands {
		GEO(0),
		PHONE(1),
		EMAIL(2),
		ALLOW_MESSAGES_FROM_GROUP(3),
		JOIN_GROUP(4),
		OPEN_QR(5),
		FRIENDS_SEARCH(6);

		private final int value;

		Commands(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}
}
