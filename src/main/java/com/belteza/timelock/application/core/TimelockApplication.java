/*
 * Empty subclass of ToggleState; all of its behavior is inherited from it.
 */
package com.belteza.timelock.application.core;

import com.belteza.timelock.base.ToggleState;

public class TimelockApplication extends ToggleState{
}
