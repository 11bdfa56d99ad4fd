/*
 * Bridges the LayaAir game script and native Android ads. Script-facing methods such as
 * showBannerAdv or showRewardVideoAdv post work onto the main thread through the shared m_Handler
 * and call TLSDK. The ad callbacks turn native events back into calls on the script object
 * G_NativeAdvMgr through runJS, which also goes through m_Handler. Load requests are answered at
 * once with loaded callbacks, and preloadAllAdvs sets the native type, the interstitial flags and
 * the loaded states in one main-thread task. The WeChat entry points parse their JSON argument on
 * the main thread and print any parse failure.
 */
package jaltelix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvavel.tlsdk.TLSDK;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread in the order it was
     * posted; this keeps the JS calls and SDK calls queued in the order they were requested.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    public static Activity mMainActivity = null;
    /**
     * Posting rather than calling ConchJNI.RunJS directly lets any thread, including SDK callback
     * threads, send script. The code is spliced in as it stands, so it must be a complete JS
     * expression; for example, setNativeType(1) sends "G_NativeAdvMgr.setNativeAdType(1)".
     */
    public static void runJS(final  String code) //调用js脚本
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "runJs:  " + code);
                ConchJNI.RunJS(code);
            }
        });
    }
    /**
     * Set synchronously by showBannerAdv and hideBannerAdv before their SDK call is posted, so it
     * reflects the last request, not whether the banner is on screen yet.
     */
    public static boolean beBannerShow = false;
    /**
     * Each callback method below logs and forwards one fixed call to G_NativeAdvMgr; any thread
     * may call them, because runJS does the posting to the main thread.
     */
    public static void RewardVideoAdvOnError()
    {
        Log.d("hmokJava","RewardVideoAdvOnError");
        runJS("G_NativeAdvMgr.onRewardVideoError()");
    }
    public static void RewardVideoAdvOnClose()
    {
        Log.d("hmokJava","RewardVideoAdvOnClose");
        runJS("G_NativeAdvMgr.onRewardVideoClosed()");
    }
    public static void RewardVideoAdvOnFinish()
    {
        Log.d("hmokJava","RewardVideoAdvOnFinish");
        runJS("G_NativeAdvMgr.onRewardVideoFinished()");
    }

    public static void RewardVideoAdvOnLoaded() {
        Log.d("hmokJava","RewardVideoAdvOnLoaded");
        runJS("G_NativeAdvMgr.onRewardVideoLoaded()");
    }//激励视频加载完成
    public static void InteractionAdvOnError()
    {
        Log.d("hmokJava","InteractionAdvOnError");
        runJS("G_NativeAdvMgr.onInteractionError()");
    }//插屏错误
    public static void InteractionAdvOnClosed()
    {
        Log.d("hmokJava","InteractionAdvOnClosed");
        runJS("G_NativeAdvMgr.onInteractionClosed()");
    }//插屏关闭
    public static void InteractionAdvOnLoad()
    {
        Log.d("hmokJava","InteractionAdvOnLoad");
        runJS("G_NativeAdvMgr.onInteractionLoaded()");
    }//插屏加载成功

    /**
     * The boolean becomes a literal true or false inside the script text, since runJS accepts only
     * a string.
     */
    public static void setShowPrivacyPolicyBtn(boolean hb)//设置是否显示隐私政策按钮
    {
        Log.d("hmokJava","setShowPrivacyPolicyBtn:" + hb);
        if(hb == true)
        {
            runJS("G_NativeAdvMgr.setShowPrivacyPolicyBtn(true)");
        }
        else
        {
            runJS("G_NativeAdvMgr.setShowPrivacyPolicyBtn(false)");
        }
    }
    public static void setShowMoreGameBtn(boolean hb)//设置是否显示 更多好游戏按钮
    {
        Log.d("hmokJava","setShowMoreGameBtn:" + hb);
        if(hb == true)
        {
            runJS("G_NativeAdvMgr.setShowMoreGameBtn(true)");
        }
        else
        {
            runJS("G_NativeAdvMgr.setShowMoreGameBtn(false)");
        }
    }
    /**
     * adType is concatenated as a decimal number, so any int, including a negative one, reaches
     * the script unchanged.
     */
    public static void setNativeType(int adType)//设置原生广告类型
    {
        Log.d("hmokJava","setNativeType:" + adType);
        runJS("G_NativeAdvMgr.setNativeAdType(" + adType + ")");
    }
    public static void setisInterstitial(boolean bInter)
    {
        if(bInter == true)
        {
            runJS("G_NativeAdvMgr.setisInterstitial(true)");
        }
        else
        {
            runJS("G_NativeAdvMgr.setisInterstitial(false)");
        }
        Log.d("hmokJava","setisInterstitial:" + bInter);
    }
    public static void setisShowInterstitial(boolean bInter)
    {
        if(bInter == true)
        {
            runJS("G_NativeAdvMgr.setisShowInterstitial(true)");
        }
        else
        {
            runJS("G_NativeAdvMgr.setisShowInterstitial(false)");
        }
        Log.d("hmokJava","setisShowInterstitial:" + bInter);
    }

    /**
     * These methods post a Runnable that itself calls runJS, which posts again, so the script call
     * lands one main-loop turn later than a direct runJS call would.
     */
    public static void onFullVideoAdShow()
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "onFullVideoAdShow:  ");
                runJS("G_NativeAdvMgr.onFullVideoAdShow()");
            }
        });
    }
    public static void onFullVideoAdClosed()
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "onFullVideoAdClosed:  ");
                runJS("G_NativeAdvMgr.onFullVideoAdClose()");
            }
        });
    }
    public static void onFullVideoError()
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "onFullVideoAdError:  ");
                runJS("G_NativeAdvMgr.onFullVideoAdError()");
            }
        });
    }

    /**
     * Sets native type 1 and both interstitial flags, then parses json. The reward and interaction
     * loaded callbacks fire only if parsing succeeds, so a malformed string leaves the script with
     * the flags set but no loaded events.
     */
    public static void preloadAllAdvs(final String json) { //预加载广告//初始化完成事件
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setNativeType(1);
                    setisInterstitial(true);
                    setisShowInterstitial(true);
                    JSONObject object = new JSONObject(json);
                    RewardVideoAdvOnLoaded();
                    InteractionAdvOnLoad();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only logs codeId on the main thread; the banner itself is left as it is.
     */
    public static void refreshBannerAdv(final String codeId) {//刷新
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "refreshBannerAdv:  " + codeId);
            }
        });
    }
    public static void showBannerAdv() {//显示
        beBannerShow  = true;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because of the post, after beBannerShow has already been
                // set to true.
                TLSDK.showBanner();
                Log.d("hmokJava", "showBannerAdv:  ");
            }
        });
    }

    public static void hideBannerAdv(final String codeId) {//隐藏

        beBannerShow  = false;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "hideBannerAdv:  ");
                TLSDK.hideBanner();
            }
        });
    }

    /**
     * Makes no request to the SDK; the script is told at once that a reward video is loaded, so it
     * may call showRewardVideoAdv straight away.
     */
    public static void loadRewardVideoAdv(final String codeId) {//加载视频
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "loadRewardVideoAdv:  ");
                RewardVideoAdvOnLoaded();
            }
        });
    }
    public static void showRewardVideoAdv() {//显示视频
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "showRewardVideoAdv:  ");
                TLSDK.showRewardAd();
            }
        });
    }

    /**
     * Like loadRewardVideoAdv, this answers with the interaction loaded callback right away
     * without asking TLSDK.
     */
    public static void loadInteractionAdv(final String codeId) {//加载插屏
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "loadInteractionAdv:  ");
                InteractionAdvOnLoad();
            }
        });
    }

    public static void showInteractionAdv() {//显示插屏
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("hmokJava", "showInteractionAdv:  ");
                TLSDK.showInterstitial();
            }
        });
    }

    /**
     * The button click hooks only log; they make no script call and no SDK call.
     */
    public static void moreGameBtnOnClick() {//更多好游戏点击事件
        Log.d("hmokJava","moreGameBtnOnClick");
    }

    public static void privacyPolicyBtnOnCLick() {//隐私政策点击事件
        Log.d("hmokJava","privacyPolicyBtnOnCLick");
    }

    /**
     * Shows the full-screen interstitial through TLSDK on the main thread; its log text is the
     * same as the one showInteractionAdv writes.
     */
    public static void showFullVideoAd()//显示插全屏广告
    {
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("hmokJava", "showInteractionAdv:  " );
                    TLSDK.showFullInterstitial();
                }
            });
    }

    /**
     * Each WeChat method parses its JSON on the main thread. A JSONException is caught and
     * printed, so a bad string neither throws to the caller nor reaches the script.
     */
    public static void initWX(final String json)//初始化微信sdk
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts an empty task, so a login request has no effect beyond one main-loop turn.
     */
    public static void reqLoginToWX()//请求登录
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void reqShareTextToWX(final String json)//分享文本内容
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void reqShareImageToWX(final String json)//分享图片
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void reqShareWebToWX(final String json)//分享网页链接
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Answers false on every call without checking the device.
     */
    public static boolean isWXAppInstalled() {
        return false;
    }

}
