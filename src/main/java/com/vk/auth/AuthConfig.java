package com.vk.auth;

import android.content.SharedPreferences;

import com.vk.auth.configs.AudioAdConfig;
import com.vk.dto.account.experiment.Experiment;
import com.vk.dto.common.VerifyInfo;
import com.renrero.next.UserProfile;

import java.util.EnumMap;
import java.util.Map;

/**
 * The signed-in account as the server gave it at sign-in: user id, access token and secret.
 * An account with no user id or token is signed out.
 */
public class AuthConfig {
    private final int userId;
    private final String accessToken;
    private final String secret;
    private final int suggestionsFlags;
    private final Map<Experiment.Type, Experiment> experiments = new EnumMap<>(Experiment.Type.class);
    private int musicIntroVersion;
    private boolean voipMsgSent;
    private String name;
    private String photo;

    public AuthConfig(int userId, String accessToken, String secret, int suggestionsFlags) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.secret = secret;
        this.suggestionsFlags = suggestionsFlags;
    }

    public static AuthConfig read(SharedPreferences prefs) {
        AuthConfig config = new AuthConfig(prefs.getInt("uid", 0), prefs.getString("sid", null),
                prefs.getString("secret", null), prefs.getInt("suggestions", 0));
        config.musicIntroVersion = prefs.getInt("music_intro", 0);
        return config.setProfile(prefs.getString("name", null), prefs.getString("photo", null));
    }

    public void write(SharedPreferences.Editor editor) {
        editor.putInt("uid", userId).putString("sid", accessToken).putString("secret", secret)
                .putInt("suggestions", suggestionsFlags).putInt("music_intro", musicIntroVersion)
                .putString("name", name).putString("photo", photo);
    }

    public boolean isAuthorized() {
        return userId != 0 && accessToken != null;
    }

    public boolean isSignedIn() {
        return isAuthorized();
    }

    /**
     * Whether this account is the one signed in now.
     */
    public boolean isCurrentUser() {
        return com.renrero.next.auth.AuthManager.isCurrentUser(userId);
    }

    public int getUid() {
        return userId;
    }

    public int userId() {
        return userId;
    }

    public int getId() {
        return userId;
    }

    public int getUserId() {
        return userId;
    }

    /** Keeps the user's name and photo, as sign-in gives them. */
    public AuthConfig setProfile(String name, String photo) {
        this.name = name;
        this.photo = photo;
        return this;
    }

    /** The signed-in user's name and photo, kept from sign-in (none for an account signed in without them). */
    public String getName() {
        return name;
    }

    /** The name to greet the user with: the account's name where it keeps one, else none. */
    public String displayName() {
        return getName() != null ? getName() : "";
    }

    public String getPhoto() {
        return photo;
    }

    public String getScreenName() {
        return null;
    }

    public VerifyInfo getVerifyInfo() {
        return new VerifyInfo(false);
    }

    /** The signed-in user as a profile: the id, with the name and photo kept from sign-in. */
    public UserProfile getProfile() {
        UserProfile profile = new UserProfile();
        profile.uid = userId;
        profile.fullName = name;
        profile.photo = photo;
        return profile;
    }

    /** The longest story the server allows, in ms; it sets none here (0), so callers use their default. */
    public int getStoryMaxDuration() {
        return 0;
    }

    /** Stories are open to every account (the server sets no such limit). */
    public boolean hasStoriesAccess() {
        return true;
    }

    public boolean hasStoriesCreateAccess() {
        return true;
    }

    /** Calls are open to every account (the server sets no such limit); the calls engine says whether one connects. */
    public boolean canMakeCalls() {
        return true;
    }

    /** The signed-in user as a profile (getProfile). */
    public UserProfile getUser() {
        return getProfile();
    }

    /** Notes that a call's message reached the server from this account. */
    public void setVoipMsgSent(boolean sent) {
        voipMsgSent = sent;
    }

    /** Gifts may be sent from every account (the server sets no such limit); they are paid in votes. */
    public boolean isGiftsAllowed() {
        return true;
    }

    /** Page statistics are open to every account (the server sets no such limit). */
    public boolean hasStatsAccess() {
        return true;
    }

    /** The server marks no account for debug logging, so the log goes to a file only when the user turns it on. */
    public boolean isDebugLoggingEnabled() {
        return false;
    }

    /** The camera's masks are open to every account (the server sets no such limit). */
    public boolean isMasksEnabled() {
        return true;
    }

    /** The camera's loop mode is open to every account (the server sets no such limit). */
    public boolean canCreateLoops() {
        return true;
    }

    /** Broadcasting needs a streaming engine, which is not built here, so no account can stream. */
    public boolean canStreamLive() {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Bit 1 asks for the suggestions of friends, bit 2 of communities, after sign-in.
     */
    public int getSuggestionsFlags() {
        return suggestionsFlags;
    }

    /**
     * Where audio ads play for this account. Sign-in gives no ad settings (the ad service is not
     * rebuilt), so there is none, and no ad plays.
     */
    public AudioAdConfig getAudioAdConfig() {
        return null;
    }

    /**
     * The account's flags as sign-in left them: bits 1 and 2 are the suggestions still asked for.
     */
    public int getFlags() {
        return suggestionsFlags;
    }

    /**
     * Whether screens set their content through their navigation delegate, as the main screen does.
     */
    public boolean useContentDelegate() {
        return true;
    }

    /**
     * The experiments the account takes part in, by type.
     */
    public Map<Experiment.Type, Experiment> getExperiments() {
        return experiments;
    }

    /** The discover grid's design: 2 for the accounts in its second design's experiment, else the first (0). */
    public int getDiscoverUiVersion() {
        return experiments.containsKey(Experiment.Type.DISCOVER_DESIGN_2) ? 2 : 0;
    }

    /** How long (ms) the discover grid that was loaded is kept before it loads again. */
    public long getDiscoverCacheTtl() {
        return 60 * 60 * 1000L;
    }

    /** The music intro the account has seen: 2 once its offer was answered. */
    public int getMusicIntroVersion() {
        return musicIntroVersion;
    }

    public void setMusicIntroVersion(int musicIntroVersion) {
        this.musicIntroVersion = musicIntroVersion;
    }

    /**
     * The music subscription is a purchase, and no billing service is here: it is never bought.
     */
    public boolean hasMusicSubscription() {
        return false;
    }

    /**
     * Whether the account's music may be kept only in the companion app; the server gives no such limit here.
     */
    /** Tracks can be saved on the device by every user here (the saved tracks' playlist). */
    public boolean canSaveTracks() {
        return true;
    }

    public boolean isMusicRestricted() {
        return false;
    }

    /**
     * Whether the account may be offered music, as when headphones are plugged in; any signed-in account may.
     */
    public boolean canShowMusicSuggestions() {
        return isAuthorized();
    }

    /**
     * Whether reports are made on the web app's page; the server gives no such setting here, so the app's own
     * dialog is used.
     */
    public boolean isWebReportsEnabled() {
        return false;
    }

    /**
     * Whether a community's settings are edited on the web app's page; the server gives no such setting here, so the
     * app's own editor is used.
     */
    public boolean useWebGroupAdmin() {
        return false;
    }

    /**
     * Whether the own profile is edited on the web app's page; the server gives no such setting here, so the app's
     * own editor is used.
     */
    public boolean useWebProfileEditor() {
        return false;
    }

    /**
     * Whether the account is sent notifications; the server gives no such setting here, so every signed-in
     * account is.
     */
    public boolean isNotificationsEnabled() {
        return isAuthorized();
    }

    /**
     * The account's editor, to write it again after its data changed (a purchase); nothing is changed unless set.
     */
    public com.renrero.next.auth.AuthManager.Editor update(boolean force) {
        return com.renrero.next.auth.AuthManager.edit();
    }

    public boolean isAnalyticsAllowed() {
        return true;
    }

    @Override
    public String toString() {
        return "AuthConfig{userId=" + userId + ", authorized=" + isAuthorized() + "}";
    }
}
