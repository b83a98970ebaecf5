/*
 * Shows a Document2 as a list row with its title, a short upper-case type tag and an info line
 * that joins a readable size and a formatted date. bind is final: it casts the bound object, fills
 * the title and tag itself, then hands the info line to bindInfo, which subclasses may override.
 * formatSize picks a unit from size thresholds and rounds, and formatNumber prints whole results
 * without a fraction. View clicks are routed to the no-argument onClick, which is empty here, and
 * long clicks are never handled.
 */
package com.renrero.next.ui.holder.documents;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.api.Document2;
import com.renrero.next.ui.holder.BaseViewHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * Документ
 */

public class DocumentHolder<T extends Document2>
        extends BaseViewHolder
        implements View.OnClickListener, UsableRecyclerView.Clickable, UsableRecyclerView.LongClickable {

    protected final TextView titleView;
    protected final TextView typeView;
    protected final TextView infoView;
    protected final VKImageView thumbView;

    public DocumentHolder(@NonNull final Context context) {
        super(R.layout.documents_item, context);

        // All four views are looked up once, in the documents_item layout, and reused on every
        // bind of this holder.
        this.titleView = (TextView) findView(R.id.docs_item_title);
        this.typeView = (TextView) findView(R.id.docs_item_type);
        this.infoView = (TextView) findView(R.id.docs_item_info);
        this.thumbView = (VKImageView) findView(R.id.docs_item_thumb);
    }

    /**
     * Math.round returns an int that is compared as a float, so 2.0F gives "2" and 2.5F gives
     * "2.5".
     */
    private static String formatNumber(float f) {
        final StringBuilder builder = new StringBuilder();
        // whole values are printed without a fractional part
        if (f == Math.round(f)) {
            builder.append((int) f);
        } else {
            builder.append(f);
        }
        return builder.toString();
    }

    /**
     * Each threshold uses a strict greater-than, so exactly 1024 bytes falls through to the byte
     * branch and prints as 1024 with the byte unit.
     */
    public static String formatSize(long size, Resources resources) {
        float fsize;
        if (size > 1024 * 1024 * 1024) {
            // Scaling by 100 before rounding keeps two decimals, e.g. 1.5 GiB gives 150, then 1.5,
            // printed "1.5".
            fsize = Math.round(size / (1024.0F * 1024.0F * 1024.0F) * 100) / 100.0F;
            return formatNumber(fsize) + " " + resources.getString(R.string.fsize_gb);
        }
        if (size > 1024 * 1024) {
            // Scaling by 10 keeps one decimal, e.g. 1,572,864 bytes is 1.5 MiB, giving 15 and then
            // "1.5".
            fsize = Math.round(size / (1024.0F * 1024.0F) * 10) / 10.0F;
            return formatNumber(fsize) + " " + resources.getString(R.string.fsize_mb);
        }
        if (size > 1024) {
            // Kilobytes are rounded to a whole number, e.g. 1536 bytes is 1.5 and rounds to 2.
            return Math.round(size / 1024.0F) + " " + resources.getString(R.string.fsize_kb);
        }
        return Long.toString(size) + " " + resources.getString(R.string.fsize_b);
    }

    protected void bindInfo(TextView info, T doc) {
        info.setText(formatSize(doc.getSize(), getResources()) + " · " + TimeUtils.formatDate(doc.getDate()));
    }

    @Override
    public final void bind(Object obj) {
        // The cast is unchecked for the exact subtype T, so the adapter must bind only the
        // document type this holder was made for.
        T doc = (T) obj;

        titleView.setText(doc.getTitle());
        // The extension is cut to at most four characters after upper-casing, e.g. "pdf" gives
        // "PDF" and "jpeg2" gives "JPEG".
        typeView.setText(doc.getExtension().toUpperCase().substring(0, Math.min(doc.getExtension().length(), 4)));
        bindInfo(infoView, doc);
    }

    @Override
    public final boolean onLongClick() {
        // Final, so no subclass can claim long presses.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks go to onClick, which does nothing here unless a subclass overrides it.
        onClick();
    }

    @Override
    public void onClick() {

    }
}
