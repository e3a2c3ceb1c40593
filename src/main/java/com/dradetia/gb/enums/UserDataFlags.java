package com.dradetia.gb.enums;

/**
 * User-data features of a list; each is one bit (1 << ordinal) of the UserDataFlags setting.
 */
public enum UserDataFlags {
    FavoritesEnabled, RatingsEnabled, VotesEnabled, TotalFavoritesEnabled, AvgRatingEnabled, TotalVotesEnabled
}
