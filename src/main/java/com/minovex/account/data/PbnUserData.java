package com.minovex.account.data;

import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's data as the server holds it, already turned into local records by
 * FetchUserDataTask and ready for MergeUserDataTask: works, the pictures they need, claimed bonus
 * pictures with their claim times (seconds, like local claims), claimed bonus links and the paid
 * hint count.
 */
public class PbnUserData {

    public final List<MyWorkEntity> works = new ArrayList<>();

    /**
     * Picture details of works and bonus claims that are not stored locally yet.
     */
    public final List<ImgEntity> images = new ArrayList<>();

    public final List<BonusImageEntity> bonusClaims = new ArrayList<>();

    public final List<String> bonusLinkIds = new ArrayList<>();

    public int paidHints;
}
