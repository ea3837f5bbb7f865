package com.teldevel.demo

import android.app.Application
import android.util.Log
import com.teldevel.admob.AdMobAdapter
import com.teldevel.applovin.AppLovinAdapter
import com.teldevel.core.TeldeVel
import com.teldevel.core.internal.TeldeVelLog
import com.teldevel.ironsource.IronSourceAdapter
import com.teldevel.meta.MetaAudienceAdapter
import com.teldevel.offerwall.WebOfferwallAdapter
import com.teldevel.pangle.PangleAdapter
import com.teldevel.unity.UnityAdsAdapter

/**
 * Demo: 노출 규칙은 [DemoConfig] 가 네트워크×포맷 단위로 제어.
 * 광고 ID 는 비워 두면 네트워크 테스트 ID 로 노출,
 * 채우면 그 값이 우선.
 */
class DemoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // DemoConfig.build reads the saved keys only here, so keys saved later take effect on the
        // next process start.
        TeldeVel.Builder(this)
            .staticConfig(DemoConfig.build(this))
            .addAdapter(AdMobAdapter())
            .addAdapter(PangleAdapter())
            .addAdapter(UnityAdsAdapter())
            .addAdapter(AppLovinAdapter())
            .addAdapter(IronSourceAdapter())
            .addAdapter(MetaAudienceAdapter())
            .addAdapter(WebOfferwallAdapter())      // Web 오퍼월
            .logLevel(TeldeVelLog.Level.DEBUG)
            .build()

        // 노출별 매출 콜백 (데모 로그)
        TeldeVel.get().revenueListener = { r ->
            Log.d("DemoApp", "revenue: ${r.network} ${r.format} \$${"%.4f".format(r.revenue)}")
        }
    }
}
