/*
 * Process-wide store for the sticker catalog: it holds the active, inactive, promoted and featured
 * packs, the auto-suggest dictionary, the new-item and promotion counters, and the favorite and
 * recent sticker lists kept by StickerStoreManager. On creation it restores the cached stock list
 * and applies it through applyCatalog, which also attaches the dictionary. fetchStickers asks the
 * server for updates and hands the response to ReloadConsumer, which may call reload; reload
 * fetches the products, and reloadWith installs the new catalog, caches it and refreshes the
 * dictionary. Every catalog change is written back to the cache and announced by broadcast. The
 * hash and counters live in the "stickers" preferences, and lock serializes writes to them.
 */
package com.vk.stickers;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.api.base.ApiCallback;
import com.vk.api.stickers.GetStickerProducts;
import com.vk.api.stickers.GetStickersDictionary;
import com.vk.common.cache.CacheStorage;
import com.vk.core.preference.Preference;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.NetworkState;
import com.vk.core.util.RxErrors;
import com.vk.dto.stickers.StickerCatalog;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.dto.stickers.StickersDictionaryItem;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.stickers.bridge.StickerFeatures;
import com.vk.stickers.bridge.StickerStatsLogger;
import com.vk.stickers.storage.StickerStoreManager;
import com.renrero.next.api.store.StickersUpdatesRequest;
import com.renrero.next.api.store.StoreMarkAsViewed;
import com.renrero.next.stickers.StickersMod;
import com.renrero.next.utils.L;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

public class StickerStore
{
	private static final List<?> EMPTY=Collections.emptyList();
	private static volatile StickerStore self=null;
	/**
	 * -1 means not read yet; getNumNewItems and getNumGlobalPromotions load the stored value
	 * lazily.
	 */
	private int numNewItems=-1;
	private int numGlobalPromotions=-1;
	/**
	 * The elapsedRealtime of the last request sent by fetchStickers, used for its 10-second
	 * throttle.
	 */
	private long lastUpdateTime;
	private final StickerStatsLogger userProvider=StickerFeatures.get();
	/**
	 * Keeps reload from queuing more than one delayed retry while the user id is invalid.
	 */
	private boolean retryScheduled=false;

	private final Handler mainHandler= new Handler(Looper.getMainLooper());
	final StickerStoreManager storage=new StickerStoreManager();
	/**
	 * Null until applyCatalog runs; findSuggestions returns null while it is null.
	 */
	volatile AutoSuggestStore autoSuggest;
	volatile StickerCatalog stickerCatalog;
	final Object lock=new Object();

	private StickerStore()
	{

		new Preference.Builder("stickers")
				.add(Preference.Type.Boolean,"suggests_enabled",true)
				.add(Preference.Type.Boolean,"animation_enabled",true)
				.build();

		// When the stored build code differs from 2734, the code is updated and the saved hash and
		// dictionary timestamp are removed. The next update check then compares against an empty
		// hash, and the dictionary counts as expired.
		if(Preference.getLong("stickers","stickers_last_version_build_code",0L)!=2734L)
		{
			Preference.putLong("stickers","stickers_last_version_build_code",2734L);
			clearPreferences();
		}

		// If loading the cached list fails, an empty catalog is applied instead, so stickerCatalog
		// and autoSuggest are still set.
		CacheStorage.<StickerStockItem>load("stickers_list_v1")
				.subscribe(new StickerListConsumer(this), new Consumer<Throwable>()
				{
					@Override
					public void accept(Throwable e) throws Exception
					{
						VkTracker.INSTANCE.logException(e);
						applyCatalog(StickerStore.this, new StickerCatalog());
					}
				});
	}

	public static StickerStore getInstance()
	{
		if(self==null)
		{
			synchronized(StickerStore.class)
			{
				if(self==null)
				{
					self=new StickerStore();
				}
			}
		}

		return self;
	}

	static void applyCatalog(StickerStore store, StickerCatalog catalog)
	{
		store.stickerCatalog=catalog;
		store.autoSuggest=AutoSuggestStore.getInstance();
		AutoSuggestStore suggestStore=store.autoSuggest;
		// The cached dictionary is loaded into the shared AutoSuggestStore through
		// AutoSuggestCacheConsumer.
		CacheStorage.<StickersDictionaryItem>load("stickers_auto_suggest_v1").subscribe(new AutoSuggestCacheConsumer(suggestStore));
		store.storage.checkVersion();
		broadcastReloaded();
	}

	static void saveLastHash(StickerStore store, String hash)
	{
		synchronized(store.lock)
		{
			Preference.putString("stickers","stickers_hash_last", hash);
		}
	}

	private void fetchStickers(final boolean force, final boolean immediate)
	{

		// fetch no more than once in 10sec
		int cacheTime=10;

		// Unless forced, a request is sent only when more than 10 seconds (10000 ms) have passed
		// since the previous one. The time is stamped before the request, so a failed request
		// still blocks retries for that window.
		if(force || SystemClock.elapsedRealtime()-lastUpdateTime>cacheTime*1000L)
		{
			lastUpdateTime=SystemClock.elapsedRealtime();
			// immediate selects the path ReloadConsumer takes on a changed hash: false does a full
			// catalog reload, true only a forced dictionary reload.
			new StickersUpdatesRequest().observe().subscribe(new ReloadConsumer(this, immediate), RxErrors.errorLogger("Stickers"));
		}
	}

	private static void broadcastUpdate(StickerStockItem item)
	{
		Intent intent=new Intent("com.vkontakte.android.STICKERS_UPDATED");
		intent.putExtra("item", item);
		// Only receivers holding the given permission get the broadcast.
		AppContextHolder.context.sendBroadcast(intent,"com.renrero.next.permission.ACCESS_DATA");
	}

	public static boolean areSuggestsEnabled()
	{
		return Preference.getBoolean("stickers", "suggests_enabled");
	}

	public static boolean isPreLollipop()
	{
		return Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP;
	}

	static void broadcastReloaded()
	{
		AppContextHolder.context.sendBroadcast(new Intent("com.vkontakte.android.STICKERS_RELOADED"), "com.renrero.next.permission.ACCESS_DATA");
	}

	private void saveStockList()
	{

		// Saves every item in the by-id map, not just the active ones, so the constructor can
		// rebuild the catalog from it.
		ArrayList<StickerStockItem> list = new ArrayList<>(stickerCatalog.getById().values());
		CacheStorage.save("stickers_list_v1", list);

	}

	private static void resetAutoSuggestTimestamp()
	{
		// A zero timestamp makes reloadAutoSuggest treat the dictionary as expired on its next
		// call.
		Preference.putLong("stickers","auto_suggest_last_timestamp",0L);
	}

	private static void clearPreferences()
	{
		Preference.remove("stickers", "stickers_hash_last");
		Preference.remove("stickers", "auto_suggest_last_timestamp");
	}

	final String getLastHash()
	{
		synchronized(lock)
		{
			return Preference.getString("stickers", "stickers_hash_last", "");
		}
	}

	public final StickerStockItem toggleItem(StickerStockItem item, boolean enabled)
	{

		// Enabling appends the pack at the end of the active list, so with 5 active packs it gets
		// position 5. Disabling puts it at the head of the inactive list with position 0.
		int position=enabled ? stickerCatalog.getActive().size() : 0;
		StickerStockItem newItem=item.withPosition(position, enabled);
		if(enabled)
		{
			stickerCatalog.getActive().add(position, newItem);
			stickerCatalog.getInactive().remove(item);
		}
		else
		{
			stickerCatalog.getInactive().add(0, newItem);
			stickerCatalog.getActive().remove(item);
		}

		stickerCatalog.getById().put(newItem.getId(), newItem);
		stickerCatalog.update(newItem);

		saveStockList();
		broadcastUpdate(newItem);
		resetAutoSuggestTimestamp();
		return newItem;
	}

	public final StickersDictionaryItem findSuggestions(String query)
	{
		StickersDictionaryItem suggestions=null;

		if(autoSuggest==null || !Preference.getBoolean("stickers", "suggests_enabled") || !NetworkState.INSTANCE.isConnected())
		{
			// StickersMod.injectSuggestions is still called here, with null suggestions, before
			// returning null.
			StickersMod.injectSuggestions(suggestions, query);
			return null;
		}

		suggestions=autoSuggest.findItem(query);

		// Reorders the user stickers so that those also in the pack list come first, in pack-list
		// order, followed by the rest in their original order. Example: suggestions [A, B, C] with
		// pack list [C, A] give newOrder [2, 0, 1] and the result [C, A, B].
		if(suggestions!=null && suggestions.getUserStickers().length>0)
		{
			StickerItem[] suggestedItems=suggestions.getUserStickers();
			int[] newOrder=new int[suggestedItems.length];
			boolean[] found=new boolean[suggestedItems.length];
			List<StickerItem> packStickers=getPackStickers();
			int count=0;
			for(int j=0;j<packStickers.size();j++)
			{
				for(int i=0;i<suggestedItems.length;i++)
				{
					// Null entries are never marked found, so they end up in the tail.
					if(suggestedItems[i]!=null)
					{
						if(suggestedItems[i].getId()==packStickers.get(j).getId())
						{
							found[i]=true;
							newOrder[count]=i;
							count++;
						}
					}
				}
			}

			for(int i=0;i<suggestedItems.length;i++)
				if(found[i]!=true)
				{
					newOrder[count]=i;
					count++;
				}
			StickerItem[] newSuggestedItems=new StickerItem[suggestedItems.length];
			for(int i=0;i<newSuggestedItems.length;i++)
			{
				newSuggestedItems[i]=suggestedItems[newOrder[i]];
			}

			suggestions=suggestions.withUserStickers(newSuggestedItems);
		}

		StickersMod.injectSuggestions(suggestions, query);

		return suggestions;
	}

	public final void setNumNewItems(int v)
	{
		// An unchanged value returns early, so nothing is written and no broadcast is sent.
		if(v==numNewItems)
			return;

		synchronized(lock)
		{
			numNewItems=v;
			Preference.putLong("stickers","stickers_num_new_items",numNewItems);
			Intent intent=new Intent("com.vkontakte.android.STICKERS_NUM_NEW_ITEMS");
			AppContextHolder.context.sendBroadcast(intent,"com.renrero.next.permission.ACCESS_DATA");
		}
	}

	/**
	 * Moves the active pack at index to into index from, then renumbers every pack whose index
	 * shifted. Example: from=1, to=3 moves the pack at 3 to 1, so indexes 2 and 3 shift and
	 * start=2, end=4. With from=3, to=1 the pack at 1 moves to 3, and indexes 1 and 2 are
	 * renumbered (start=1, end=3).
	 */
	public final void reorder(int from, int to)
	{
		// range of positions shifted by the move
		int start;
		int end;
		if(from<to)
		{
			start=from+1;
			end=to+1;
		}
		else
		{
			end=from;
			start=to;
		}
		StickerStockItem tmp=stickerCatalog.getActive().remove(to);
		tmp=tmp.withPosition(from, tmp.isActive());
		stickerCatalog.getActive().add(from, tmp);

		int[] changedIds=new int[end-start];

		for(int i=0;i<changedIds.length;i++)
		{
			int pos=i+start;

			StickerStockItem item=stickerCatalog.getActive().get(pos);
			// The renumbered copies go only into the by-id map, which is what saveStockList
			// writes.
			item=item.withPosition(pos, item.isActive());

			changedIds[i]=item.getId();
			stickerCatalog.getById().put(item.getId(), item);
		}

		stickerCatalog.getById().put(tmp.getId(), tmp);

		saveStockList();
		broadcastReloaded();
		resetAutoSuggestTimestamp();
	}

	public final void addRecentSticker(StickerItem item)
	{
		this.storage.getFavoriteStore().add(item);
	}

	/**
	 * Under lock, an active item is copied with position 0 and inserted at the head of the active
	 * list, and every pack after it has its by-id position raised by one. The item is then removed
	 * from the promoted list.
	 */
	public final void promoteItem(StickerStockItem item)
	{
		synchronized(lock)
		{
			int[] changed=null;
			if(item.isActive())
			{
				item=item.withPosition(0, item.isActive());
				// Sized to the list before the insertion, which equals the number of packs that
				// follow the new head.
				changed=new int[stickerCatalog.getActive().size()];
				stickerCatalog.getActive().add(0, item);
				for(int i=1;i<stickerCatalog.getActive().size();i++)
				{
					changed[i-1]=stickerCatalog.getActive().get(i).getId();
				}
			}
			stickerCatalog.getById().put(item.getId(), item);
			stickerCatalog.update(item);
			stickerCatalog.getPromoted().remove(item);

			if(changed!=null)
			{
				for(int i=0;i<changed.length;i++)
				{
					int id=changed[i];
					StickerStockItem newItem=stickerCatalog.getById().get(id);
					stickerCatalog.getById().put(id, newItem.withPosition(newItem.getPosition()+1, newItem.isActive()));

				}
			}

			saveStockList();
		}

		broadcastUpdate(item);
		// Forced and immediate: the update check bypasses the throttle and, on a changed hash,
		// only reloads the dictionary.
		fetchStickers(true, true);
	}

	public final void reload(@Nullable final Runnable callback)
	{
		L.logDebug("stickers_store", "Reload stickers");

		// Without a valid user id no request is made; one retry is posted on the main thread after
		// 500 ms.
		if(!userProvider.session().isUserIdValid())
		{
			L.logDebug("stickers_store", "Attempt to reload stickers failed, wrong user id");

			if(!retryScheduled)
			{
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						reload(callback);
					}
				}, 500);

				retryScheduled=true;
			}
			return;
		}

		new GetStickerProducts(stickerCallbacks)
				.setCallMethod((Method) null)
				.buildCall(new com.vk.api.base.ApiCallback<StickerCatalog>()
				{
					@Override
					public void onError(VKApiExecutionException e)
					{

						// Code -1 retries the whole reload at once; any other error ends the
						// attempt without running callback.
						if(e.getCode()==-1)
						{
							reload(callback);
						}

					}

					@Override
					public void onSuccess(StickerCatalog stickerCatalog)
					{
						reloadWith(stickerCatalog, callback);
					}
				})
				.runAsync();

	}
	/**
	 * Passes the products received by GetStickerProducts to the billing bridge and asks that
	 * bridge whether in-app purchases are allowed.
	 */
	private GetStickerProducts.StickerProductsListener stickerCallbacks=new GetStickerProducts.StickerProductsListener()
	{
		@Override
		public void onProductsReceived(Collection<StickerStockItem> collection)
		{
			userProvider.billing().handleProducts(collection);
		}

		@Override
		public boolean isInappAllowed()
		{
			return userProvider.billing().isInappAllowed();
		}

	};
	public final void reloadAutoSuggest(boolean flag)
	{
		long lastTime=Preference.getLong("stickers","auto_suggest_last_timestamp",0L);
		// 6 * 60 * 1000 * 60 = 21,600,000 ms, which is six hours.
		long dayInMS=6*60*1000*60;
		//so every 6 hours
		boolean mustUpdate=System.currentTimeMillis()-lastTime>dayInMS;
		new StringBuilder("reloadAutoSuggestDictionaryIfNeeded force = ").append(flag).append(", expired = ").append(mustUpdate);
		// Fetches when the dictionary exists but is empty, when six hours have passed since the
		// last successful load, or when flag forces it.
		if((autoSuggest!=null && autoSuggest.isEmpty()) || mustUpdate || flag)
		{
			new GetStickersDictionary().buildCall(new com.vk.api.base.ApiCallback<org.json.JSONObject>()
			{
				@Override
				public void onError(VKApiExecutionException e)
				{

				}

				@Override
				public void onSuccess(org.json.JSONObject jsonObject)
				{
					synchronized(lock)
					{
						try
						{
							// autoSuggest is read when the response arrives, under the same lock
							// as the hash and counter writes. The timestamp is stamped only after
							// a successful load, so a failed parse does not push back the next
							// expiry.
							autoSuggest.loadFromJson(jsonObject);
							Preference.putLong("stickers","auto_suggest_last_timestamp",System.currentTimeMillis());
						}
						catch(Throwable e)
						{
							L.logError(e);
						}
					}

				}
			}).runAsync();
		}
	}

	public final void refreshStickers()
	{
		fetchStickers(true, true);
	}

	public final void removeRecentSticker(StickerItem item)
	{
		this.storage.getFavoriteStore().remove(item);
	}

	public final void updateStockItem(StickerStockItem item)
	{
		stickerCatalog.getById().put(item.getId(), item);
		stickerCatalog.update(item);
		saveStockList();
		reloadAutoSuggest(true);
		broadcastUpdate(item);
	}

	public final void setSuggestsEnabled(boolean enabled)
	{
		if(enabled==Preference.getBoolean("stickers", "suggests_enabled"))
			return;

		Preference.putBoolean("stickers","suggests_enabled",enabled);

		if(enabled)
		{
			// Turning suggestions on resets the timestamp, so the next reloadAutoSuggest fetches a
			// fresh dictionary.
			resetAutoSuggestTimestamp();
		}

		String s=enabled ? "on" : "off";
		VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.USE_SUGGESTIONS_CHANGE").addParam("enabled", s).build());
	}

	public final void refresh()
	{
		// Throttled update check; a changed hash leads to a full catalog reload.
		fetchStickers(false, false);
	}

	public final void addPackSticker(StickerItem item)
	{
		this.storage.getRecentStore().add(item);
	}

	public final void setAnimationEnabled(boolean enabled)
	{
		if(Preference.getBoolean("stickers", "animation_enabled")==enabled)
			return;

		Preference.putBoolean("stickers","animation_enabled",enabled);

		Intent intent=new Intent("com.vkontakte.android.STICKERS_ANIMATION_ENABLED_CHANGED");

		AppContextHolder.context.sendBroadcast(intent,"com.renrero.next.permission.ACCESS_DATA");

		String s=enabled ? "on" : "off";
		VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.USE_ANIMATED_STICKERS_CHANGE").addParam("enabled", s).build());
	}

	public final boolean hasStockItemWithId(int id)
	{
		StickerStockItem item=getStockItemById(id);
		// Only active or promoted packs count; an inactive pack that is known by id returns false.
		return item==null ? false : containsStockItem(item);
	}

	public final boolean containsStockItem(@NonNull StickerStockItem item)
	{
		return (stickerCatalog.getActive()!=null && stickerCatalog.getActive().contains(item)) || (stickerCatalog.getPromoted()!=null && stickerCatalog.getPromoted().contains(item));
	}

	@Nullable
	public final StickerStockItem getStockItemById(int id)
	{
		return stickerCatalog!=null && stickerCatalog.getById()!=null ? stickerCatalog.getById().get(id) : null;
	}

	public final void reloadSilently()
	{
		fetchStickers(true, false);
	}

	@Nullable
	public final StickerStockItem getFeaturedItem(int id)
	{
		return this.stickerCatalog!=null && this.stickerCatalog.getFeatured()!=null ? this.stickerCatalog.getFeatured().get(id) : null;
	}

	public final List<StickerStockItem> getPromotedItems()
	{

		// When StickersMod disables promotions, a new empty list is returned and the catalog is
		// not consulted.
		if(StickersMod.disablePromoted())
			return new ArrayList<>();

		// EMPTY is an immutable empty list shared by all callers; otherwise the catalog's own live
		// list is returned.
		return stickerCatalog !=null && stickerCatalog.getPromoted()!=null ? stickerCatalog.getPromoted() : (List<StickerStockItem>)EMPTY;
	}

	public final List<StickerStockItem> getStockItems()
	{
		return stickerCatalog !=null && stickerCatalog.getActive()!=null ? stickerCatalog.getActive() : (List<StickerStockItem>)EMPTY;
	}

	public final boolean containsSticker(int id)
	{
		List<StickerItem> items=getRecentStickers();
		// Searches the list returned by getRecentStickers, which reads the favorite store.
		for(StickerItem i : items)
		{
			if(i.getId()==id)
				return true;
		}
		return false;
	}

	public final List<StickerStockItem> getUnusedItems()
	{
		return stickerCatalog !=null && stickerCatalog.getInactive()!=null ? stickerCatalog.getInactive() : (List<StickerStockItem>)EMPTY;
	}

	public final void reloadDefault()
	{
		reload(null);
	}

	public final void clear()
	{
		synchronized(lock)
		{
			if(stickerCatalog !=null)
				stickerCatalog.clear();

			if(autoSuggest!=null)
				try
				{
					autoSuggest.clearDictionary();
				}
				catch(Exception e)
				{
					Log.e("Stickers",e.getMessage());
				}

			clearPreferences();
			resetAutoSuggestTimestamp();
			CacheStorage.remove("stickers_list_v1");
			this.storage.clearAll();
			broadcastReloaded();
		}
		// Dropping the singleton makes the next getInstance build a new store, which runs the
		// build-code check and the cache load again.
		self=null;
	}

	public final int getNumNewItems()
	{
		if(numNewItems==-1)
		{
			numNewItems=(int)Preference.getLong("stickers","stickers_num_new_items",0L);
		}

		return numNewItems;
	}

	public final int getNumGlobalPromotions()
	{
		if(numGlobalPromotions==-1)
		{
			numGlobalPromotions=(int)Preference.getLong("stickers","stickers_num_global_promotions",0L);
		}

		return numGlobalPromotions;
	}

	public final void clearNewItemsBadge()
	{

		// The server call is made only when there is a badge to clear. On success the count drops
		// to 0, which saves and broadcasts it; on failure the count is kept.
		if(getNumNewItems()>0)
			StoreMarkAsViewed.newItems().observe()
					.subscribe(new Consumer<Object>()
					{
						@Override
						public void accept(Object v) throws Exception
						{
							setNumNewItems(0);

						}
					}, new Consumer<Throwable>()
					{
						@Override
						public void accept(Throwable t) throws Exception
						{

						}
					});
	}

	public final void clearGlobalPromotionsBadge()
	{
		if(getNumGlobalPromotions()>0)
			StoreMarkAsViewed.globalPromotions().observe()
					.subscribe(new Consumer<Object>()
					{
						@Override
						public void accept(Object v) throws Exception
						{

							setNumGlobalPromotions(0);
						}
					}, new Consumer<Throwable>()
					{
						@Override
						public void accept(Throwable t) throws Exception
						{

						}
					});
	}

	public final boolean isAnimationAvailable()
	{
		return Preference.getBoolean("stickers", "animation_enabled") && canUseStickers();
	}

	public final boolean canUseStickers()
	{
		return this.userProvider.session().canUseStickers();
	}

	public final List<StickerItem> getRecentStickers()
	{
		// getRecentStickers and observeRecentStickers read the favorite store, while the pack
		// methods read the recent store.
		StickerStoreManager manager=this.storage;
		return manager.getFavoriteStore().getItems();
	}

	public final io.reactivex.Observable<List<StickerItem>> observeRecentStickers()
	{
		StickerStoreManager manager=this.storage;
		return manager.getFavoriteStore().observe();
	}

	public final List<StickerItem> getPackStickers()
	{
		StickerStoreManager manager=this.storage;
		return manager.getRecentStore().getItems();
	}

	public final io.reactivex.Observable<List<StickerItem>> observePackStickers()
	{
		StickerStoreManager manager=this.storage;
		return manager.getRecentStore().observe();
	}

	public final void setNumGlobalPromotions(int v)
	{
		// Same rule as setNumNewItems, with its own preference key and broadcast action.
		if(v!=this.numGlobalPromotions)
		{

			synchronized(lock)
			{

				this.numGlobalPromotions=v;
				Preference.putLong("stickers","stickers_num_global_promotions",this.numGlobalPromotions);
				Intent intent=new Intent("com.vkontakte.android.STICKERS_NUM_UPDATES");
				AppContextHolder.context.sendBroadcast(intent,"com.renrero.next.permission.ACCESS_DATA");
			}
		}

	}

	public final void reloadWith(StickerCatalog stickerCatalog, @Nullable Runnable callback){
		try
		{
			this.stickerCatalog = stickerCatalog;
			saveStockList();
			if (callback != null)
			{
				// The callback is posted to the main thread after the catalog is assigned and
				// saved, so ReloadRunnable records the hash only once the new catalog is in place.
				mainHandler.post(callback);
			}
			broadcastReloaded();
			reloadAutoSuggest(true);
		}
		catch (Exception e)
		{
			// Any failure while installing the catalog is logged in wrapped form, and in that case
			// the callback may not have been posted.
			VkTracker.INSTANCE.logException(new IllegalStateException("Cannot reload stickers", e));
		}
	}
}
