package com.rensavan.android

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.rensavan.core.amap.AmapKeyProvider
import com.rensavan.core.data.privacy.PrivacyConsentStore
import com.rensavan.core.notify.PendingDeepLinkStore
import com.rensavan.feature.AppRoot
import com.rensavan.feature.amap.applyAmapKey
import com.rensavan.feature.auth.operator.ActivityHolder
import com.rensavan.feature.share.link.PendingShareStore
import com.rensavan.feature.share.link.ShareLinkParser
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoinScope

/**
 * Activity 只做 "edge-to-edge + 解析启动 deep link + setContent(AppRoot)"，
 * 另外在用户同意隐私政策后初始化阿里云一键登录 SDK 和高德 key。
 *
 * 高德 key：先同步 apply 内置的默认 key，再异步 [AmapKeyProvider.warmUp]
 * 拉最新值并 re-apply。
 */
class MainActivity : ComponentActivity() {

    /** 标志位：阿里云一键登录 SDK 初始化只跑一次。 */
    private var aliyunAuthInited = false

    /** AMap key 只初始化一次。 */
    private var amapKeyInited = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Bar styles are set before super.onCreate and setContent, so the first frame is already
        // edge-to-edge.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        super.onCreate(savedInstanceState)
        // 冷启动：先把启动 intent 里的 deep link 解析存好，再起 Compose UI。
        handleDeepLink(intent)
        // SDK init 只在用户同意后才跑：订阅 agreedFlow，一旦变成 true 就幂等地
        // init 阿里云 SDK 和高德 key。flow 之后仍会继续发射，但标志位确保不会重复 init。
        lifecycleScope.launch {
            val consentStore = getKoinScope().get<PrivacyConsentStore>()
            // A later false does not undo an init that already ran.
            consentStore.agreedFlow.collect { agreed ->
                if (agreed) {
                    ensureAliyunAuthInit()
                    ensureAmapKeyInit()
                }
            }
        }
        setContent {
            AppRoot(onExitApp = { finishAffinity() })
        }
    }

    /**
     * Activity 进入前台时把自己登记到 [ActivityHolder]。
     * onPause 反注册，避免持有已离开前台的 Activity。
     */
    override fun onResume() {
        super.onResume()
        getKoinScope().get<ActivityHolder>().set(this)
    }

    override fun onPause() {
        super.onPause()
        getKoinScope().get<ActivityHolder>().set(null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, a later getIntent() would still return the launching intent.
        setIntent(intent)
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        // intent extra 里带的 deep link
        intent?.getStringExtra("sb_deeplink")
            ?.let {
                PendingDeepLinkStore.set(it)
                // Removing the extra means handling this same intent again does not store the link
                // a second time.
                intent?.removeExtra("sb_deeplink")
            }
        // 分享链接：解析出分享码后存到 [PendingShareStore]，由界面侧消费。
        val data = intent?.data
        val code = data?.toString()?.let { ShareLinkParser.parseCode(it) }
        // Data is cleared only when a share code was parsed; other URIs stay on the intent.
        if (code != null) {
            PendingShareStore.set(code)
            // 消费完后清掉 data，避免重复处理
            intent?.data = null
        }
    }

    /**
     * 把阿里云号码认证服务一键登录 SDK 拉上线。仅调用一次，日志关闭。
     */
    private fun ensureAliyunAuthInit() {
        // The flag is set before the SDK calls, so a failed init is not retried on later true
        // emissions. It lives on this instance, so a recreated activity initializes again.
        if (aliyunAuthInited) return
        aliyunAuthInited = true
        val authHelper = PhoneNumberAuthHelper.getInstance(
            applicationContext,
            null,
        )
        authHelper.setAuthSDKInfo("YOUR_ALIYUN_AUTH_SDK_INFO")
        authHelper.reporter.setLoggerEnable(false)
    }

    /**
     * 把高德 SDK 的 key 设好。
     *
     * 同步路径先 apply 内置的默认 key；异步路径在后台 warmUp 一次后用
     * [AmapKeyProvider] 的最新值 re-apply。
     */
    private fun ensureAmapKeyInit() {
        if (amapKeyInited) return
        amapKeyInited = true
        val provider = getKoinScope().get<AmapKeyProvider>()
        // The built-in key is applied synchronously, so there is a key before warmUp finishes.
        applyAmapKey("YOUR_AMAP_KEY")
        // 后台拉一次最新 key，然后 re-apply。
        lifecycleScope.launch {
            provider.warmUp()
            applyAmapKey(provider.current())
        }
    }
}
