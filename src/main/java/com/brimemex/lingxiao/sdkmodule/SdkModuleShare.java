/*
 * Share reads title, text, image path, platform and url strings from a parameter map, and init
 * only delegates to the base class.
 */
package com.brimemex.lingxiao.sdkmodule;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.util.Map;

public class SdkModuleShare extends SdkModuleBase {



    @Override
    public void init(String moduleName, MainActivity context) {
        super.init(moduleName,context);
    }

    /**
     * Package-private, so only classes in this package can call it directly.
     */
    void Share(Map<String, Object> paramMap){

        String title = (String) paramMap.get("title");
        String text = (String) paramMap.get("text");
        String imgPath = (String) paramMap.get("imagePath");
        String appkey = (String) paramMap.get("platform");
        String url = (String) paramMap.get("url");

    }

}
