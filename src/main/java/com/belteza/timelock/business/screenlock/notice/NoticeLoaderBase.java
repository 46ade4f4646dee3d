package com.belteza.timelock.business.screenlock.notice;

import com.belteza.timelock.base.BaseRequest;

public class NoticeLoaderBase extends BaseRequest {

    /**
     * Adds no members to BaseRequest beyond this no-argument constructor.
     */
    public NoticeLoaderBase() {
        super();
    }

}
