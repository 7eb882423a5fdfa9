package com.meltato.guide.menu;

/**
 * The guide's pages. Links in GuideMenu name their target page by name().
 */
public enum GuidePageKey {
    MAIN,
    TRAINER_HUB,
    GYM_LEAGUE,
    ZA_ROYALE,
    ZA_BAN_LIST,
    SHOP_REQUESTS,
    FREE_ROAM
}
