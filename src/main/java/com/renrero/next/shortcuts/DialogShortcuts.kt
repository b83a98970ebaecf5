/*
 * Turns a cached dialog into home-screen shortcut data and pins it. buildShortcutArgs blocks on
 * the engine, so it must run off the UI thread. It reads the dialog and its member info from the
 * cache only, formats the title, renders an avatar bitmap sized to the launcher's icon limit and
 * returns DialogShortcutArgs. pinDialogShortcut then takes those args on the UI thread, wraps a
 * view intent for the dialog into ShortcutInfoCompat and asks the launcher to pin it.
 */
package com.renrero.next.shortcuts

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Build
import android.support.annotation.UiThread
import android.support.annotation.WorkerThread
import android.support.v4.content.pm.ShortcutInfoCompat
import android.support.v4.content.pm.ShortcutManagerCompat
import android.support.v4.graphics.drawable.IconCompat

import com.vk.core.util.AppContextHolder
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetCmdWrapper
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.models.Source
import com.vk.im.ui.formatters.DialogTitleFormatter
import com.vk.im.ui.views.avatars.AvatarBitmapProvider

/**
 * Хелпер для работы с шорткатами для диалогов
 */
object DialogShortcuts {

    /**
     * Добавление ярлыка на диалог на рабочий стол
     *
     * Требует UI thread
     */
    @JvmStatic
    @UiThread
    fun pinDialogShortcut(context: Context, args: DialogShortcutArgs) {
        // The id depends only on dialogId, so dialog 42 always maps to "im-dialog-42", whatever
        // its label or icon.
        val shortcutId = "im-dialog-${args.dialogId}"

        val uri = Uri.parse("vkontakte://vk.com/write${args.dialogId}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val pinShortcutInfo = ShortcutInfoCompat.Builder(context, shortcutId)
                .setShortLabel(args.label)
                .setLongLabel(args.label)
                .setIcon(IconCompat.createWithBitmap(args.icon))
                .setIntent(intent)
                .build()

        // The boolean result, which is false when the launcher cannot pin shortcuts, is ignored.
        // Passing null means no IntentSender callback fires once the user confirms.
        ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, null)
    }

    /**
     * Сделать шорткат
     *
     */
    @WorkerThread
    fun buildShortcutArgs(engine: ImEngine, dialogId: Int): DialogShortcutArgs {
        // Шорткат делается только если диалог уже есть в кеше
        val cached = engine.executeBlocking(this, DialogGetCmdWrapper(DialogGetCmd(dialogId, Source.CACHE)))
        val dialog = cached.dialogs.getCached(dialogId)
        val members = cached.info.toSimpleInfo()


        // Because the read used Source.CACHE, a dialog that was never loaded ends up here and
        // throws. Callers must make sure the dialog is cached first.
        if (dialog == null) {
            // Диалог должен быть в кеше
            throw IllegalStateException("Dialog is null and not exists in cache")
        }

        val label = DialogTitleFormatter().format(dialog, members)

        // Use ActivityManager for API level < 25 and ShortcutManager otherwise

        val iconSize: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            val manager = AppContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.launcherLargeIconSize
        } else {
            val manager = AppContextHolder.context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
            // Taking the larger side lets one square size cover both limits. For example, a
            // 192x176 maximum gives 192.
            Math.max(manager.iconMaxWidth, manager.iconMaxHeight)
        }
        // The avatar is bound to the same dialog and members that produced the label, so the icon
        // and title describe the same conversation.
        val icon = AvatarBitmapProvider.createBitmap(iconSize) { it.bind(dialog, members) }

        return DialogShortcutArgs(dialogId, label, icon)
    }

}
