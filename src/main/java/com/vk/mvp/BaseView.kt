package com.vk.mvp

/**
 * A view that holds its presenter; its host reaches the presenter through it.
 */
interface BaseView<P : BasePresenter> {

    var presenter: P?
}
