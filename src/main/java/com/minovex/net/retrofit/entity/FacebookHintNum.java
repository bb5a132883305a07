package com.minovex.net.retrofit.entity;

/**
 * Body reporting how many hints were collected from a shared link.
 */
public class FacebookHintNum {
    public int num;

    public FacebookHintNum(int num) {
        this.num = num;
    }
}
