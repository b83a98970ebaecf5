/*
 * Row view for one mask in a RecyclerView list. The constructor inflates the row, finds its
 * overlay views and installs a click handler that selects the bound mask only when the repository
 * reports it available. bind stores the mask and loads its very small image. It then sets
 * background, alpha, enabled state and overlays from the selected flag and the mask's
 * availability, intrigue, restriction and accessibility. The click handler reads the mask field,
 * so it acts on whatever bind last stored.
 */
package com.vk.masks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.masks.Mask;
import com.vk.extensions.ViewExtKt;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.view.VKImageView;
import com.vk.stories.masks.MaskClickListener;
import com.renrero.next.R;

public final class MaskViewHolder extends RecyclerView.ViewHolder {
    /**
     * One instance is shared by every holder. isAvailable is called statically, while isAccessible
     * goes through this instance.
     */
    private static final MasksRepository masksRepository = MasksRepository.getInstance();
    private final VKImageView imageView = ((VKImageView) this.itemView.findViewById(R.id.iv_image));
    private final View intrigueView = this.itemView.findViewById(R.id.view_intrigue);
    private Mask mask;
    private final View newBadge = this.itemView.findViewById(R.id.view_new);
    private final View selectedBackground = this.itemView.findViewById(R.id.view_selected_bg);
    private final View unsupportedView = this.itemView.findViewById(R.id.view_unsupported);

    public MaskViewHolder(Context context, ViewGroup viewGroup, final MaskClickListener maskClickListener) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_mask, viewGroup, false));
        // The listener reads the mask field at click time instead of capturing a mask, so a
        // recycled holder selects the mask from its latest bind.
        ViewExtKt.setClickListenerSafe(this.itemView, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (MasksRepository.isAvailable(MaskViewHolder.this.mask)) {
                    maskClickListener.getMaskSelector().select(MaskViewHolder.this.mask.getSectionId(), MaskViewHolder.this.mask);
                }
            }
        });
        // With overlapping rendering off, the alpha changes in bind can draw without an offscreen
        // layer.
        this.imageView.setHasOverlappingRendering(false);
    }

    /**
     * z marks the selected mask. A selected row hides every overlay and skips the availability
     * checks, and it is shown at full alpha and enabled.
     */
    public final void bind(Mask mask, boolean z) {
        this.mask = mask;
        this.imageView.load(mask.getImage().getUrl(ImageSize.VERY_SMALL.getSize()), ImageSize.VERY_SMALL);
        if (z) {
            this.selectedBackground.setBackgroundResource(R.drawable.bg_stories_replied_card_active);
            this.imageView.setAlpha(1.0f);
            this.itemView.setEnabled(true);
            this.unsupportedView.setVisibility(View.INVISIBLE);
            this.intrigueView.setVisibility(View.INVISIBLE);
            this.newBadge.setVisibility(View.INVISIBLE);
            return;
        }
        this.selectedBackground.setBackgroundResource(R.drawable.bg_stories_replied_card);
        // The new badge is decided only for unselected rows, because the selected branch above
        // always hides it.
        this.newBadge.setVisibility(mask.isNew() ? View.VISIBLE : View.INVISIBLE);
        // z is reused to hold availability, and the branches are tried in order. Available, not
        // intrigue and accessible shows the row plainly. Available and intrigue dims it to 0.3
        // with the intrigue overlay, and available, restricted and not accessible looks the same.
        // Anything else is dimmed, disabled and marked unsupported: an unavailable mask, or an
        // available one that is neither intrigue, restricted nor accessible.
        z = MasksRepository.isAvailable(mask);
        if (z && !mask.isIntrigue() && masksRepository.isAccessible(mask)) {
            this.imageView.setAlpha(1.0f);
            this.itemView.setEnabled(true);
            this.unsupportedView.setVisibility(View.INVISIBLE);
            this.intrigueView.setVisibility(View.INVISIBLE);
        } else if (z && mask.isIntrigue()) {
            this.imageView.setAlpha(0.3f);
            this.itemView.setEnabled(true);
            this.unsupportedView.setVisibility(View.INVISIBLE);
            this.intrigueView.setVisibility(View.VISIBLE);
        } else if (z && mask.isRestricted() && !masksRepository.isAccessible(mask)) {
            this.imageView.setAlpha(0.3f);
            this.itemView.setEnabled(true);
            this.unsupportedView.setVisibility(View.INVISIBLE);
            this.intrigueView.setVisibility(View.VISIBLE);
        } else {
            this.imageView.setAlpha(0.3f);
            this.itemView.setEnabled(false);
            this.unsupportedView.setVisibility(View.VISIBLE);
            this.intrigueView.setVisibility(View.INVISIBLE);
        }
    }
}
