/*
 * Binds a game request or invite row and routes clicks on its buttons. bind fills the optional
 * title, subtitle and icon views that only some layouts contain. It builds a colored list of
 * sender names, caches it on the request, and picks an info line from the request type and text.
 * The first sender's id is kept as the photo view's tag, so a photo click can open that profile.
 * onClick maps each button to launching, opening the game card, hiding or removing the request,
 * and subclasses override openRequestApp to change what play does.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.vk.core.ui.Font;
import com.vk.dto.games.GameRequest;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.GameCardActivity;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.UserProfile;
import com.renrero.next.data.GameLauncher;
import com.renrero.next.ui.drawables.RequestBgDrawable;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.utils.BundleUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class GameRequestHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Optional. When present it is the row background and is rebound to each request.
     */
    public final RequestBgDrawable background;
    @NonNull
    protected final String source;
    /**
     * These three are nullable because the layout in use may lack them; bind checks each one
     * before use.
     */
    @Nullable
    public VKImageView appIcon;
    @Nullable
    public TextView titleText;
    @Nullable
    public TextView subtitleText;
    public TextView infoText;
    public TextView nameText;
    public TextView dateText;
    public VKImageView photo;

    public GameRequestHolder(@NonNull Context context, @NonNull String source, RequestBgDrawable background) {
        this(context, source, background, R.layout.apps_req_item_invite);
    }

    public GameRequestHolder(@NonNull Context context, @NonNull String source, RequestBgDrawable background, int layout) {
        super(layout, context);
        this.background = background;
        this.source = source;
        // Set once here and again in bind, after the drawable has been rebound.
        if (background != null) {
            this.itemView.setBackgroundDrawable(background);
        }
        this.nameText = (TextView) findView(R.id.friend_req_name);
        this.infoText = (TextView) findView(R.id.friend_req_info);
        this.titleText = (TextView) findView(R.id.app_title);
        this.subtitleText = (TextView) findView(R.id.app_subtitle);
        this.dateText = (TextView) findView(R.id.friend_req_date);
        this.photo = (VKImageView) findView(R.id.friend_req_photo);
        this.appIcon = (VKImageView) findView(R.id.app_icon);
        this.photo.setOnClickListener(this);
        // Each button exists only in some layouts, so a missing one is skipped and this holder
        // handles whichever buttons are present.
        View playButton = findView(R.id.play_button);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        View hideButton = findView(R.id.hide_button);
        if (hideButton != null) {
            hideButton.setOnClickListener(this);
        }
        View okButton = findView(R.id.app_ok);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
        View cancelButton = findView(R.id.app_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
    }

    /**
     * Wraps the whole text in one foreground color span. It is used for the gray separators and
     * the suffix.
     */
    private static Spannable coloredText(String text, int color) {
        Spannable span = Spannable.Factory.getInstance().newSpannable(text);
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), 0);
        return span;
    }

   @Override
   public final void bind(Object item) {
        GameRequest request = (GameRequest) item;
        if (this.titleText != null) {
            this.titleText.setText(request.appTitle);
        }
      if (this.subtitleText != null) {
        this.subtitleText.setText(request.appSubtitle);
      }
      boolean hasUsers = request.fromUsers != null;
      // Only the first sender drives the photo, the photo tag and the gendered info text.
      boolean notEmpty = hasUsers && request.fromUsers.size() > 0;
      UserProfile from = null;
      if (notEmpty) {
         from = request.fromUsers.get(0);
      }
      if (from != null) {
         this.photo.load(from.photo);
      } else {
         this.photo.load(null);
      }
        if (this.appIcon != null) {
         this.appIcon.load(request.appIcon);
      }
      int i = 0;
        // The built title is stored on the request, so rebinding the same request skips the loop
        // and reuses it.
        SpannableStringBuilder builder = (SpannableStringBuilder) request.getCachedTitle();
        if (builder == null) {
            ArrayList<UserProfile> users = request.fromUsers;
            int type = request.type;
            int blueColor = this.getResources().getColor(R.color.text_blue);
            int grayColor = this.getResources().getColor(R.color.game_gray);
            builder = new SpannableStringBuilder();
            HashSet<Integer> set = new HashSet<Integer>();
            while (users != null && i < users.size()) {
               UserProfile user = users.get(i);
               // A sender whose uid was already seen is skipped, yet i still advances.
               if (!set.contains(user.uid)) {
                  set.add(user.uid);
                  // Example: senders A, B and C give A, then ", B", then the ntf_two_users_c
                  // string and C. Commas go between names and that string goes before the last
                  // name; a lone sender gets no separator.
                  if (i == users.size() - 1 && i != 0) {
                     builder.append(coloredText(" " + this.getString(R.string.ntf_two_users_c) + " ", grayColor));
                  } else if (i != 0) {
                     builder.append(coloredText(", ", grayColor));
                  }
                  // Names are blue and medium weight, while separators stay gray.
                  Spannable nameSpan = Spannable.Factory.getInstance().newSpannable(user.fullName);
                  nameSpan.setSpan(new ForegroundColorSpan(blueColor), 0, nameSpan.length(), 0);
                  nameSpan.setSpan(new Font.FontSpan(Font.Medium), 0, nameSpan.length(), 0);
                  builder.append(nameSpan);
               }
                i++;
            }
        // Type 1 adds an invite suffix. It is plural only when more than one distinct uid was
        // added, so two entries for the same user still read as singular.
        if (type == 1) {
         builder.append(coloredText(" " + this.getString(set.size() > 1 ? R.string.games_invites : R.string.games_invite), grayColor));
      }
          request.setCachedTitle(builder);
      }
      this.nameText.setText(builder);
        if (this.dateText != null) {
         this.dateText.setText(TimeUtils.formatElapsedShort(request.date, this.itemView.getContext()));
      }
        // Reset first because a recycled view may carry the previous row's state.
        this.infoText.setVisibility(View.VISIBLE);
        this.infoText.setText(null);
        if (request.type == 1) {
            this.infoText.setVisibility(View.GONE);
        } else if (request.text.length() > 0) {
         this.infoText.setText(request.text);
      } else if (request.fromUsers != null && request.fromUsers.size() > 1) {
         this.infoText.setText(this.getString(R.string.games_notify_requests));
      } else if (from != null) {
            this.infoText.setText(this.getFormattedString(from.female ? R.string.games_notify_request_f : R.string.games_notify_request_m, new Object[]{request.appTitle}));
      }
      // The tag is null when there is no sender, so a photo click then does nothing.
      this.photo.setTag(from != null ? Integer.valueOf(from.uid) : null);
        if (this.background != null) {
            this.background.bind((GameRequest) this.getItem());
            this.itemView.setBackgroundDrawable(this.background);
        }
    }

    protected void openRequestApp() {
        GameLauncher.launch(((GameRequest) getItem()).app, null, BundleUtils.getActivity(this.itemView.getContext()), this.source, "request");
    }

    @Override
    public void onClick(View v) {
        GameRequest req = (GameRequest) getItem();
        switch (v.getId()) {
            // Cancel and OK both end in removeRequest after the switch; cancel does nothing else.
            case R.id.app_cancel:
                break;
            case R.id.app_ok:
               if (req == null) {
                  return;
               }
               // Type 2 requests launch the game directly when the app is absent or reports that
               // it can launch. Every other case opens the game card instead.
               if ((req.app == null || req.app.canLaunch()) && req.type == 2) {
                  GameRequestAcceptHolder.launchGame(req, BundleUtils.getActivity(this.itemView.getContext()), this.source);
               } else {
                  GameCardActivity.open(this.itemView.getContext(), this.source, "request", req.app);
               }
               break;
            case R.id.friend_req_photo:
               Integer userId = (Integer) v.getTag();
               if (userId != null) {
                  new ProfileActivities.ProfileBuilder(userId.intValue()).open(this.itemView.getContext());
               }
               // The return skips the removal below, so opening a profile leaves the request in
               // place.
               return;
            case R.id.play_button:
               this.openRequestApp();
               // falls through: a played request is hidden too
            case R.id.hide_button:
               // The return here means a hidden request is not also passed to removeRequest.
               GameLauncher.hideRequest(v.getContext(), req);
               return;
            default:
                return;
        }
        GameLauncher.removeRequest(v.getContext(), req);
    }
}
