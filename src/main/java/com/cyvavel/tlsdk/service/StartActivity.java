/*
 * Decides at launch whether the user must still accept the privacy policy, and gates the host app
 * on that choice. onCreate reads a stored preference. If it holds a value, the SDK is initialised
 * and the main activity named by TLSDK.mainActivityName is started. Otherwise initView shows the
 * consent dialog. Agreeing stores the preference and requests the permissions in PermissionList.
 * onRequestPermissionsResult then runs the same initialisation and launch. The static
 * TLSDK.agreePrivacy flag is the shared state: onCreate sets it before initView reads it, and the
 * agree button sets it again.
 */
package com.cyvavel.tlsdk.service;

import app.sdk.AppConfig;
import app.sdk.PermissionList;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavel.tlsdk.R;
import com.cyvavel.tlsdk.TLSDK;

/*
在每个sdk的入口弹出的首个Activity中，完成权限申请和隐私弹窗
*/


public class StartActivity extends Activity {
    private View maskView;// 蒙板遮罩View
    private View logoView;// 透明页标语页面的容器
    private View privacyContentView;// 隐私协议详细内容的容器
    private TextView privacyContentText; // 隐私协议详细内容文本
    private View privacyBgView;//弹窗背板
    private TextView privacyText;     // 隐私协议文本
    private Button btnReadProtocol;  // 查看协议按钮
    private Button btnDisagreeProtocol;   // 不同意协议按钮
    private Button btnAgreeProtocol;   // 同意协议按钮
    private String TAG = "StartActivity";
    private Activity act;
    /**
     * Preference key under which consent is saved; onCreate reads it and the agree button writes
     * to it, so both must use this same key.
     */
    private String privacyProtocolKey = "PrivacyProtocol";
    private String privacyProtocolStr = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which Android enforces, so the
        // title and fullscreen setup has to stay ahead of the layout inflation below.
        super.onCreate(savedInstanceState);

        // 全屏的标记
        final int fFullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏模式
        getWindow().setFlags(fFullScreenFlag, fFullScreenFlag);
        act = this;

        // The layout is picked once from the orientation at creation. Both layouts must therefore
        // contain every id that initView looks up, or findViewById returns null and the following
        // setVisibility or setText calls fail.
        setContentView((getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.activity_privacy_land
                : R.layout.activity_privacy);

        // 首先判断是否已经同意了隐私协议
        privacyProtocolStr = AppConfig.getPref(privacyProtocolKey);
        // Only the empty string counts as "not agreed". Any other stored value, such as the "true"
        // written on agreement, skips the dialog.
        if ("".equals(privacyProtocolStr)) {
            Log.i(TAG, "未同意隐私协议");
            // This must be set before initView, because initView branches on this flag; here it
            // sends initView into the dialog branch.
            TLSDK.agreePrivacy = false;
            // 初始化拉起隐私弹窗的View
            initView();
            // 未同意协议 不能进行任何操作
        } else {
            Log.i(TAG, "已同意隐私协议");
            TLSDK.agreePrivacy = true;
            // Same initialisation order as after the permission result: tdInit first, then
            // initSdk.
            TLSDK.tdInit();
            AppConfig.initSdk();
            Intent it = new Intent();
            // The target is a class name in this app's own package, so TLSDK.mainActivityName must
            // be a fully qualified activity declared by the app.
            it.setClassName(act.getPackageName(), TLSDK.mainActivityName);
            startActivity(it);
            // Finishing removes the consent screen from the back stack, so pressing back in the
            // main activity does not return here.
            finish();
        }
    }

    /*
       显示隐私文本超链接
    */
    private CharSequence getClickableHtml(String html) {
        // The HTML is parsed into spans; for example, the <br/> tags in the short notice become
        // line breaks.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spannedHtml);
        // Html.fromHtml turns each <a> tag into a URLSpan. Each one is replaced by a ClickableSpan
        // over the same text.
        URLSpan[] urls = builder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan span : urls) {
            setLinkClickable(builder, span);
        }

        // Returned as a CharSequence so the spans survive; converting it to a String would drop
        // the clickable region.
        return builder;
    }

    // 在UI线程显示Toast
    private void makeToast(final String str) {
        // runOnUiThread runs the Runnable at once when called on the UI thread, which is where the
        // click handler that uses this runs.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    /*
       将链接替换为点击后显示隐私协议详情的可点击区域
    */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        // The ClickableSpan copies the URLSpan's range and flags, so it covers exactly the link
        // text. The URLSpan is removed, so a tap only reveals the full policy panel; the link
        // target is not opened.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                // Tapping the link only makes the full-policy container visible; the read button
                // hides it again.
                privacyContentView.setVisibility(View.VISIBLE);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        clickableHtmlBuilder.removeSpan(urlSpan);
    }

    /*
       隐私窗口初始化
    */
    public void initView() {
        // These two views exist in both branches; the rest are looked up only where they are used.
        maskView = findViewById(R.id.mask_view);
        privacyBgView = findViewById(R.id.privacy_bg);

        // 不是第一次进入游戏界面，直接加载进入游戏界面
        if (TLSDK.agreePrivacy) {
            // 隐藏协议弹窗
            maskView.setVisibility(View.GONE);
            privacyBgView.setVisibility(View.GONE);
            // 初始化透明底页面
            logoView = findViewById(R.id.logo_view);
            logoView.setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // launch runs on the UI thread after 1000 ms while the logo view is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent();
                    it.setClassName(act.getPackageName(), TLSDK.mainActivityName);
                    startActivity(it);
                    finish();
                }
            }, 1000);
        } else {
            // 未同意隐私协议，则进行隐私弹窗的初始化
            // 初始化透明底最底下的隐私协议控制页面
            privacyContentView = findViewById(R.id.privacy_content);
            // 初始化隐私协议详情内容文本
            privacyContentText = findViewById(R.id.privacy_content_text);
            // The full policy is plain text with \n line breaks, not HTML, so setText shows it as
            // written.
            String protocolContent;
            protocolContent = "更新日期：2021年10月13日\n"
                    + "生效日期：2019年8月18日\n"
                    + "发布日期：2018年8月18日      \n"
                    + "\n"
                    + "根据文化部制定的《网络游戏管理暂行办法》及《网络游戏服务格式化协议必备条款》的相关规定，为保障网络游戏用户（下称“用户”）的隐私权，规范对网络游戏用户个人信息的利用，特制定本政策。请用户（未成年人应当在其法定监护人陪同下阅读）仔细阅读以下全部内容。如用户不同意本政策的任意内容，请不要注册或使用公司提供的服务。如用户通过进入注册程序并选择“我同意并继续使用”，即表示用户与示例游戏工作室及其他合作运营主体（下列简称为“公司”）已达成协议，自愿接受本政策的所有内容。此后，用户不得以未阅读本政策的内容为由作任何形式的抗辩。\n\n"
                    + "尊重用户个人隐私是我们公司的一项基本政策。\n\n"
                    + "一、我们可能收集的信息\n"
                    + "\n"
                    + "用户同意在注册游戏账号时或进入游戏、参加相关活动时提供给公司的个人身份信息及与个人身份无关的信息，包括用户注册资料中的用户姓名、个人有效身份证件号码、家庭住址、联系方式（电话号码、电子邮箱等）、设备信息、相关日志信息、登陆IP、搜索及购买记录等，亦包括用户对本软件的操作状态以及使用习惯等一些明确且客观反映在公司、关联公司、合作单位服务器端的基本记录信息和其他一切个人身份信息范围外的普通信息。\n"
                    + "\n"
                    + "二、我们如何存储和使用收集的信息\n"
                    + "\n"
                    + "1、一般而言，公司基于下列原因需要使用到用户的信息资源：\n"
                    + "\n"
                    + "（1）执行软件验证服务；\n"
                    + "\n"
                    + "（2）执行软件升级服务；\n"
                    + "\n"
                    + "（3）网络同步服务；\n"
                    + "\n"
                    + "（4）提高用户的使用安全性并提供客户支持；\n"
                    + "\n"
                    + "（5）因用户使用本软件特定功能或因用户要求公司、关联公司或提供特定服务时，公司、关联公司则需要把用户的信息提供给与此相关联的第三方；\n"
                    + "\n"
                    + "（6）为满足用户的个性化需求、基于产品开发和服务的优化，向用户推荐其可能感兴趣的广告及咨询等；\n"
                    + "\n"
                    + "（7）为评估、改善我们的广告投放和其他促销及推广活动的效果或邀请用户参与有关服务的调查；\n"
                    + "\n"
                    + "（8）根据法律规定，包括在国家有关司法机关或行政机关查询时，配合提供用户的相关信息；\n"
                    + "\n"
                    + "（9）为保护及维护公司、关联公司、合作单位利益的；\n"
                    + "\n"
                    + "（10）在紧急情况下，为保护其他用户和社会大众的合法权益。\n"
                    + "\n"
                    + "2、在现有设备及技术条件下，公司一贯积极地采取技术与管理等合理措施保障用户账号的安全、有效；公司将善意使用收集的信息，采取各项有效且必要的措施以保护您的隐私安全，并使用商业上合理的安全技术措施来保护您的隐私不被未经授权的访问、使用或泄漏。\n"
                    + "\n"
                    + "3、我们仅允许有必要知晓这些信息的员工访问您的信息，并为此设置了严格的访问权限控制和监控机制。我们同时要求可能接触到您的信息的所有人员履行相应的保密义务。如果未能履行这些义务，可能会被追究法律责任\n"
                    + "\n"
                    + "4、除非法律另有规定或您根据本隐私政策提出请求，在游戏服务中的大部分个人信息，我们在游戏运营期间内都会保存，但有如下例外：\n"
                    + "\n"
                    + "（1）除非特别声明，营销活动中获得的个人信息，在营销活动结束后将不再保留；\n"
                    + "\n"
                    + "（2）您在注册或账号认证时提供的电子邮箱地址、电话号码等个人信息，自您最后一次登录游戏之日起保存两年。\n"
                    + "\n"
                    + "（3）您通过客服服务提供的姓名、电子邮箱地址等个人信息，自您提供之日起保存两年。\n"
                    + "\n"
                    + "当我们根据本隐私政策不再保存您的个人信息时，存储个人信息的电子档案将被永久删除，我们会采取合理措施确保个人信息不能被恢复。如根据法律规定我们应继续保存您的个人信息，这部分个人信息也将与其它类型信息隔离保存。\n"
                    + "\n"
                    + "三、我们可能分享、转让和披露信息\n"
                    + "\n"
                    + "因业务所需，公司需与公司的关联公司共享用户信息，公司及上述关联公司承诺将善意使用其个人信息，公司将不会向除关联公司外的任何其他方公开或共享用户注册资料中的姓名、个人有效身份证件号码、家庭住址、联系方式（电话号码、电子邮箱等）、设备信息、登陆IP、搜索及购买记录等个人信息以及存在公司各项服务中的非公开内容，但下列情况除外：\n"
                    + "\n"
                    + "（1）经用户本人(或用户监护人)书面授权或应用户本人（或其监护人）的书面要求而授权公司披露的； 情况除外：\n"
                    + "\n"
                    + "（2）有关法律要求公司披露的； 情况除外：\n"
                    + "\n"
                    + "（3）司法机关或行政机关基于法定程序要求公司提供的；\n"
                    + "\n"
                    + "（4）公司为了维护自己合法权益而向用户提起诉讼或者仲裁时；\n"
                    + "\n"
                    + "（5）应用户监护人的合法要求而提供用户个人身份信息时；\n"
                    + "\n"
                    + "（6）保护公司、关联公司、合作单位的知识产权和其等合法权益；\n"
                    + "\n"
                    + "（7）根据《通行证服务条款》等相关规定或者公司认为必要的其他情况。\n"
                    + "\n"
                    + "四、我们如何使用Cookies及相关技术\n"
                    + "\n"
                    + "为提高您的使用体验，我们会使用Cookies或类似技术（例如：webbeacons,logfiles,scripts,eTags）(以下统称“Cookies”技术)。Cookies技术将在您的设备中生成小文件，以便 我们提供特定功能。您有权通过设备或浏览器的设置开启或关闭Cookies技术。但当您选择关闭Cookies技术后，您可能无法体验我们游戏服务的部分功能。\n"
                    + "\n"
                    + "五、免责条款\n"
                    + "\n"
                    + "除上述规定属免责外，下列情况时公司亦无需承担任何责任：\n"
                    + "\n"
                    + "（1）由于用户将用户账户密码告知他人、用户通过非公司认可的交易平台进行虚拟物品道具交易、用户未保管好自己的密码或与他人共享游戏注册账号、游戏角色、用户使用第三方软件或任何其他非公司的过错，由此导致的任何个人资料泄露；\n"
                    + "\n"
                    + "（2）任何由于黑客攻击、计算机病毒侵入或发作、电信部门技术调整导致的影响、因政府管制而造成的暂时性关闭、由于第三方原因(包括不可抗力，例如国际出口的主干链路及国际出口电信提供商一方出现故障、火灾、水灾、雷击、地震、洪水、台风、龙卷风、火山爆发、瘟疫和传染病流行、罢工、战争或暴力行为或类似事件)及其他非因公司过错而造成的用户个人资料泄露、丢失、被盗用或被窜改等，以及由此给用户和第三方造成的任何损失；\n"
                    + "\n"
                    + "（3）由于与公司、关联公司链接的其它网站所造成的用户个人资料泄露及由此而导致的任何法律争议和后果；\n"
                    + "\n"
                    + "（4）任何个人用户，包括未成年人用户向公司提供错误、不完整、不实信息等造成不能通过认证、不能正常使用公司服务或遭受任何其他损失。\n"
                    + "\n"
                    + "六、未成年人限制\n"
                    + "\n"
                    + "我们将根据国家相关法律法规的规定保护未成年人的相关信息。我们建议未成年人鼓励他们的父母或监护人阅读本《游戏用户隐私协议》，并建议未成年人在提交信息之前寻求父母或监护人的同意和指导。\n"
                    + "\n"
                    + "七、您如何管理自己的信息\n"
                    + "\n"
                    + "您有权禁止我们继续处理您的个人信息、更正不准确的个人信息或要求删除您的个人信息（依据中华人民共和国法律禁止更改或删除的信息除外）。一旦您的请求成立，我们将在合理期限内满足您的请求。请您理解。由于技术所限、法律或监管要求，我们可能无法满足您的所有要求，我们会在合理的期限内答复您的请求。\n"
                    + "\n"
                    + "八、政策变更\n"
                    + "\n"
                    + "本隐私政策内容如发生任何实质性变更，我们会在变更生效前通知您并重新获得您的同意，如您不同意变更后的内容，您可以选择停止使用我们的服务；如您仍然继续使用我们服务的，即表示同意受经修订的本《游戏用户隐私协议》的约束。\n"
                    + "\n"
                    + "特别提示：本政策仅适用于使用公司在线游戏服务的网络游戏用户，本政策为《通行证服务条款》等公司相关游戏的服务协议的补充，若相关条款对于用户隐私保护和信息使用的约定不一致的，以本政策约定为准。";

            // 设置隐私协议文本可滚动
            privacyContentText.setText(protocolContent);
            // Without a movement method the TextView would not scroll, and the long policy would
            // be cut off at the view's height.
            privacyContentText.setMovementMethod(new ScrollingMovementMethod());
            // 初始化查看协议按钮
            btnReadProtocol = findViewById(R.id.btn_read_protocol);
            btnReadProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button closes the detail panel that the link in privacyText opened,
                    // going back to the short notice with its agree and disagree buttons.
                    privacyContentView.setVisibility(View.GONE);
                }
            });
            // 初始化隐私协议文本
            privacyText = findViewById(R.id.privacy_text);

            // The anchor has an empty href, so only its text matters; getClickableHtml turns the
            // <a> span into a ClickableSpan that opens the detail panel.
            privacyText.setText(getClickableHtml("我们会遵循隐私政策收集，使用信息，但不会仅因同意本隐私政策而采用强制捆绑的方式收集信息。<br/>本游戏需要获取，读写设备上储存（用户读取和写入游戏进度），读取手机状态信息（用于获取IMEI码以保证游戏奖励正常发放）等权限。<br/>上述权限不会默认开启，只有经过您的同意才会在为实现功能或服务时使用。<br/>请查看完整版<a href= \"\"><font color=blue>《隐私协议》</font></a>"));
            // LinkMovementMethod is what sends taps to the ClickableSpan; without it the link text
            // would not respond.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            // 初始化不同意协议按钮
            btnDisagreeProtocol = findViewById(R.id.btn_disagree_protocol);
            btnDisagreeProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拒绝协议，关闭游戏进程
                    System.exit(0);
                    act.finish();
                }
            });
            // 初始化同意协议按钮
            btnAgreeProtocol = findViewById(R.id.btn_agree_protocol);
            btnAgreeProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TLSDK.agreePrivacy = true;
                    // Saving a non-empty value is what makes later launches take the agreed branch
                    // in onCreate.
                    AppConfig.putPref(privacyProtocolKey, "true");//保存隐私协议同意
                    makeToast("已阅读并同意隐私协议");
                    //权限申请
                    ActivityCompat.checkSelfPermission(act,
                            Manifest.permission.READ_PHONE_STATE);
                    // Request code 1 must match the check in onRequestPermissionsResult, or the
                    // SDK is never initialised and the main activity is never started.
                    ActivityCompat.requestPermissions(act, PermissionList.permissions, 1);
                }
            });

        }

    }


    // 权限申请结束后初始化SDK并进入游戏主界面
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored, so only the request made by the agree
        // button continues the flow.
        if (requestCode == 1) {
            // Only the first permission's result is checked, and only for logging. If
            // PermissionList holds two permissions and the first is granted but the second denied,
            // "success" is still logged. An empty grantResults array, as when the request is
            // interrupted, logs "fail".
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult success");
            } else {
                Log.i(TAG, "onRequestPermissionsResult fail");
            }

            // Initialisation and launch happen whether or not the permissions were granted, so the
            // app must handle denied permissions itself.
            TLSDK.tdInit();
            AppConfig.initSdk();
            // The Intent and finish are posted through runOnUiThread, matching the launch path
            // used in onCreate.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent();
                    it.setClassName(act.getPackageName(), TLSDK.mainActivityName);
                    startActivity(it);
                    act.finish();
                }
            });
        }
    }


}
