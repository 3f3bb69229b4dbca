package ir.tapsell.sdk.bannerads;

// SKELETON: to be written
public enum TapsellBannerType {
    BANNER_320x50
}
