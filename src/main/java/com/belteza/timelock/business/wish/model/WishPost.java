package com.belteza.timelock.business.wish.model;

/**
 * A support given to one of the user's wishes, as WishService parses it: a WishDetail.
 */
public class WishPost extends WishDetail {
}
