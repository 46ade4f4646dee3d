/*
 * A topic with its name and its wish count held as a string, defaulting to empty and "0".
 */
package com.belteza.timelock.business.wish.model;

import com.belteza.timelock.base.ToggleState;

public class TopicInfo extends ToggleState
{         
    public String name = "";    
    public String wishCount = "0";
}
