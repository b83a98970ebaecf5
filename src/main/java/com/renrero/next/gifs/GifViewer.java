/*
 * Shows one document's animation full-screen in an overlay window, loading the file through a disk
 * cache and playing it as a MediaAnimationDrawable. The factories build the viewer from a document
 * or an attachment. onBeforeShow binds the views, plays an enter transition from the host's start
 * rectangle when a preview bitmap exists, and starts the load. The load downloads on an IO thread
 * unless a cached file exists, then hands the drawable back on the main thread. The drawable, the
 * load disposable and the lifecycle listener are shared state that onFinish releases. finish
 * animates back to the host rectangle when there is one, then reports the playback position.
 */
package com.renrero.next.gifs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiErrors;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.storage.AppStorage;
import com.vk.core.network.Network;
import com.vk.core.util.DownloadUtils;
import com.vk.core.util.UiThread2;
import com.vk.core.widget.BaseViewHolder;
import com.vk.core.widget.LifecycleHandler;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.medianative.MediaAnimationDrawable;
import com.vk.permission.PermissionHelper;
import com.vk.sharing.SharingBuilder2;
import com.vk.sharing.action.ActionsInfo;
import com.vk.sharing.attachment.AttachmentFactory;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.Document;
import com.renrero.next.api.docs.AddDocument;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.cache.DiskCache;
import com.renrero.next.cache.GifCache;
import com.renrero.next.media.MediaPlayback;
import com.renrero.next.ui.AnimationConfig;
import com.renrero.next.ui.CircularProgressView;
import com.renrero.next.utils.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Acts as its own click listener for the buttons and as the root layout's navigation handler,
 * giving it the host's rectangle and inset through getClipRect and getInsetPadding.
 */
public final class GifViewer extends OverlayWindow implements View.OnClickListener, GifRootLayout.GifNavigationHandler
{
	/**
	 * Both factories replace this right after construction.
	 */
	@NonNull
	Document document = new Document();

	/**
	 * Null when opened through show(Activity, DocumentAttachment): then no enter transition runs,
	 * onShow is not called, and finish closes directly.
	 */
	@Nullable
	ViewerHost host;
	
	private Bitmap previewBitmap;

	CircularProgressView progressBar;
	ClippingImageView clippingImage;

	/**
	 * Playback position taken from the attachment and applied with seek once a loaded drawable
	 * arrives.
	 */
	private int startPosition = 0;

	View dragView;
	View errorLayout;
	private ImageView addButton;
	private ImageView shareButton;
	GifRootLayout rootLayout;
	private Toolbar toolbar;

	/**
	 * Set only by a successful load. While null, the save item stays hidden and taps and lifecycle
	 * callbacks do nothing to playback.
	 */
	private MediaAnimationDrawable drawable;
	/**
	 * Passed into the cache key, so the same document can have separate entries for true and
	 * false; fromAttachment sets it from the single flag.
	 */
	boolean isCached;
	/**
	 * Read by the background load to decide whether to commit the cache entry, and disposed in
	 * onFinish.
	 */
	Disposable loadDisposable;

	/**
	 * Stops playback and global media activity while the activity is paused and restores both on
	 * resume; registered in onBeforeShow and removed in onFinish.
	 */
	private final BaseViewHolder lifecycleCallback = new BaseViewHolder()
	{
		@Override
		public final void onActivityResumed(@NonNull final Activity activity)
		{
			MediaPlayback.setActive(true, true);
			if(drawable != null)
				drawable.start();
		}

		@Override
		public final void onActivityPaused(@NonNull final Activity activity)
		{
			if(drawable != null)
				drawable.stop();
			MediaPlayback.setActive(false, false);
		}
	};

	private LifecycleHandler lifecycleHandler;

	private GifViewer(@NonNull final Activity activity)
	{
		super(activity, R.layout.gif_viewer);
		lifecycleHandler = LifecycleHandler.install(activity);
	}

	/**
	 * Blocking, so it must run off the main thread. It returns a drawable built from the cached
	 * file path, or from null when the response is rejected, no entry is committed or any
	 * exception is thrown; the caller tells these apart with isValid.
	 */
	public static MediaAnimationDrawable loadDrawable(final String url, String key, final Disposable loadDisposable, final AppStorage.StreamUtils.ProgressListener progressListener)
	{
		String cachedPath = null;

		try
		{
			DiskCache.CacheEntry cached = GifCache.getInstance().get(key);

			// A cache hit needs both the entry and its file on disk; otherwise the file is
			// downloaded again.
			if (cached == null || !AppStorage.exists(cached.file.getAbsolutePath()))
			{
				Response response = Network.getClient().newCall(new Request.Builder().url(url).get().build()).execute();

				ResponseBody body = response.body();
				final long contentLength = body.contentLength();
				int responseCode = response.code();
				// Status codes 100 to 399 are accepted only when the body length is known and fits
				// the cache. OkHttp reports -1 for an unknown length, which fails the check, as
				// does a body larger than getMaxSize.
				if ((responseCode / 100 == 1 || responseCode / 100 == 2 || responseCode / 100 == 3) && contentLength <= GifCache.getInstance().getMaxSize() && contentLength >= 0)
				{
					DiskCache.CacheEditor editor = GifCache.getInstance().edit(key);
					OutputStream stream = editor.newOutputStream();
					AppStorage.StreamUtils.copy(body.byteStream(), stream, contentLength, progressListener);
					// The entry is committed only while the load is still wanted (a load that runs before its disposable is kept is)
					if (loadDisposable == null || (!loadDisposable.isDisposed()))
						cached = editor.commit();
				}
				else
				{
					L.e("can't read url=" + url + " code=" + responseCode + " length=" + contentLength);
					response.close();
					return new MediaAnimationDrawable(null);
				}
			}

			// If the commit was skipped, cached keeps whatever value it had before the download.
			if(cached != null)
				cachedPath = cached.file.getAbsolutePath();
		}
		catch(Exception e)
		{
			L.e("can't read drawable ", e);
		}
		
		return new MediaAnimationDrawable(cachedPath);
	}

	/**
	 * Shows at once; the start position stays zero and the cache key uses false.
	 */
	public static GifViewer create(Activity activity, Document doc, @Nullable ViewerHost host)
	{
		GifViewer v = new GifViewer(activity);
		v.document = doc;
		v.host = host;
		v.show();
		return v;
	}
	
	/**
	 * Equivalent to fromAttachment followed by show().
	 */
	public static GifViewer createForAttachment(Activity activity, DocumentAttachment doc, @Nullable ViewerHost host, boolean single)
	{
		GifViewer v = GifViewer.fromAttachment(activity, doc, host, single);
		v.show();
		return v;
	}

	/**
	 * Opens without a host, so there is no transition and no position report on close.
	 */
	public static void show(final Activity activity, final DocumentAttachment document)
	{
		GifViewer.createForAttachment(activity, document, null, false);
	}

	/**
	 * true makes the button clickable with the add icon. false makes it unclickable with the done
	 * icon, which is used for the current user's own document and after a successful add.
	 */
	private void updateAddButton(final boolean visible)
	{
		final Context ctx = addButton.getContext();
		addButton.setClickable(visible);
		addButton.setImageDrawable(visible ?
				new TintedDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_add_outline_24), ContextCompat.getColor(ctx, R.color.likes_panel_icon_color)) :
				new TintedDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_done_outline_24), 0x66ffffff));
	}

	/**
	 * Builds the viewer without showing it, so the caller decides when to call show().
	 */
	public static GifViewer fromAttachment(Activity activity, DocumentAttachment doc, @Nullable ViewerHost host, boolean single)
	{
		GifViewer v = new GifViewer(activity);
		v.document = doc.getDocument();
		v.host = host;
		v.isCached = single;
		v.startPosition = doc.getPlaybackPosition();
		return v;
	}

	/**
	 * Clears the menu first, so repeated calls add no duplicate items. The save item appears only
	 * once a drawable exists; it is called from onBeforeShow and again from onPrepared.
	 */
	final void updateMenu()
	{
		toolbar.getMenu().clear();
		Menu menu = toolbar.getMenu();
		activity.getMenuInflater();

		if(drawable != null)
		{
			MenuItem saveItem = menu.add(0, R.id.save, 0, R.string.save);
			saveItem.setShowAsAction(0);
		}
	}

	private void startLoading()
	{
		// The callable reads this field when it runs on the IO thread. It sees either the
		// subscription assigned below or null if it starts before that assignment.
		loadDisposable = null;
		loadDisposable = Observable.fromCallable(new Callable<MediaAnimationDrawable>()
		{
			@Override
			public MediaAnimationDrawable call() throws Exception
			{
				UiThread2.INSTANCE.post(new Runnable()
				{
					@Override
					public void run()
					{
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(0.0);
						errorLayout.setVisibility(View.GONE);
					}
				});
				String key = GifCache.getKey(document.ownerId, document.id, document.accessKey, isCached);
				// The video URL is used when present; otherwise the plain URL is downloaded.
				return loadDrawable(TextUtils.isEmpty(document.videoUrl) ? document.url : document.videoUrl, key, loadDisposable, new AppStorage.StreamUtils.ProgressListener()
				{
					@Override
					public final void onProgress(final int progress)
					{
						UiThread2.INSTANCE.post(new Runnable()
						{
							@Override
							public void run()
							{
								progressBar.setProgress(((double)progress + 127.0) / 256.0);
							}
						});
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MediaAnimationDrawable>()
		{
			@Override
			public final void accept(final MediaAnimationDrawable drawable) throws Exception
			{
				// A drawable that failed to load shows the error layout and its retry button
				// instead.
				if(drawable != null && drawable.isValid())
				{
					progressBar.setVisibility(View.GONE);
					clippingImage.setColorFilter(null);
					errorLayout.setVisibility(View.GONE);
					// When a retry replaces an earlier drawable, the old one is recycled before
					// the new one is kept.
					if(GifViewer.this.drawable != null)
					{
						GifViewer.this.drawable.recycle();
					}
					GifViewer.this.drawable = drawable;
					// Display waits until the drawable reports it is prepared, because its
					// intrinsic size is needed for the image ratio.
					GifViewer.this.drawable.setReadyCallback(new MediaAnimationDrawable.Callback()
					{
						@Override
						public final void onPrepared(MediaAnimationDrawable d)
						{
							// Height over width, e.g. a 320x240 drawable gives 0.75.
							clippingImage.setImageRatio((float)d.getIntrinsicHeight() / d.getIntrinsicWidth());
							clippingImage.setImageDrawable(d);
							GifCache.getInstance().setLoading(document.id, false);
							updateMenu();
						}
					});
					GifViewer.this.drawable.seek(startPosition);
					GifViewer.this.drawable.start();
				}
				else
				{
					progressBar.setVisibility(View.GONE);
					clippingImage.setColorFilter(0x88000000);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new Consumer<Throwable>()
		{
			@Override
			public final void accept(final Throwable throwable) throws Exception
			{
				// Load errors are ignored here
			}
		});
	}

	/**
	 * Views are bound before the listeners and menu use them, and loading starts only when no
	 * drawable is kept yet.
	 */
	@Override
	public final void onBeforeShow(@NonNull View v)
	{
		super.onBeforeShow(v);

		lifecycleHandler.addListener(lifecycleCallback);

		progressBar = (CircularProgressView)findViewById(R.id.progress);
		clippingImage = (ClippingImageView)findViewById(R.id.image);
		dragView = findViewById(R.id.drag);
		errorLayout = findViewById(R.id.error_layout);
		addButton = (ImageView)findViewById(R.id.add);
		shareButton = (ImageView)findViewById(R.id.share);
		rootLayout = (GifRootLayout)findViewById(R.id.root);

		((TextView)errorLayout.findViewById(R.id.error_text)).setTextColor(Color.WHITE);
		errorLayout.findViewById(R.id.error_retry).setOnClickListener(this);
		clippingImage.setOnClickListener(this);
		addButton.setOnClickListener(this);
		shareButton.setImageDrawable(new TintedDrawable(ContextCompat.getDrawable(shareButton.getContext(), R.drawable.ic_share_outline_24), ContextCompat.getColor(shareButton.getContext(), R.color.likes_panel_icon_color)));
		shareButton.setOnClickListener(this);
		// The add button is disabled when the document belongs to the current user.
		updateAddButton(!AuthManager.isCurrentUser(document.ownerId));

		rootLayout.setNavigationProvider(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundDrawable(null);
		toolbar.setNavigationIcon(R.drawable.ic_back_24);
		toolbar.setNavigationOnClickListener(this);
		toolbar.setPopupTheme(R.style.Theme_AppCompat_Light);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public final boolean onMenuItemClick(MenuItem item)
			{
				// Every menu click is consumed, but only save does anything.
				if(item.getItemId() == R.id.save)
				{
					Document document = GifViewer.this.document;
					final String url = TextUtils.isEmpty(document.videoUrl) ? document.url : document.videoUrl;
					Uri uri = Uri.parse(url);
					// The file name is the URL's last path segment plus an extension chosen by
					// which URL is used, e.g. segment clip becomes clip.mp4 when a video URL
					// exists and clip.gif otherwise.
					final String last = uri.getLastPathSegment() + (TextUtils.isEmpty(GifViewer.this.document.videoUrl) ? ".gif" : ".mp4");
					// The download starts only from the granted callback; no denial callback is
					// given.
					PermissionHelper.INSTANCE.requestPermissionsWithCallbacks(GifViewer.this.activity, PermissionHelper.getExternalStoragePermissions(), R.string.permissions_storage, R.string.permissions_storage, new Function0<Unit>()
					{
						@Override
						public final Unit invoke()
						{
							DownloadUtils.download(activity, last, url);
							return Unit.INSTANCE;
						}
					}, null);
				}
				return true;
			}
		});

		updateMenu();

		if(host != null)
		{
			previewBitmap = host.getPreviewBitmap();
			
			// Without a preview bitmap the viewer opens with no enter transition, but onShow is
			// still called below.
			if (previewBitmap != null)
			{
				clippingImage.setImageRatio((float)previewBitmap.getHeight() / previewBitmap.getWidth());
				clippingImage.setImageBitmap(previewBitmap);
				// Waits for layout so the view's size and screen position are known; the listener
				// removes itself first so this runs once.
				clippingImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public final boolean onPreDraw()
					{
						clippingImage.getViewTreeObserver().removeOnPreDrawListener(this);

						int[] location = new int[] {0, 0};
						clippingImage.getLocationOnScreen(location);

						Rect startRect = host.getStartRect();
						int[] padding = host.getStartSize();

						float toWidth = startRect.width();
						float toHeight = startRect.height();
						float wScale = toWidth / (float)clippingImage.getWidth();
						float hScale = toHeight / clippingImage.getHeight();
						float transX = startRect.left - location[0];
						float transY = startRect.top - location[1];
						// The larger scale makes the scaled view cover the start rectangle. E.g. a
						// 200x100 rectangle at (50, 300) over a 1000x2000 view at (0, 0) gives
						// wScale 0.2 and hScale 0.05, so scale is 0.2, transX 50 and transY 300.
						float scale = Math.max(wScale, hScale);
						float r1 = toWidth / toHeight;
						float r2 = (float)clippingImage.getWidth() / clippingImage.getHeight();

						int paddingTop = 0;
						int paddingLeft = 0;
						if(r1 != r2)
						{
							// The rectangle is relatively wider than the view, so the scaled view
							// overhangs vertically. In the example, dy = (2000*0.2 - 100) / 2 =
							// 150, paddingTop = 750 unscaled pixels and transY becomes 150.
							// Clipping 750 from top and bottom then leaves exactly the
							// 100-pixel-high rectangle at y 300.
							if(r1 > r2)
							{
								float dy = (clippingImage.getHeight() * scale - toHeight) / 2.0f;
								paddingTop = Math.round(dy / scale);
								transY -= dy;
							}
							else
							{
								// Here the scaled view overhangs horizontally instead, so it is
								// clipped equally on both sides.
								float dx = (clippingImage.getWidth() * scale - toWidth) / 2.0f;
								paddingLeft = Math.round(dx / scale);
								transX -= dx;
							}
						}
						paddingTop = Math.max(0, paddingTop);
						paddingLeft = Math.max(0, paddingLeft);

						// Pivoting at the top-left lets scale and translation both refer to the
						// rectangle's corner.
						dragView.setPivotX(0.0f);
						dragView.setPivotY(0.0f);

						AnimatorSet aset = new AnimatorSet();

						// Each value runs from the start rectangle to full screen. clipTop and
						// clipBottom add the host's top and bottom inset, divided by scale to
						// convert it into the view's unscaled pixels.
						aset.playTogether(
								ObjectAnimator.ofFloat(dragView, View.SCALE_X, new float[] { scale, 1.0f }),
								ObjectAnimator.ofFloat(dragView, View.SCALE_Y, new float[] { scale, 1.0f }),
								ObjectAnimator.ofFloat(dragView, View.TRANSLATION_X, new float[] { transX, 0.0f }),
								ObjectAnimator.ofFloat(dragView, View.TRANSLATION_Y, new float[] { transY, 0.0f }),
								ObjectAnimator.ofInt(rootLayout, "backgroundAlpha", new int[]{ 0, 255 }),

								ObjectAnimator.ofInt(clippingImage, "clipTop", new int[]{ paddingTop + Math.round(padding[0] / scale), 0 }),
								ObjectAnimator.ofInt(clippingImage, "clipBottom", new int[]{ paddingTop + Math.round(padding[1] / scale), 0 }),
								ObjectAnimator.ofInt(clippingImage, "clipHorizontal", new int[]{ paddingLeft, 0 }),
								ObjectAnimator.ofFloat(errorLayout, View.ALPHA, new float[] { 0.0f, 1.0f })
						);
						aset.setDuration(300L);
						aset.setInterpolator(AnimationConfig.TRANSITION_INTERPOLATOR);
						aset.start();
						return true;
					}
				});
			}
			// Called whether or not a preview bitmap started a transition.
			host.onShow();
		}
		if(drawable == null)
			startLoading();
	}

	@Override
	public final boolean isEnabled()
	{
		// Always false for ViewerHostAdapter hosts.
		return host != null && host.shouldAnimate();
	}

	@Override
	public final void onDismiss()
	{
		// Closes without the exit transition that finish would run.
		super.finish();
	}

	@Override
	public final Rect getClipRect()
	{
		// Null without a host.
		return host != null ? host.getStartRect() : null;
	}

	@Override
	public final int[] getInsetPadding()
	{
		// Null without a host.
		return host != null ? host.getStartSize() : null;
	}

	@Override
	public final WindowManager.LayoutParams createLayoutParams()
	{
		int flags = Build.VERSION.SDK_INT >= 21 ? 0x80010100 : 0x0c010100;
		// The window fills the screen. The flag set depends on the API level.
		return new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, flags, PixelFormat.RGBA_8888);
	}

	@Override
	public final void onFinish()
	{
		// Releases what onBeforeShow and startLoading acquired: the drawable, the pending load and
		// the lifecycle listener.
		super.onFinish();
		if(drawable != null)
			drawable.recycle();
		if(loadDisposable != null)
			loadDisposable.dispose();
		lifecycleHandler.removeListener(lifecycleCallback);
	}

	/**
	 * Supplies the start rectangle, inset and preview for the transitions, and receives show, hide
	 * and final-position events.
	 */
	public interface ViewerHost
	{
		@Nullable
		Rect getStartRect();
		void onPositionChanged(int position);

		/** [top, bottom] */
		@Size(2)
		int[] getStartSize();

		@Nullable
		Bitmap getPreviewBitmap();

		boolean shouldAnimate();
		void onHide();
		void onShow();
	}

	/**
	 * With these defaults there is no start rectangle, a zero inset and no preview, so finish
	 * takes the non-animated path. shouldAnimate is fixed at false and position reports become
	 * onHide.
	 */
	public static abstract class ViewerHostAdapter implements ViewerHost
	{
		@Override
		@Nullable
		public Rect getStartRect()
		{
			return null;
		}

		@Override
		public final void onPositionChanged(final int position)
		{
			onHide();
		}

		@Override
		public int[] getStartSize()
		{
			return new int[2];
		}

		@Override
		@Nullable
		public Bitmap getPreviewBitmap()
		{
			return null;
		}

		@Override
		public final boolean shouldAnimate()
		{
			return false;
		}
	}

	@Override
	public final void finish()
	{
		// The exit transition runs only when the host supplies a start rectangle; otherwise the
		// host gets onHide and the window closes at once.
		if(host != null && host.getStartRect() != null)
		{
			final Runnable endAction = new Runnable()
			{
				@Override
				public void run()
				{
					// The window closes before the host receives the playback position, which is
					// zero when nothing was loaded.
					GifViewer.super.finish();
					host.onPositionChanged(drawable == null ? 0 : drawable.getPosition());
				}
			};

			clippingImage.clearAnimation();
			clippingImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public final boolean onPreDraw()
				{
					int w = clippingImage.getWidth();
					int h = clippingImage.getHeight();
					// Returning false while the view has no size cancels this frame's draw and
					// keeps the listener, so the check repeats on the next frame.
					if(w * h == 0)
					{
						L.d("incorrect view size" + w + "x" + h);
						return false;
					}
					clippingImage.getViewTreeObserver().removeOnPreDrawListener(this);

					int[] location = new int[] {0, 0};
					clippingImage.getLocationOnScreen(location);

					Rect startRect = host.getStartRect();
					int[] padding = host.getStartSize();

					float toWidth = startRect.width();
					float toHeight = startRect.height();
					float wScale = toWidth / (float)clippingImage.getWidth();
					float hScale = toHeight / clippingImage.getHeight();
					float transX = startRect.left - location[0];
					float transY = startRect.top - location[1];
					// Same geometry as the enter transition in onBeforeShow, animated in the other
					// direction.
					float scale = Math.max(wScale, hScale);
					float r1 = toWidth / toHeight;
					float r2 = (float)clippingImage.getWidth() / clippingImage.getHeight();

					int paddingTop = 0;
					int paddingLeft = 0;
					if(r1 != r2)
					{
						if(r1 > r2)
						{
							float dy = (clippingImage.getHeight() * scale - toHeight) / 2.0f;
							paddingTop = Math.round(dy / scale);
							transY -= dy;
						}
						else
						{
							float dx = (clippingImage.getWidth() * scale - toWidth) / 2.0f;
							paddingLeft = Math.round(dx / scale);
							transX -= dx;
						}
					}

					dragView.setPivotX(0.0f);
					dragView.setPivotY(0.0f);

					AnimatorSet aset = new AnimatorSet();

					// backgroundAlpha starts from its current value rather than 255.
					aset.playTogether(
							ObjectAnimator.ofFloat(dragView, View.SCALE_X, new float[] { 1.0f, scale }),
							ObjectAnimator.ofFloat(dragView, View.SCALE_Y, new float[] { 1.0f, scale }),
							ObjectAnimator.ofFloat(dragView, View.TRANSLATION_X, new float[] { 0.0f, transX }),
							ObjectAnimator.ofFloat(dragView, View.TRANSLATION_Y, new float[] { 0.0f, transY }),
							ObjectAnimator.ofInt(rootLayout, "backgroundAlpha", new int[]{ rootLayout.getBackgroundAlpha(), 0 }),

							ObjectAnimator.ofInt(clippingImage, "clipTop", new int[]{ 0, paddingTop + Math.round(padding[0] / scale) }),
							ObjectAnimator.ofInt(clippingImage, "clipBottom", new int[]{ 0, paddingTop + Math.round(padding[1] / scale) }),
							ObjectAnimator.ofInt(clippingImage, "clipHorizontal", new int[]{ 0, paddingLeft }),
							ObjectAnimator.ofFloat(errorLayout, View.ALPHA, new float[] { 1.0f, 0.0f })
					);
					aset.setDuration(300L);
					if(endAction != null)
					{
						aset.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								// endAction is posted instead of being run inside the animator's
								// end callback.
								ViewUtils.post(new Runnable()
								{
									@Override
									public void run()
									{
										endAction.run();
									}
								});
							}
						});
					}
					aset.setInterpolator(AnimationConfig.TRANSITION_INTERPOLATOR);
					aset.start();
					return true;
				}
			});
		}
		else
		{
			if(host != null)
				host.onHide();
			super.finish();
		}
	}

	@Override
	public final void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.image:
				// Taps on the image toggle playback once a drawable exists.
				if(drawable != null)
				{
					if(drawable.isRunning())
						drawable.stop();
					else
						drawable.start();
				}
				break;
			// Retry runs the whole load again, including the cache check.
			case R.id.error_retry:
				startLoading();
				break;
			case R.id.add:
				// On success the button switches to its disabled done state; errors are shown
				// through ApiErrors.
				new AddDocument(document.ownerId, document.id, document.accessKey).setCallback(new ApiCallback<Object>()
				{
					@Override
					public void onError(VKApiExecutionException exception)
					{
						ApiErrors.showError(activity, exception);
					}

					@Override
					public void onSuccess(Object result)
					{
						Toast.makeText(activity, R.string.gif_add_success, Toast.LENGTH_SHORT).show();
						updateAddButton(false);
					}
				}).withContext(activity).exec();
				break;
			case R.id.share:
				// Shares the document as an attachment, passing false for the action option.
				SharingBuilder2.from(activity).setAttachment(AttachmentFactory.create(document, false)).setActionsInfo(new ActionsInfo.Builder().setOptionEnabled(false).build()).show();
				break;
			// Any other view id closes the viewer through finish, with the exit transition when
			// the host allows it.
			default:
				finish();
				break;
		}
	}
}
