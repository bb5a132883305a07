package com.minovex.business.library.banner.bean;

/**
 * One page of the library banner: a local banner (LocalBannerBean and its kinds) or one from the
 * server (DataBannerBean).
 */
public class BannerBean {
}
