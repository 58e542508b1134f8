/*
 * Callback interface that is handed the guide page type when the guide page changes.
 */
package com.beltevel.myradio.pelvolio.home;

import com.beltevel.myradio.pelvolio.util.UserGuideSetting;

public interface GuidePageListener {

    void onGuidePageChanged(UserGuideSetting.GuidePageType type);
}
