/*
 * Empty base class extended by each endpoint holder class.
 */
package com.belteza.timelock.api;

public class BaseApi {
}
