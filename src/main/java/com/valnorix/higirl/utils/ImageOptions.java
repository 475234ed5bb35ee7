/*
 * Named integer constants that pick one of three display modes when passed as the int argument of
 * ImageWrapperUtils.displayImage. The many names exist for different call sites but hold only
 * three distinct values, so a caller can't be told apart from another by its value. Changing NONE,
 * NORMAL or ROUNDED changes every alias that is defined from it.
 */
package com.valnorix.higirl.utils;

/**
 * The display modes of {@link com.squareup.picasso.ImageWrapperUtils#displayImage(String,
 * android.widget.ImageView, int)} under the names the screens use:
 * {@link #NONE} keeps the colour placeholder (pictures, goods, thumbnails, local and remote
 * images), {@link #NORMAL} shows the default user icon while loading (group room headers), and
 * {@link #ROUNDED} shows the default user icon and rounds the image (avatars of users and shops).
 */
public class ImageOptions {

    /** 0: no default image, the colour placeholder. */
    public static final int NONE = 0;
    /** 1: the plain default image. */
    public static final int NORMAL = 1;
    /** 2: the default image, rounded. */
    public static final int ROUNDED = 2;

    // Pictures
    public static final int defaultOptions = NONE;
    /**
     * Every name in this group is NONE (0). An image shown through any of them gets the colour
     * placeholder and no default picture.
     */
    public static final int DEFAULT_OPTIONS = NONE;
    public static final int displayOptions = NONE;
    public static final int thumbOptions = NONE;
    public static final int thumbnailOptions = NONE;
    public static final int originalOptions = NONE;
    public static final int localOptions = NONE;
    public static final int LOCAL_OPTIONS = NONE;
    public static final int localImage = NONE;
    public static final int remoteOptions = NONE;
    public static final int REMOTE_OPTIONS = NONE;
    public static final int remoteImage = NONE;
    public static final int picture = NONE;
    public static final int PICTURE = NONE;
    public static final int pictureOptions = NONE;
    public static final int chatImage = NONE;
    public static final int goodsImage = NONE;
    public static final int goodsOptions = NONE;
    public static final int GOODS_IMAGE_OPTIONS = NONE;
    public static final int EVENT_IMAGE_OPTIONS = NONE;
    public static final int headerOptions = NONE;

    // Group rooms
    public static final int ROOM = NORMAL;

    // Avatars
    public static final int avatar = ROUNDED;
    /**
     * Every avatar name in this group is ROUNDED (2), so a new avatar call site can use any of
     * them and get the rounded default user icon.
     */
    public static final int AVATAR = ROUNDED;
    public static final int avatarOptions = ROUNDED;
    public static final int AVATAR_OPTIONS = ROUNDED;
    public static final int userAvatarOptions = ROUNDED;
    public static final int USER = ROUNDED;
    public static final int chatAvatar = ROUNDED;
    public static final int chatAvatarOptions = ROUNDED;
    public static final int messageAvatarOptions = ROUNDED;
    public static final int couponAvatar = ROUNDED;
}
