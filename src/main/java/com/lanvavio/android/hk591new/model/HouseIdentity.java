package com.lanvavio.android.hk591new.model;

/**
 * A listing known only by its id (a pushed notice's listing): the House that the detail screen
 * reads from the "house" extra, with just its id set.
 */
public class HouseIdentity extends House {
}
