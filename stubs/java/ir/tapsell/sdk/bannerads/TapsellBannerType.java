package ir.tapsell.sdk.bannerads;

/** A stand-in for the Tapsell SDK's banner sizes; only the one the theme uses. */
public enum TapsellBannerType {
    BANNER_320x50
}
