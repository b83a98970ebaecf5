/*
 * Helpers that turn an Android Context into a hosting Activity, a system service, a resource or
 * theme value, a toast or a permission check. Only the theme lookups keep state: one lazily
 * created TypedValue that each call overwrites and reads at once. Missing contexts, attributes or
 * thrown errors mostly become null, 0 or false.
 */
package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.support.annotation.AttrRes
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.Spannable
import android.text.style.ImageSpan
import android.util.TypedValue
import android.widget.Toast
import com.renrero.next.R
import com.renrero.next.autotheme.ThemedResources
import com.renrero.next.mods.RoundMsgs
import io.reactivex.functions.Consumer

object ContextUtils {

    /**
     * Shared by the three resolveAttribute lookups below; its content holds only until the next
     * lookup.
     */
    private val typedValue by lazyValue { TypedValue() }

    /** The activity a context stands for, unwrapping context wrappers; null when there is none. */
    @JvmStatic
    fun toActivity(context: Context?): Activity? {
        // An Activity is itself a ContextWrapper, so it is checked before stepping to baseContext;
        // a null or non-wrapper context skips the loop.
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    @JvmStatic
    fun getConnectivityManager(context: Context?): ConnectivityManager? {
        return context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }

    /**
     * Resolves the string and delegates to the text overload; null when context is null.
     */
    @JvmStatic
    fun showToast(context: Context?, title: Int, length: Int = Toast.LENGTH_SHORT): Unit? =
        context?.let { showToast(context, context.getString(title), length) }

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?, length: Int = Toast.LENGTH_SHORT) {
        // Null or empty text shows nothing. The toast is posted to the main-thread handler with no
        // delay, so any thread may call this, and even main-thread callers see it a loop turn
        // later.
        if (text.isNullOrEmpty() || context == null) return
        UiThread2.postDelayed2(Runnable {
            Toast.makeText(context, text, length).show()
        })
    }

    // Errors thrown while starting the activity go to onError instead of propagating.
    @JvmStatic
    fun startActivitySafe(context: Context, intent: Intent, onError: Consumer<Throwable>?) {
        try {
            context.startActivity(intent)
        } catch (e: Throwable) {
            // With a null onError the throwable is dropped silently.
            onError?.accept(e)
        }
    }

    @JvmStatic
    fun hasPermission(context: Context?, permission: String): Boolean {
        try {
            // A null context makes this null == GRANTED, which is false; a RuntimeException from
            // the check also ends in false.
            return context?.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } catch (ex: RuntimeException) {
        }
        return false
    }

    @JvmStatic
    fun getDimensionPixelSize(context: Context, @DimenRes dimensionRes: Int): Int {
        return context.resources.getDimensionPixelSize(dimensionRes)
    }

    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var ctx = context
        // Stops at the first Activity or the first non-wrapper context; the check after the loop
        // tells the two apart.
        while (ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        if (ctx is Activity) {
            return ctx
        }
        return null
    }

    @JvmStatic
    fun getActivity(context: Context): Activity? {
        if (context is Activity) {
            return context
        }
        var ctx = context
        while (ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        if (ctx is Activity) {
            return ctx
        }
        return null
    }

    @JvmStatic
    fun getActivityOrThrow(context: Context): Activity {
        // Throws NullPointerException when the wrapper chain holds no Activity.
        return findActivity(context)!!
    }

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)
    }

    @ColorInt
    @JvmStatic
    fun getColor(context: Context, @ColorRes resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    @JvmStatic
    fun getQuantityString(context: Context, stringId: Int, quantity: Int): String {
        // quantity both picks the plural form and fills the first format argument, so 5 renders
        // its %d as 5.
        return context.resources.getQuantityString(stringId, quantity, quantity)
    }

    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes resId: Int, @ColorRes tintResId: Int): Drawable {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        // The !! above throws if the resource has no drawable; mutate gives this drawable its own
        // state so the tint does not reach other drawables loaded from the same resource.
        val wrapDrawable = DrawableCompat.wrap(drawable).mutate()
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, tintResId))

        return wrapDrawable
    }

    /** The drawable of the resource, or null for no resource (id 0). */
    @JvmStatic
    fun getDrawableCompat(context: Context, @DrawableRes resId: Int): Drawable? =
        if (resId == 0) null else ContextCompat.getDrawable(context, resId)

    @JvmStatic
    fun getImageSpan(context: Context, @DrawableRes resId: Int): Spannable {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        // ImageSpan measures itself from the drawable bounds, so they are set to the intrinsic
        // size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        // One placeholder character; the span over 0 to 1 draws the drawable in its place.
        val spannable = Spannable.Factory.getInstance().newSpannable("F")

        spannable.setSpan(
            ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
            0, 1,
            ImageSpan.ALIGN_BOTTOM
        )

        return spannable
    }

    @JvmStatic
    fun getThemeDimensionPixelSize(context: Context, @AttrRes attrResId: Int): Int {
        // resolveRefs true follows references to the final value, which is read as a complex
        // dimension and scaled by the display metrics; an unresolved attribute gives 0.
        return if (context.theme.resolveAttribute(attrResId, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, context.resources.displayMetrics)
        } else 0
    }

    @JvmStatic
    fun getThemeAttrData(context: Context, @AttrRes attrResId: Int): Int {
        return if (context.theme.resolveAttribute(attrResId, typedValue, true)) {
            typedValue.data
        } else 0
    }

    @JvmStatic
    fun getThemeAttrResourceId(context: Context, @AttrRes attrResId: Int): Int {
        // The attribute resolved is the one RoundMsgs.get returns for attrResId, not attrResId
        // itself; the result is its resource id, or 0.
        val styledAttrs = RoundMsgs.get(attrResId)

        return if (context.theme.resolveAttribute(styledAttrs, typedValue, true)) {
            typedValue.resourceId
        } else 0
    }

    @JvmStatic
    fun getThemedColor(context: Context, @AttrRes attrResId: Int): Int {
        // A nonzero ThemedResources value wins; 0 means no override and falls back to the theme's
        // attribute data.
        val res = ThemedResources.getThemedColor0(attrResId)
        return if (res != 0)
            res
        else
            getThemeAttrData(context, attrResId)
    }

    @JvmStatic
    fun hasThemeAttr(context: Context, @AttrRes attrResId: Int): Boolean {
        // Judged by the resolved data, so an attribute whose value is 0 also reports false.
        return getThemeAttrData(context, attrResId) != 0
    }

    // Always shows the generic error message; the other arguments are ignored.
    @JvmStatic
    fun showErrorToast(context: Context?, messageRes: Int, length: Int) =
        showToast(context, R.string.error)

    @JvmStatic
    fun showToast(context: Context?, title: Int) = showToast(context, title, Toast.LENGTH_SHORT)
}

/** The activity this context stands for, or null. */
fun Context.getActivity(): Activity? = ContextUtils.getActivity(this)
