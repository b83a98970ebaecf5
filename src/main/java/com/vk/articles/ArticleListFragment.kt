/*
 * Shows a paginated list of articles from the fave API and lets each row be opened or removed. The
 * fragment is its own page loader: PaginationHelper calls loadNext or reload, then hands the
 * resulting Observable to onNewData, which fills the adapter and reports the total back to the
 * helper. onCreateView builds the view, adapter and helper in that order, and onDestroyView drops
 * all three. Each row holder keeps the last article it bound, so its click handlers act on that
 * article and can remove it through the shared adapter.
 */
package com.vk.articles

import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.api.fave.GetArticlesRequest
import com.vk.api.fave.RemoveArticle
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.articles.Article
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.find
import com.vk.imageloader.view.VKImageView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.BaseListAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.renrero.next.R
import com.renrero.next.TimeUtils
import com.renrero.next.data.VKList
import com.renrero.next.ui.recyclerview.SpanSizeLookup
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import me.brasavel.appkit.views.ListDividerDecoration

class ArticleListFragment : BaseFragment(), PaginationHelper.PageLoader<VKList<Article>> {

    /**
     * These three fields exist only between onCreateView and onDestroyView, so every use outside
     * onCreateView goes through a null-safe call.
     */
    private var paginatedView: RecyclerPaginatedView? = null
    private var adapter: ArticleAdapter? = null
    private var paginator: PaginationHelper? = null

    private class ArticleAdapter : BaseListAdapter<Article, RecyclerView.ViewHolder>(), SpanSizeLookup {
        /**
         * Every article takes exactly one span, so a grid layout would give each article its own
         * cell.
         */
        override fun getSpanSize(position: Int) = 1
        /**
         * Each holder gets the adapter so a successful removal can take its own row out of the
         * list.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ArticleViewHolder(parent, this)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ArticleViewHolder).bind(getItem(position))
        }
    }

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<Article>> {
        return GetArticlesRequest(helper.pageSize, offset).observeDefault()
    }

    override fun reload(helper: PaginationHelper, refresh: Boolean): Observable<VKList<Article>> {
        // A reload always starts again from offset 0; the refresh flag only matters later, in
        // onNewData.
        return loadNext(0, helper)
    }

    override fun onNewData(observable: Observable<VKList<Article>>?, refresh: Boolean, helper: PaginationHelper) {
        // The error handler is empty, so a failed page leaves the list as it was and shows no
        // message.
        observable?.subscribe({
            if (refresh) {
                // On refresh the old rows are cleared first, so the reloaded first page replaces
                // them instead of being appended after them.
                adapter?.run { clear(); addAll(it) }
            } else {
                adapter?.addAll(it)
            }
            // The total tells the helper when the last page has come.
            helper.setTotalCount(it.total)
        }, { })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs attachItemDecoration again, as onCreateView does, so the decoration is reapplied
        // for the new configuration.
        paginatedView?.let {
            attachItemDecoration(it, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        paginatedView = RecyclerPaginatedView(activity)
        paginatedView?.apply {
            setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
            // The labelled this is needed because, inside apply, the receiver is the paginated
            // view, not the fragment.
            this@ArticleListFragment.adapter = ArticleAdapter()
            setAdapter(this@ArticleListFragment.adapter)
            recyclerView?.addItemDecoration(ListDividerDecoration.createDefault(activity))
            attachItemDecoration(this, null)
        }

        // The helper is built only after the adapter is set on the view, and the non-null
        // assertion relies on the assignment a few lines above.
        paginator = PaginationHelper.builder(this)
                .bind(paginatedView!!)

        return paginatedView!!
    }

    override fun onDestroyView() {
        paginatedView = null
        adapter = null
        // The paginator is released before it is dropped, together with the view and adapter it was
        // bound to.
        paginator?.release()
        paginator = null
        super.onDestroyView()
    }

    private class ArticleViewHolder(parent: ViewGroup, adapter: ArticleAdapter) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.holder_fave_article, parent, false)) {

        /**
         * Stays null until the first bind; both click handlers return early while it is null.
         */
        private var article: Article? = null
        private val titleView: TextView = itemView.find(R.id.tv_title)
        private val textView: TextView = itemView.find(R.id.tv_text)
        private val authorView: TextView = itemView.find(R.id.tv_author)
        private val date: TextView = itemView.find(R.id.tv_date)
        private val imageView: VKImageView = itemView.find(R.id.iv_article_image)
        private val stateIconView: ImageView = itemView.find(R.id.iv_state_icon)
        private val optionsView: ImageView = itemView.find(R.id.iv_options)

        init {
            itemView.setOnClickListener {
                val item = article ?: return@setOnClickListener
                // Clicking an unavailable article does nothing; bind also disables the row for it.
                if (item.available) {
                    ArticleNavigator.open(itemView.context, item)
                }
            }

            optionsView.setOnClickListener {
                val popupMenu = PopupMenu(it.context, it)
                // Open is offered only for available articles, while removal is always offered.
                if (article?.available == true) {
                    popupMenu.menu.add(Menu.NONE, R.id.open_action_menu, 0, optionsView.resources.getString(R.string.open))
                }

                popupMenu.menu.add(Menu.NONE, R.id.favorites_remove, 0, optionsView.resources.getString(R.string.favorites_remove))
                popupMenu.setOnMenuItemClickListener {
                    if (it.itemId == R.id.favorites_remove) {
                        val item = article ?: return@setOnMenuItemClickListener true
                        // The article is captured before the request, so if the holder is rebound
                        // while it runs, the original article is still the one removed and marked
                        // unavailable.
                        RemoveArticle(item.ownerId, item.id).observeDefault()
                            .withLoadingDialogDefaults(itemView.context)
                            .subscribe(Consumer<Any> {
                                adapter.removeItem(item)
                                item.available = false
                                ToastUtils.show(R.string.favorites_remove_success)
                            }, NetworkErrorConsumer)
                    } else if (it.itemId == R.id.open_action_menu) {
                        val item = article ?: return@setOnMenuItemClickListener true
                        ArticleNavigator.open(parent.context, item)
                    }
                    // Returning true marks every menu click as handled, including when there is no
                    // article.
                    true
                }
                popupMenu.show()
            }
        }

        fun bind(item: Article) {
            article = item
            titleView.text = item.title
            authorView.text = item.owner?.name
            // Available and unavailable articles get different title colours, text, date line and
            // icons below.
            itemView.isEnabled = item.available

            if (item.available) {
                titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.muted_black))
                textView.visibility = View.VISIBLE
                textView.text = item.text
            } else {
                titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.muted_black_opacity60))
                textView.visibility = View.GONE
                textView.text = null
            }

            if (item.available) {
                date.text = TimeUtils.formatTimeAgoDetailed(item.date.toInt(), date.context.resources)

                val imageUrl = item.getPhotoUrl(116)
                // A null or blank URL shows the article icon in place of the image.
                if (imageUrl.isNullOrBlank()) {
                    imageView.visibility = View.INVISIBLE
                    stateIconView.visibility = View.VISIBLE
                    // Clearing stops a recycled holder from still showing the previous article's
                    // image.
                    imageView.clear()
                    stateIconView.setImageResource(R.drawable.ic_article_36)
                } else {
                    imageView.visibility = View.VISIBLE
                    stateIconView.visibility = View.INVISIBLE
                    imageView.load(imageUrl)
                }
            } else {
                // Checks run in order: an article that is both banned and protected shows the
                // banned text, and one that is neither shows the deleted text.
                date.setText(when {
                    item.isBanned -> R.string.article_banned
                    item.isProtected -> R.string.article_protected
                    else -> R.string.article_deleted
                })

                imageView.visibility = View.INVISIBLE
                imageView.clear()
                stateIconView.visibility = View.VISIBLE
                stateIconView.setImageResource(R.drawable.ic_delete_36)
            }
        }
    }

    /**
     * One shared consumer shows the same network-error toast for any failure, whatever its type.
     */
    private object NetworkErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            ToastUtils.show(R.string.common_network_error)
        }
    }
}
