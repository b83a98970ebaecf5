/*
 * Starts accepting or cancelling a money transfer from an activity. acceptTransfer calls the
 * accept API only when the transfer has no acceptUrl, and otherwise opens that URL through
 * MoneyTransferLinkHelper. cancelTransfer calls the cancel API and, once it succeeds, broadcasts
 * the cancellation, notifies the callback and posts a payment-notification event. Both API calls
 * show progress on the activity, and their subscriptions are passed to bindDisposable when the
 * activity is a VKActivity.
 */
package com.renrero.next.fragments.money;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.money.MoneyAcceptTransfer;
import com.vk.api.money.MoneyCancelTransfer;
import com.vk.core.extensions.RxExtensionsKt;
import com.vk.dto.money.MoneyTransfer;
import com.vk.notifications.NotificationsPresenter;
import com.vk.reactive.EventBus;
import com.renrero.next.VKActivity;
import com.renrero.next.api.ApiCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class TransferActions {
    public static void acceptTransfer(final MoneyTransfer transfer, final Activity activity, final ApiCallback<MoneyTransfer> confirmCallback) {
        // A null or empty acceptUrl means the transfer is confirmed through the API; a non-empty
        // one skips the API and goes straight to the link.
        if (transfer.acceptUrl == null || transfer.acceptUrl.isEmpty()) {
            Disposable bind = RxExtensionsKt.wrapProgress(new MoneyAcceptTransfer(transfer.id, transfer.fromId, transfer.toId)
                    .toObservable(), activity)
                    .subscribe(new Consumer<MoneyTransfer>() {
                        @Override
                        public final void accept(MoneyTransfer moneyTransfer) throws Exception {
                            // The callback is optional; null just skips notifying it.
                            if (confirmCallback != null) {
                                confirmCallback.success(moneyTransfer);
                            }
                            // Uses the fields of the original transfer argument, not the returned
                            // moneyTransfer, with the same id and mode 2 as the direct branch.
                            MoneyTransferLinkHelper.open(activity, transfer.acceptUrl, transfer.id, 2);
                        }
                    });
            // Activities other than VKActivity do not keep the disposable, so the call is not tied
            // to their lifetime.
            if (activity instanceof VKActivity) {
                ((VKActivity) activity).bindDisposable(bind);
                return;
            }
            return;
        }
        MoneyTransferLinkHelper.open(activity, transfer.acceptUrl, transfer.id, 2);
    }

    public static void cancelTransfer(final MoneyTransfer transfer, final Activity activity, final ApiCallback<Integer> apiCallback) {
        Disposable bind = RxExtensionsKt.wrapProgress(new MoneyCancelTransfer(transfer.id)
                .toObservable(), activity)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public final void accept(Integer num) throws Exception {
                        // The extra carries the id of the cancelled transfer so receivers can tell
                        // which one it was.
                        Intent intent = new Intent("com.vkontakte.android.ACTION_MONEY_TRANSFER_CANCELLED");
                        intent.putExtra("transfer_id", transfer.id);
                        // Only receivers that hold the com.renrero.next.permission.ACCESS_DATA
                        // permission get this broadcast.
                        activity.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
                        if (apiCallback != null) {
                            apiCallback.success(num);
                        }
                        // Posted after the broadcast and the callback, so bus listeners hear of
                        // the cancellation last.
                        EventBus.getBus().post(new NotificationsPresenter
                                .PaymentNotificationEvent(
                                transfer.id,
                                1));
                    }
                });
        // Only a VKActivity keeps the disposable; with any other activity the call is not bound to
        // its lifetime.
        if (activity instanceof VKActivity) {
            ((VKActivity) activity).bindDisposable(bind);
        }
    }
}
