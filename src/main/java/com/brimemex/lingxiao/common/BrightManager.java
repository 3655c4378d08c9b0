/*
 * Controls the screen brightness of this activity's window for the host app, lowering it on
 * request and restoring the system value. BrightnessSetValue clamps the value, marks the window as
 * dimmed and, unless forced, caps it at the system brightness. BrightnessRecover clears the mark
 * and hands brightness back to the system. While the window is dimmed, regaining focus runs
 * resume, which pulls the window down again if the system brightness has dropped below it. All
 * window changes are posted to the UI thread.
 */
package com.brimemex.lingxiao.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.math.BigDecimal;
import java.util.Map;

public class BrightManager extends SdkModuleBase {
    private static BrightManager instance = null;

    public static BrightManager GetInstance() {
        if (instance == null) {
            instance = new BrightManager();
        }
        return instance;
    }

    @Override
    public void init(String moduleName, MainActivity uiActivity) {
        super.init(moduleName, uiActivity);
        Init(uiActivity);
    }

    private Activity m_Activity;

    private boolean m_bIsDark = false;

    void Init(Activity activity) {
        m_Activity = activity;
        m_bIsDark = false;
    }

    public void BrightnessSetValue(Map<String,Object> valuePair) {
            // brightValue must arrive as a BigDecimal and isForce as a Boolean; a missing isForce
            // fails when it is unboxed.
            BrightnessSetValue(((BigDecimal)valuePair.get("brightValue")).floatValue() ,(Boolean)valuePair.get("isForce"));
    }
    public void BrightnessSetValue(final float fValue, final boolean bForce) {
        m_Activity.runOnUiThread(()->{
            float fValue_new = fValue;
            m_bIsDark = true;
            // The value is clamped into the window range 0 to 1: 1.4 becomes 1 and -0.2 becomes 0.
            if (fValue_new < 0) {
                fValue_new = 0;
            } else if (fValue_new > 1) {
                fValue_new = 1;
            }
            setBrightness(m_Activity, fValue_new, bForce);
        });
    }

    public void BrightnessRecover() {
        m_Activity.runOnUiThread(()->{
            m_bIsDark = false;
            // -1 is the window value for no override, so the system brightness applies again.
            setBrightness(m_Activity, -1.0f, false);
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            m_Activity.runOnUiThread(this::resume);
        }
    }

    public void resume()
    {
        // Only a dimmed window is adjusted. For example, a window at 0.6 with the system at 0.3 is
        // set to 0.3, through a call that posts to the UI thread again.
        if (m_bIsDark) {
            float systemBrightness = getSystemBrightness(m_Activity);
            float appBrightness = getAppBrightness(m_Activity);
            if (systemBrightness < appBrightness) {
                BrightnessSetValue(systemBrightness, false);
            }
        }
    }

    private static float getSystemBrightness(Activity activity)
    {
        if (activity == null) {
            return 0;
        }

        int systemBrightness = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try
        {
            systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
        // The setting runs from 0 to 255 and is scaled to 0 to 1, so 102 gives 0.4; if the setting
        // cannot be read, the result is 0.
        return systemBrightness / 255f;
    }

    private static float getAppBrightness(Activity activity)
    {
        if (activity == null) {
            return 0;
        }
        // Returns -1 when the window has no brightness override.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static void setBrightness(Activity activity, float fValue ,boolean bForce)
    {
        if (activity == null) {
            return;
        }
        // Unless forced, the window may not be brighter than the system: a request of 0.7 with the
        // system at 0.4 sets 0.4, while a request of 0.2 stays 0.2.
        if(!bForce) {
            float systemBrightness = getSystemBrightness(activity);
            if (systemBrightness < fValue && systemBrightness >= 0.0f) {
                fValue = systemBrightness;
            }
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = fValue;
        activity.getWindow().setAttributes(lp);
    }


}
